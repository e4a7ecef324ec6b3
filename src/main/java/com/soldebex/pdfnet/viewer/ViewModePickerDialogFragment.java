/*
 * Shows a reader settings pop-over as a dialog and turns its controls into view-mode strings for
 * the host activity, storing the choices in GoogleVersionPreferences. onCreateDialog loads the
 * preferences and inflates the layout. initializeLayout_and_clicklistners then finds the views,
 * restores their state from the stored flags through checkStatus and checkMode, and only
 * afterwards attaches the listeners. After that, each radio button, switch or image tap writes its
 * flags and calls onViewModeSelected with a mode such as "singlepage", "facing", "facingcover",
 * "continuous", "rotation" or a theme string. The host must implement
 * ViewModePickerDialogFragmentListener and is also told when the dialog is dismissed. A row
 * adapter and an entry builder for an icon list of modes are defined alongside.
 */
package com.soldebex.pdfnet.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.soldebex.pdfnet.widget.InertCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewModePickerDialogFragment extends DialogFragment {

    /**
     * Integer mode codes; the values do not follow declaration order, with continuous at 1 and
     * facing at 2, so refer to them by name.
     */
    private static final int MODE_SINGLEPAGE = 0;
    private static final int MODE_FACING = 2;
    private static final int MODE_CONTINUOUS = 1;
    private static final int MODE_FACINGCOVER = 3;
    private static final int MODE_NIGHTMODE = 4;
    private static final int MODE_ROTATION = 5;
    private static final int MODE_THUMBNAIL = 6;
    private static final int MODE_ANTICLOCK_R0TATE = 7;
    /**
     * Host activity cast in onAttach; every handler and restore step reports through it, so it has
     * to be set before onCreateDialog wires the views.
     */
    private ViewModePickerDialogFragmentListener mListener;
    private ListView mViewModeListView;
    /**
     * Loaded in onCreateDialog; checkStatus, checkMode and every handler below read or write it.
     */
    private GoogleVersionPreferences mSharedPreferences;

    //Views of the pop over
    RadioButton swipe,scroll;
    /**
     * spreadView is bound to R.id.singlepage_check and facingCover to R.id.doublepage_check;
     * singleAndDoublePage tells them apart by these ids.
     */
    Switch spreadView,facingCover;
    LinearLayout singlepage_option,doublepage_option,facingcover_option;
    LinearLayout clockwise_option_layout,anticlockwise_option_layout;
    boolean isSwipe,isFacingCover,isdoublepage,isScroll;
    ImageView rotate_clockwise,rotate_anticlockwise;
    ImageView black_mode,white_mode,backarrow_tron;
    RelativeLayout navlayout;

    public interface ViewModePickerDialogFragmentListener {

        void onViewModeSelected(String mode);

        void onViewModePickerDialogFragmentDismiss();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails here at attach time, with a message
        // naming the activity, rather than at its first callback.
        try {
            mListener = (ViewModePickerDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ViewModePickerDialogFragmentListener.");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is told before the framework's own dismiss handling runs.
        mListener.onViewModePickerDialogFragmentDismiss();
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Must be assigned before initializeLayout_and_clicklistners, which reads it straight away
        // in checkStatus and checkMode.
        mSharedPreferences = GoogleVersionPreferences.getGoogleAppVersion(getActivity());
        // Inflated with no parent, so the layout root's own layout parameters are not applied; the
        // AlertDialog hosts the view.
        View view = inflater.inflate(R.layout.pdfsettingswindow, null);
        builder.setView(view);
        isSwipe = true;
        initializeLayout_and_clicklistners(view);

        return builder.create();
    }

    /**
     * Builds six rows, each a map under the same three keys that ViewModeEntryAdapter.getView
     * reads: a Drawable icon, a String label and a Boolean flag that controls whether the check
     * box is shown. Every row except the rotation row has the flag set to true.
     */
    private List<HashMap<String, Object>> getViewModeList() {
        List<HashMap<String, Object>> entries = new ArrayList<>();
        HashMap<String, Object> entry;
        String key;

        entry = new HashMap<>();
        key = "item_view_mode_picker_list_icon";
        entry.put(key, getActivity().getResources().getDrawable(R.drawable.view_mode_single));
        key = "item_view_mode_picker_list_text";
        entry.put(key, getActivity().getResources().getString(R.string.pref_viewmode_singlepage));
        key = "item_view_mode_picker_list_checkbox";
        entry.put(key, true);
        entries.add(entry);

        entry = new HashMap<>();
        key = "item_view_mode_picker_list_icon";
        entry.put(key, getActivity().getResources().getDrawable(R.drawable.view_mode_continuous));
        key = "item_view_mode_picker_list_text";
        entry.put(key, getActivity().getResources().getString(R.string.pref_viewmode_continuous));
        key = "item_view_mode_picker_list_checkbox";
        entry.put(key, true);
        entries.add(entry);

        entry = new HashMap<>();
        key = "item_view_mode_picker_list_icon";
        entry.put(key, getActivity().getResources().getDrawable(R.drawable.view_mode_facing));
        key = "item_view_mode_picker_list_text";
        entry.put(key, getActivity().getResources().getString(R.string.pref_viewmode_facing));
        key = "item_view_mode_picker_list_checkbox";
        entry.put(key, true);
        entries.add(entry);

        entry = new HashMap<>();
        key = "item_view_mode_picker_list_icon";
        entry.put(key, getActivity().getResources().getDrawable(R.drawable.view_mode_cover_facing));
        key = "item_view_mode_picker_list_text";
        entry.put(key, getActivity().getResources().getString(R.string.pref_viewmode_facingcover));
        key = "item_view_mode_picker_list_checkbox";
        entry.put(key, true);
        entries.add(entry);

        entry = new HashMap<>();
        key = "item_view_mode_picker_list_icon";
        entry.put(key, getActivity().getResources().getDrawable(R.drawable.night_mode));
        key = "item_view_mode_picker_list_text";
        entry.put(key, getActivity().getResources().getString(R.string.pref_viewmode_nightmode));
        key = "item_view_mode_picker_list_checkbox";
        entry.put(key, true);
        entries.add(entry);

        entry = new HashMap<>();
        key = "item_view_mode_picker_list_icon";
        entry.put(key, getActivity().getResources().getDrawable(R.drawable.rotation));
        key = "item_view_mode_picker_list_text";
        entry.put(key, getActivity().getResources().getString(R.string.pref_viewmode_rotation));
        key = "item_view_mode_picker_list_checkbox";
        entry.put(key, false);
        entries.add(entry);

        return entries;
    }

    /**
     * Renders the maps from getViewModeList in the listview_item_view_mode_picker_list row layout.
     * Each entry must carry all three keys with those value types, because getView casts and
     * unboxes them directly, and a missing check box flag throws NullPointerException.
     */
    private class ViewModeEntryAdapter extends ArrayAdapter<HashMap<String, Object>> {

        private class ViewHolder {
            protected ImageView icon;
            protected TextView text;
            protected InertCheckBox checkBox;
        }

        private List<HashMap<String, Object>> mEntries;
        private Context mContext;

        public ViewModeEntryAdapter(Context context, List<HashMap<String, Object>> entries) {
            super(context, 0, entries);
            mContext = context;
            mEntries = entries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A row is inflated only when no recycled view is offered; its child views are looked
            // up once and cached in the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.listview_item_view_mode_picker_list, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_view_mode_picker_list_icon);
                holder.text = (TextView) convertView.findViewById(R.id.item_view_mode_picker_list_text);
                holder.checkBox = (InertCheckBox) convertView.findViewById(R.id.item_view_mode_picker_list_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // set data
            HashMap<String, Object> entry = mEntries.get(position);
            String key = "item_view_mode_picker_list_icon";
            Drawable icon = (Drawable) entry.get(key);
            holder.icon.setImageDrawable(icon);

            key = "item_view_mode_picker_list_text";
            String text = (String) entry.get(key);
            holder.text.setText(text);

            key = "item_view_mode_picker_list_checkbox";
            boolean checkBox = (Boolean) entry.get(key);
            // INVISIBLE rather than GONE keeps the space the check box takes, so the text does not
            // shift between rows with and without it.
            holder.checkBox.setVisibility(checkBox ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

    }

    /**
     * Order matters here. If the listeners were attached before checkStatus and checkMode, the
     * setChecked calls made while restoring would run the handlers below, writing the preferences
     * again and sending extra mode callbacks to the host.
     */
    public void initializeLayout_and_clicklistners(View view){
        //Radio buttons
        swipe = (RadioButton)view.findViewById(R.id.swipe_radio);
        scroll = (RadioButton)view.findViewById(R.id.scroll_radio);
        //Switches
        spreadView = (Switch)view.findViewById(R.id.singlepage_check);
        facingCover = (Switch)view.findViewById(R.id.doublepage_check);
        //Layouts
        singlepage_option = (LinearLayout)view.findViewById(R.id.singlepage_radio);
        doublepage_option = (LinearLayout)view.findViewById(R.id.doublepage_radio);
        facingcover_option = (LinearLayout)view.findViewById(R.id.facing_cover_check);
        clockwise_option_layout = (LinearLayout)view.findViewById(R.id.clockwise_layout);
        anticlockwise_option_layout = (LinearLayout)view.findViewById(R.id.anticlockwise_layout);
        //ImageView
        white_mode = (ImageView)view.findViewById(R.id.tron_theme_white);
        black_mode = (ImageView)view.findViewById(R.id.tron_theme_black);
        backarrow_tron = (ImageView)view.findViewById(R.id.backarrow_tron);
        rotate_clockwise = (ImageView)view.findViewById(R.id.clockwise);
        rotate_anticlockwise = (ImageView)view.findViewById(R.id.anticlockwise);
        navlayout = (RelativeLayout)view.findViewById(R.id.navlayout);

        showorhideOptions(true);
        checkStatus();
        checkMode();

        // Both radio buttons share swipeAndScrollStatus, which ignores the unchecked event of the
        // button being cleared.
        swipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                swipeAndScrollStatus(buttonView,isChecked);
            }
        });

        scroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                swipeAndScrollStatus(buttonView,isChecked);
            }
        });

        spreadView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                    // Checking spread view enables facing cover and clears it. If facing cover was
                    // on, its own listener runs inside that setChecked call, storing spread true
                    // and cover false and sending "facing". The writes below run after it, so they
                    // decide the stored values.
                    if(isChecked){
                        facingCover.setEnabled(true);
                        facingCover.setChecked(false);

                        mSharedPreferences.setISSPREADVIEW(isChecked);
                        mSharedPreferences.setFACINGCOVER(!isChecked);
                        mListener.onViewModeSelected("facing");
                    }else {

                        // Turning spread view off disables and clears facing cover. Example: with
                        // both switches on, the facing cover listener first stores spread true and
                        // sends "facing". The two writes below then store spread false and cover
                        // false, and "singlepage" is sent last, so the host ends in single page.
                        facingCover.setEnabled(false);
                        facingCover.setChecked(false);

                        mSharedPreferences.setISSPREADVIEW(isChecked);
                        mSharedPreferences.setFACINGCOVER(isChecked);
                        mListener.onViewModeSelected("singlepage");
                    }


            }
        });

        facingCover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Facing cover implies spread view, so spread view is stored true in both
                    // branches. Checked stores both flags true and sends "facingcover"; unchecked
                    // keeps spread true, clears cover and sends "facing".
                    if(isChecked){
                        mSharedPreferences.setISSPREADVIEW(isChecked);
                        mSharedPreferences.setFACINGCOVER(isChecked);
                        mListener.onViewModeSelected("facingcover");
                    }else {
                        mSharedPreferences.setISSPREADVIEW(!isChecked);
                        mSharedPreferences.setFACINGCOVER(isChecked);
                        mListener.onViewModeSelected("facing");
                    }
            }
        });

        // The white theme image stores DAYMODE true and sends "pref_blackmode". checkMode uses the
        // same pairing when restoring, so the two places must change together.
        white_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedPreferences.setDAYMODE(true);
                mListener.onViewModeSelected("pref_blackmode");
            }
        });
        // Mirror of the handler above: DAYMODE false pairs with "pref_nightmode".
        black_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedPreferences.setDAYMODE(false);
                mListener.onViewModeSelected("pref_nightmode");
            }
        });



        // Rotation only notifies the host. No preference is written, so checkStatus has no
        // rotation to restore.
        clockwise_option_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onViewModeSelected("rotation");
            }
        });

        anticlockwise_option_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onViewModeSelected("rotation_anticlock");
            }
        });

        // Tapping the nav bar dismisses the dialog, which leads to onDismiss and the host's
        // dismiss callback.
        navlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Runs after checkStatus, so on opening the host receives the page layout mode first and the
     * theme mode second.
     */
    private void checkMode() {
            if(mSharedPreferences.getDAYMODE()){
                mListener.onViewModeSelected("pref_blackmode");
            }else {
                mListener.onViewModeSelected("pref_nightmode");
            }
    }

    /**
     * Reads swipe-or-scroll first, where true means swipe; the spread view and facing cover flags
     * are consulted only in that case. Each branch sends exactly one mode to the host. Example:
     * swipe true, spread true and cover false checks spreadView, enables facingCover, leaves it
     * unchecked and sends "facing".
     */
    private void checkStatus(){
        //To check the status of Swipe VS Scroll and Single Vs Facing
        if (mSharedPreferences.getSwipeOrScroll()){

            Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() = "+mSharedPreferences.getISSPREADVIEW());
            //Check Swipe or Scroll
            Log.d("VIEWMODE", "mSharedPreferences.getSwipeOrScroll() = "+mSharedPreferences.getSwipeOrScroll());
            // getSwipeOrScroll() is true inside this branch, so this always checks swipe.
            swipe.setChecked(mSharedPreferences.getSwipeOrScroll());
            //To check preference
            Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() = "+mSharedPreferences.getISSPREADVIEW());
            if (mSharedPreferences.getISSPREADVIEW()) {
                //Spread View true
                spreadView.setChecked(mSharedPreferences.getISSPREADVIEW());
                //Facing cover true or false
                facingCover.setEnabled(mSharedPreferences.getISSPREADVIEW());
                //2nd if Facing cover also true
                if (mSharedPreferences.getFACINGCOVER()) {
                    facingCover.setChecked(mSharedPreferences.getFACINGCOVER());
                    //open page view(Facing cover true)
                    mListener.onViewModeSelected("facingcover");

                } else {
                    //open page View(Facing true)
                    facingCover.setChecked(mSharedPreferences.getFACINGCOVER());
                    mListener.onViewModeSelected("facing");
                }

            } else {
                //Single View
                spreadView.setChecked(mSharedPreferences.getISSPREADVIEW());
                //Facing cover True or False
                facingCover.setEnabled(mSharedPreferences.getISSPREADVIEW());
                // Spread view is false in this branch, so facing cover ends up disabled and
                // unchecked.
                facingCover.setChecked(mSharedPreferences.getISSPREADVIEW());
                //open swipe view single
                mListener.onViewModeSelected("singlepage");
            }
        } else {
            //Scroll view
            scroll.setChecked(!mSharedPreferences.getSwipeOrScroll());
            // Hides the switches and disables facing cover, since spread view stays off. Their
            // checked state stays as cleared by
            // showorhideOptions(true) and is not restored from preferences in scroll mode.
            facingCover.setEnabled(false);
            showorhideOptions(false);
            //open scroll view
            mListener.onViewModeSelected("continuous");
        }
    }


    /**
     * Acts only on the checked event; the unchecked event fired when the other button is cleared
     * falls through. Choosing swipe shows the switch rows, clears both switches, stores true and
     * sends "singlepage". Choosing scroll hides the rows, stores false and sends "continuous".
     */
    protected void swipeAndScrollStatus(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            if (buttonView.getId()==R.id.swipe_radio) {
                swipe.setChecked(isChecked);
                // Unchecking scroll re-enters this method with isChecked false, which does
                // nothing.
                scroll.setChecked(!isChecked);
                // Clearing the switches here can fire their listeners. If spread view was on, its
                // handler stores spread false and sends "singlepage" before the next line runs, so
                // the host can receive "singlepage" twice.
                showorhideOptions(isChecked);
                mSharedPreferences.setSwipeOrScroll(isChecked);
                mListener.onViewModeSelected("singlepage");//this is to open swipe View
            }else if (buttonView.getId()==R.id.scroll_radio){
                swipe.setChecked(!isChecked);
                scroll.setChecked(isChecked);
                // Hiding leaves the switches' checked state and their stored flags as they were.
                showorhideOptions(!isChecked);
                mSharedPreferences.setSwipeOrScroll(!isChecked);
                mListener.onViewModeSelected("continuous");//this is to open scroll view
            }
        }
    }

    //methods to handle behaviour
    protected void singleAndDoublePage(CompoundButton buttonView, boolean isChecked){
        // Maps a switch event, by id, to the same preference writes and modes as the switch
        // listeners. singlepage_check on stores spread true and cover false and sends "facing";
        // off stores both false and sends "singlepage". doublepage_check on stores both true and
        // sends "facingcover"; off stores spread true and cover false and sends "facing".
        Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() buttonView.getId() = " + buttonView.getId());
        if (buttonView.getId() == R.id.singlepage_check) {

            Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() here = " + isChecked);
            if (isChecked) {
                spreadView.setChecked(isChecked);
                facingCover.setChecked(!isChecked);
                facingCover.setEnabled(isChecked);
                Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() = "+isChecked);
                mSharedPreferences.setISSPREADVIEW(isChecked);
                mSharedPreferences.setFACINGCOVER(!isChecked);
                mListener.onViewModeSelected("facing");

            } else {

                spreadView.setChecked(!isChecked);
                facingCover.setChecked(!isChecked);
                facingCover.setEnabled(!isChecked);
                Log.d("VIEWMODE", "mSharedPreferences.getISSPREADVIEW() = "+isChecked);

                mSharedPreferences.setISSPREADVIEW(isChecked);
                mSharedPreferences.setFACINGCOVER(isChecked);
                mListener.onViewModeSelected("singlepage");
            }
        }else if (buttonView.getId() == R.id.doublepage_check) {
            if(isChecked) {
                spreadView.setChecked(isChecked);
                facingCover.setChecked(isChecked);
                mSharedPreferences.setISSPREADVIEW(isChecked);
                mSharedPreferences.setFACINGCOVER(isChecked);
                mListener.onViewModeSelected("facingcover");
            } else {
                spreadView.setChecked(isChecked);
                facingCover.setChecked(!isChecked);
                mSharedPreferences.setISSPREADVIEW(!isChecked);
                mSharedPreferences.setFACINGCOVER(isChecked);
                mListener.onViewModeSelected("facing");
            }
        }
    }

    /**
     * True shows both option rows and clears both switches; once listeners are attached, this runs
     * the spread view and facing cover handlers for any switch that was on. False only hides the
     * rows with GONE, freeing their space.
     */
    public void showorhideOptions(boolean showhide){
        if(showhide) {
            singlepage_option.setVisibility(View.VISIBLE);
            doublepage_option.setVisibility(View.VISIBLE);
            spreadView.setChecked(false);
            facingCover.setChecked(false);
        } else {
            singlepage_option.setVisibility(View.GONE);
            doublepage_option.setVisibility(View.GONE);
        }
    }
}
