/*
 * Shows the files listed by CompleteReaderMainActivity.getRecentFiles that still exist on disk,
 * loading them off the main thread with PopulateFileInfoListTask into mFileInfoList, which the
 * list adapter wraps. A tap opens the file through the host's FilePickerCallbacks and then reloads
 * the list. A long press starts a support action mode for multi-select, tracked both in
 * mFileInfoSelectedList and in the list view's checked positions; ending the mode clears both. The
 * host must implement FilePickerCallbacks, and it can ask for a reload through onDataChanged.
 */
package com.soldebex.pdfnet.viewer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.soldebex.pdfnet.util.AnalyticsHandler;
import com.soldebex.pdfnet.util.MiscUtils;
import com.soldebex.pdfnet.widget.ContentLoadingRelativeLayout;
import com.soldebex.pdfnet.widget.RecentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecentListViewFragment
        extends ListFragment
        implements
            CompleteReaderMainActivity.MainActivityListener {

    /**
     * Takes no arguments; all state is set up in onCreate.
     */
    public static final RecentListViewFragment newInstance() {
        return new RecentListViewFragment();
    }

    private ContentLoadingRelativeLayout mProgressBarView;
    private TextView mEmptyView;

    private FilePickerCallbacks mCallbacks;

    /**
     * The adapter wraps this same list, so the task replaces its contents in place rather than
     * assigning a new list.
     */
    private List<FileInfo> mFileInfoList;
    /**
     * Items picked while the action mode is active, kept in step with the list view's checked
     * positions.
     */
    private List<FileInfo> mFileInfoSelectedList;

    private ActionMode mActionMode;

    /**
     * True until the first task's onPreExecute, so the first load does not call show again after
     * onViewCreated has already shown the progress view.
     */
    private boolean mFirstRun;
    private PopulateFileInfoListTask mPopulateFileInfoListTask;

    // *************************************************************************
    // Lifecycle
    // *************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps the lists, adapter and task across configuration changes, so
        // onCreate runs once while onViewCreated runs for each new view.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mFileInfoList = new ArrayList<>();
        mFileInfoSelectedList = new ArrayList<>();

        setListAdapter(new RecentListAdapter(getActivity(), R.layout.listview_item_recent_list, mFileInfoList));

        mFirstRun = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        // Loading text stays until the task finishes; onPostExecute swaps it for the empty-recent
        // text when no files are found.
        mEmptyView.setText(R.string.textview_empty_loading);

        mProgressBarView = (ContentLoadingRelativeLayout) view.findViewById(R.id.fragment_recent_list_progress_bar_view);
        mProgressBarView.show();

        getListView().setLongClickable(true);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                // The first long press starts the action mode with this item selected. Later long
                // presses toggle the item only when MiscUtils.isHoneycomb() is true; otherwise
                // false is returned, so the event is not consumed.
                FileInfo parentItem = (FileInfo) getListView().getItemAtPosition(i);
                if (mActionMode == null) {
                    mFileInfoSelectedList.add(parentItem);
                    getListView().setItemChecked(i, true);

                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                    mActionMode.invalidate();
                } else {
                    if (MiscUtils.isHoneycomb()) {
                        if (mFileInfoSelectedList.contains(parentItem)) {
                            mFileInfoSelectedList.remove(parentItem);
                            getListView().setItemChecked(i, false);
                        } else {
                            mFileInfoSelectedList.add(parentItem);
                            getListView().setItemChecked(i, true);
                        }

                        // Deselecting the last item ends the mode, e.g. one selected item
                        // long-pressed again leaves the size at 0.
                        if (mFileInfoSelectedList.size() == 0) {
                            finishActionMode();
                        } else {
                            mActionMode.invalidate();
                        }
                    } else {
                        return false;
                    }
                }
                return true;
            }
        });

        // Runs for every new view, including after a configuration change, since the fragment is
        // retained.
        reloadFileInfoList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        AnalyticsHandler.getInstance().sendEvent("File Browser", "File Opened from RecentListView");

        // Outside the action mode the row is unchecked again, since multiple-choice mode checks it
        // on click, and the file is handed to the host with an empty second argument.
        FileInfo parentItem = (FileInfo) getListView().getItemAtPosition(position);
        if (mActionMode == null) {
            getListView().setItemChecked(position, false);
            if (parentItem != null) {
                mCallbacks.onFileSelected(parentItem.getFile(), "");
                reloadFileInfoList();
            }
        } else {
            if (MiscUtils.isHoneycomb()) {
                if (mFileInfoSelectedList.contains(parentItem)) {
                    mFileInfoSelectedList.remove(parentItem);
                    getListView().setItemChecked(position, false);
                } else {
                    mFileInfoSelectedList.add(parentItem);
                    getListView().setItemChecked(position, true);
                }

                if (mFileInfoSelectedList.size() == 0) {
                    finishActionMode();
                } else {
                    mActionMode.invalidate();
                }
            } else {
                finishActionMode();
            }
        }
    }

    @Override
    public void onPreLaunchViewer() {
    }

    @Override
    public void onDataChanged() {
        reloadFileInfoList();
    }

    // *************************************************************************
    // Helpers
    // *************************************************************************

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast when the host lacks the interface, rethrown with a clearer
            // message.
            mCallbacks = (FilePickerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FilePickerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the old activity.
        mCallbacks = null;
    }

    /**
     * The selection is cleared even when no action mode is active.
     */
    private void finishActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        clearFileInfoSelectedList();
    }

    private void clearFileInfoSelectedList() {
        if (MiscUtils.isHoneycomb()) {
            // Keys of the array are row positions and values say whether each is checked; only
            // checked rows are unchecked before clearChoices.
            SparseBooleanArray list = getListView().getCheckedItemPositions();
            for (int i = 0; i < list.size(); ++i) {
                boolean isChecked = list.valueAt(i);
                if (isChecked) {
                    int position = list.keyAt(i);
                    getListView().setItemChecked(position, false);
                }
            }
        }
        getListView().clearChoices();
        mFileInfoSelectedList.clear();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch(id){
                default:
                    return true;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Also runs when the mode is ended from outside this class, so the field and the
            // selection are reset in every case.
            mActionMode = null;
            clearFileInfoSelectedList();
        }
    };

    /**
     * An AsyncTask can execute only once, so each reload builds a new task. A request arriving
     * while a task is RUNNING is dropped, not queued: if onDataChanged fires during the load
     * started by onViewCreated, no second task starts.
     */
    private void reloadFileInfoList() {
        if (mPopulateFileInfoListTask != null) {
            if (mPopulateFileInfoListTask.getStatus() != AsyncTask.Status.RUNNING) {
                mPopulateFileInfoListTask = new PopulateFileInfoListTask();
                mPopulateFileInfoListTask.execute();
            }
        } else {
            mPopulateFileInfoListTask = new PopulateFileInfoListTask();
            mPopulateFileInfoListTask.execute();
        }
    }

    private class PopulateFileInfoListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built on the background thread and copied into mFileInfoList only in onPostExecute, so
         * the adapter's list changes only on the main thread.
         */
        private List<FileInfo> fileInfoList;

        @Override
        protected void onPreExecute() {
            if (mFirstRun) {
                mFirstRun = false;
            } else {
                mProgressBarView.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            fileInfoList = new ArrayList<>();
            // A detached fragment has no activity, so the result stays empty.
            Activity activity = getActivity();
            if (activity != null) {
                for (java.io.File file : CompleteReaderMainActivity.getRecentFiles(activity)) {
                    // Recent entries whose file no longer exists are skipped.
                    if (file.exists()) {
                        fileInfoList.add(new FileInfo(2, file));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mFileInfoList.clear();
            mFileInfoList.addAll(fileInfoList);
            ((ArrayAdapter)getListAdapter()).notifyDataSetChanged();

            mProgressBarView.hide(false);

            if (mFileInfoList.size() > 0) {

            } else {
                mEmptyView.setText(R.string.textview_empty_recent_list);
            }
        }

    }

    // *************************************************************************
    // Options menu
    // *************************************************************************

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
