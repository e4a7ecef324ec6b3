/*
 * Shows a dialog with two rows, share and print, and reports the tapped row's position to the
 * host, which must implement SharePickerDialogFragmentListener. The row order built in
 * getShareModeList matches MODE_SHARE and MODE_PRINT. The dialog then dismisses itself, and every
 * dismissal also notifies the host.
 */
package com.soldebex.pdfnet.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.DialogFragment;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharePickerDialogFragment
        extends DialogFragment {

    public static SharePickerDialogFragment newInstance() {
        return new SharePickerDialogFragment();
    }

    private SharePickerDialogFragmentListener mListener;
    private ListView mShareModeListView;

    /**
     * Equal to the row index in getShareModeList, since a click passes the position straight
     * through as the mode.
     */
    public static final int MODE_SHARE = 0;
    public static final int MODE_PRINT = 1;

    // *************************************************************************
    // Lifecycle
    // *************************************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (SharePickerDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SharePickerDialogFragmentListener.");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after a selection too, because the click handler calls dismiss(), so the host gets
        // onShareModeSelected before this call.
        mListener.onSharePickerDialogFragmentDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null root because the AlertDialog supplies the container through
        // setView.
        View view = inflater.inflate(R.layout.fragment_share_mode_picker_dialog, null);

        builder.setView(view);

        mShareModeListView = (ListView) view.findViewById(R.id.fragment_share_mode_picker_dialog_listview);
        mShareModeListView.setItemsCanFocus(false);

        // Each row map's single key is bound to the row's TextView id.
        final SimpleAdapter listAdapter = new SimpleAdapter(
                getActivity(),
                getShareModeList(),
                R.layout.listview_item_share_mode_picker_list,
                new String[] { "item_share_mode_picker_list_text" },
                new int[] { R.id.item_share_mode_picker_list_text });
        mShareModeListView.setAdapter(listAdapter);
        mShareModeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onShareModeSelected(position);
                dismiss();
            }
        });

        return builder.create();
    }

    // *************************************************************************
    // Helpers
    // *************************************************************************

    public interface SharePickerDialogFragmentListener {

        /**
         * Called on every dismissal, whether or not a mode was picked.
         */
        public void onSharePickerDialogFragmentDismiss();

        /**
         * Receives MODE_SHARE or MODE_PRINT as the tapped row position.
         */
        public void onShareModeSelected(int shareMode);

    }

    /**
     * Share is added first and print second; changing this order changes which constant each row
     * reports.
     */
    private List<HashMap<String, Object>> getShareModeList() {
        List<HashMap<String, Object>> shareModeList = new ArrayList<>();

        HashMap<String, Object> shareMapItem = new HashMap<>();
        shareMapItem.put("item_share_mode_picker_list_text", getActivity().getResources().getString(R.string.action_file_share));
        shareModeList.add(shareMapItem);

        HashMap<String, Object> printMapItem = new HashMap<>();
        printMapItem.put("item_share_mode_picker_list_text", getActivity().getResources().getString(R.string.action_file_print));
        shareModeList.add(printMapItem);

        return shareModeList;
    }

}
