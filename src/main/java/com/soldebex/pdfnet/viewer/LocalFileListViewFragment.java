/*
 * Shows every PDF file found by a recursive scan of external storage, and lets the user open one
 * or select several for file actions. onViewCreated sets up the list and starts a scan through
 * reloadFileInfoList. PopulateFileInfoListTask collects matching files on a worker thread, then on
 * the main thread copies them into mFileInfoList, sorts them and installs a new
 * LocalFileListAdapter, which search text then filters. A plain tap passes the file to the hosting
 * activity through the FilePickerCallbacks set in onAttach. A long press starts a contextual
 * action mode whose buttons depend on how many files are selected; onStop cancels a running scan
 * and onStart restarts it.
 */
package com.soldebex.pdfnet.viewer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.internal.view.SupportMenuItem;
import androidx.fragment.app.ListFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.soldebex.pdfnet.util.AnalyticsHandler;
import com.soldebex.pdfnet.util.MiscUtils;
import com.soldebex.pdfnet.widget.ContentLoadingRelativeLayout;
import com.soldebex.pdfnet.widget.LocalFileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * A fragment representing a list of local PDF files.
 */
public class LocalFileListViewFragment extends ListFragment implements SearchView.OnQueryTextListener, CompleteReaderMainActivity.MainActivityListener {

    // The path to the root of this file browser.
    private File mCurrentFolder;
    /**
     * True until the first scan's onPreExecute, which then skips showing the loading state again
     * because onViewCreated has already shown it.
     */
    private boolean mFirstRun;

    /**
     * Backs the adapter; each completed scan clears it and refills it in sorted order.
     */
    private ArrayList<FileInfo> mFileInfoList;
    /**
     * Files selected while the action mode is active, in the order they were picked; share uses
     * element 0, its size decides which buttons show, and it is emptied whenever the action mode
     * ends.
     */
    private ArrayList<FileInfo> mFileInfoSelectedList;
    /**
     * Most recent scan task; onStart checks whether it was cancelled, and onCancelled compares
     * against it to ignore tasks that were superseded.
     */
    private PopulateFileInfoListTask mPopulateFileInfoListTask;

    // Action mode
    private ActionMode mActionMode;

    /**
     * Captured in onCreateOptionsMenu and null before that, which setReloadActionButtonState
     * checks.
     */
    private Menu mOptionsMenu;
    private SupportMenuItem mSearchMenuItem;

    // For displaying empty list view and progress widget when no items are in the list
    private TextView mEmptyView;
    /**
     * Loading indicator shown during a scan and hidden when the scan completes or is cancelled.
     */
    private ContentLoadingRelativeLayout mProgressBarView;

    /**
     * Null until the first scan finishes, so the filter calls check for null first.
     */
    private LocalFileListAdapter mAdapter;

    /**
     * Set in onAttach and reset to null in onDetach.
     */
    private FilePickerCallbacks mCallbacks;

    // Callback for the contextual action bar used for file operations.
    private ActionMode.Callback mActionModeCallback =
            new ActionMode.Callback() {

                // Kept as fields so onPrepareActionMode can toggle visibility; they are filled in
                // onCreateActionMode, which always runs before onPrepareActionMode.
                View actionModeView;
                ImageButton buttonDuplicate;
                ImageButton buttonEdit;
                ImageButton buttonShare;
                ImageButton buttonDelete;
                ImageButton buttonMove;

                // Called when action mode is first created.
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                    // The action buttons come from a custom layout instead of a menu.
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent because the view is handed to the action mode as
                    // its custom view rather than added to a container.
                    actionModeView = inflater.inflate(R.layout.custom_cab_file_operations, null);
                    mode.setCustomView(actionModeView);

                    buttonDuplicate = (ImageButton)actionModeView.findViewById(R.id.cab_file_copy);
                    buttonDuplicate.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // In the code shown, this button only records an analytics event.
                            AnalyticsHandler.getInstance().sendEvent("File Browser", "Item copy clicked");
                        }
                    });

                    buttonEdit = (ImageButton)actionModeView.findViewById(R.id.cab_file_edit);
                    buttonEdit.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AnalyticsHandler.getInstance().sendEvent("File Browser", "Item rename clicked");
                        }
                    });

                    buttonShare = (ImageButton)actionModeView.findViewById(R.id.cab_file_share);
                    buttonShare.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Share acts on the first selected file; this button is visible only
                            // while at most one file is selected, and the mode ends once the
                            // selection is empty.
                            final FileInfo selectedItem = mFileInfoSelectedList.get(0);
                            File file = selectedItem.getFile();
                            MiscUtils.sharePdfFile(getActivity(), file);

                            AnalyticsHandler.getInstance().sendEvent("File Browser", "Item share clicked");
                        }
                    });

                    buttonDelete = (ImageButton)actionModeView.findViewById(R.id.cab_file_delete);
                    buttonDelete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            AnalyticsHandler.getInstance().sendEvent("File Browser", "Item delete clicked");
                        }
                    });

                    buttonMove = (ImageButton)actionModeView.findViewById(R.id.cab_file_move);
                    buttonMove.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Move opens the folder picker dialog under the tag
                            // "folder_picker_dialog".
                            FolderPickerDialogFragment alertDialog = FolderPickerDialogFragment.newInstance();
                            alertDialog.show(getFragmentManager(), "folder_picker_dialog");
                            AnalyticsHandler.getInstance().sendEvent("File Browser", "Item move clicked");
                        }
                    });

                    return true;
                }

                // Called each time the action mode is shown. Always called after onCreateActionMode, but
                // may be called multiple times if the mode is invalidated.
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Delete and move stay visible for any selection, while duplicate, edit and
                    // share need a single file; for example, with two files selected the last
                    // three are hidden.
                    buttonDelete.setVisibility(View.VISIBLE);
                    buttonMove.setVisibility(View.VISIBLE);
                    if (mFileInfoSelectedList.size() > 1) {
                        buttonDuplicate.setVisibility(View.GONE);
                        buttonEdit.setVisibility(View.GONE);
                        buttonShare.setVisibility(View.GONE);
                    } else {
                        buttonDuplicate.setVisibility(View.VISIBLE);
                        buttonEdit.setVisibility(View.VISIBLE);
                        buttonShare.setVisibility(View.VISIBLE);
                    }
                    return true; // Return false if nothing is done
                }

                // Called when the user selects a contextual menu item.
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Returns false because the actions are handled by click listeners on the
                    // custom view, not by menu items.
                    return false;
                }

                // Called when the user exits the action mode.
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Clearing the field lets the next long press start a new mode, and clearing
                    // the selection here also covers the user closing the mode directly instead of
                    // through finishActionMode.
                    mActionMode = null;
                    clearFileInfoSelectedList();
                }
            };

    /**
     * Returns a new instance of this fragment.
     */
    public static LocalFileListViewFragment newInstance() {
        // Takes no arguments; the scan root is set in onCreate.
        return new LocalFileListViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the file lists and the running scan task across
        // configuration changes, so the task still writes into the same fields.
        setRetainInstance(true);
        setHasOptionsMenu(true); // Receive options menu callbacks.

        mFileInfoList = new ArrayList<>();
        mFileInfoSelectedList = new ArrayList<>();

        // The scan starts at the root of external storage and covers its whole tree.
        mCurrentFolder = Environment.getExternalStorageDirectory();

        // Marks that the loading state is already shown by onViewCreated for the first scan.
        mFirstRun = true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the empty-text view and the progress view looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_local_file_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        mEmptyView = (TextView)view.findViewById(android.R.id.empty);
        // The loading text and progress are shown here before the first scan, since that scan's
        // onPreExecute skips them.
        mEmptyView.setText(R.string.textview_empty_loading);
        mProgressBarView = (ContentLoadingRelativeLayout) view.findViewById(R.id.fragment_local_file_list_progress_bar_view);
        mProgressBarView.show();

        // Multiple choice mode; selection is handled in onListItemClick() and the
        // long-click listener below.
        getListView().setLongClickable(true);
        // Multiple choice mode lets setItemChecked mark several rows at once.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);
        // Text filtering is enabled on the list; the filtering itself is done by calls to the
        // adapter's filter from onQueryTextChange.
        getListView().setTextFilterEnabled(true);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Read from the list view, so the position refers to the currently filtered items.
                final FileInfo fileInfo =
                        (FileInfo)getListView().getItemAtPosition(position);
                // With no action mode, the first long press selects the item and starts the mode.
                if (mActionMode == null) {
                    mFileInfoSelectedList.add(fileInfo);
                    getListView().setItemChecked(position, true);
                    // startSupportActionMode triggers onCreateActionMode, which builds the
                    // buttons.
                    mActionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(mActionModeCallback);

                    // This will call onPrepareActionMode.
                    mActionMode.invalidate();
                } else {
                    // Multi-selection is only supported on Android 3.0 or newer.
                    if (!MiscUtils.isHoneycomb()) {
                        // Returning false leaves the long press unconsumed on older platforms.
                        return false;
                    }

                    // A long press on a file that is already selected deselects it, so repeated
                    // presses toggle.
                    if (mFileInfoSelectedList.contains(fileInfo)) {
                        mFileInfoSelectedList.remove(fileInfo);

                        getListView().setItemChecked(position, false);
                    } else {
                        mFileInfoSelectedList.add(fileInfo);

                        getListView().setItemChecked(position, true);
                    }

                    // Deselecting the last file ends the action mode, which keeps the selection
                    // non-empty whenever the mode is active.
                    if (mFileInfoSelectedList.size() == 0) {
                        finishActionMode();
                    }else{
                        // This will call onPrepareActionMode.
                        mActionMode.invalidate();
                    }
                }

                return true;
            }
        });

        reloadFileInfoList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Sent on every tap, including taps that only toggle selection during the action mode.
        AnalyticsHandler.getInstance().sendEvent("File Browser", "File Opened from LocalFileListView");

        FileInfo fileInfo = (FileInfo) getListView().getItemAtPosition(position);

        // Outside the action mode a tap opens the file.
        if (mActionMode == null) {
            // Clears any search filter before handing the file off.
            finishSearchView();

            // In multiple choice mode the tap has toggled the row's check state, so it is undone
            // here.
            getListView().setItemChecked(position, false);

            // Only open files that still exist.
            if(fileInfo.getFile().exists()) {
                // The file is passed with an empty string as the second argument.
                mCallbacks.onFileSelected(fileInfo.getFile(), "");
            }
        } else {
            // Multi-selection is only supported on Android 3.0 or newer.
            if (MiscUtils.isHoneycomb()) {
                // During the action mode a tap toggles selection, the same way a long press does.
                if (mFileInfoSelectedList.contains(fileInfo)) {
                    mFileInfoSelectedList.remove(fileInfo);

                    getListView().setItemChecked(position, false);
                } else {
                    mFileInfoSelectedList.add(fileInfo);

                    getListView().setItemChecked(position, true);
                }

                if (mFileInfoSelectedList.size() == 0) {
                    finishActionMode();
                }else{
                    // This will call onPrepareActionMode.
                    mActionMode.invalidate();
                }
            } else {
                // On older platforms a tap during the action mode ends the selection instead.
                finishActionMode();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The hosting activity must implement FilePickerCallbacks; otherwise the error is
            // rethrown with a clearer message.
            mCallbacks = (FilePickerCallbacks) activity;
        } catch (ClassCastException cce) {
            throw new ClassCastException("Activity must implement FilePickerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the fragment holds no reference to a detached activity.
        mCallbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A scan cancelled in onStop starts again when the screen comes back.
        if (mPopulateFileInfoListTask != null && mPopulateFileInfoListTask.isCancelled()) {
            // Only a cancelled scan is restarted; a finished scan keeps its list.
            reloadFileInfoList();
        }
    }

    @Override
    public void onStop() {
        if (mPopulateFileInfoListTask != null) {
            // cancel(true) may interrupt the worker thread, and the loop in doInBackground also
            // checks isCancelled so it stops early.
            mPopulateFileInfoListTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Stored for later use by setReloadActionButtonState.
        mOptionsMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filter the list with the search text.
        if(mAdapter != null) {
            // Each keystroke re-filters the current adapter.
            mAdapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering has
        // already happened on each text change.
        return false;
    }

    /**
     * Called with true when a scan starts and false when it ends or is cancelled; returns at once
     * while no options menu exists.
     */
    private void setReloadActionButtonState(boolean loading) {
        if (mOptionsMenu == null) {
            return;
        }

        Menu menu = mOptionsMenu;

    }

    /**
     * Resets the file list filter.
     */
    public void resetFileListFilter() {
        if (mAdapter != null) {
            mAdapter.getFilter().filter("");
        }
    }

    // Finish the action mode and clear the file info selected list.
    private void finishActionMode() {
        // Clearing the selection again after finish leaves it empty even when no action mode was
        // active.
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }

        clearFileInfoSelectedList();
    }

    private void clearFileInfoSelectedList() {
        // Uncheck each checked item on Android 3.0 or newer.
        if (MiscUtils.isHoneycomb()) {
            // The sparse array can hold entries set to false, so only entries that are true are
            // unchecked.
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            for (int i=0; i < checked.size(); ++i) {
                if (checked.valueAt(i)) {
                    getListView().setItemChecked(checked.keyAt(i), false);
                }
            }
        }

        // Clear all remaining choices.
        getListView().clearChoices();

        // Keeps the selection list in step with the now unchecked list view.
        mFileInfoSelectedList.clear();
    }

    /**
     * Resets the list filter so the list view returns to its original state.
     */
    private void finishSearchView() {
        // Delegates to resetFileListFilter, which does nothing until an adapter exists.
        resetFileListFilter();
    }

    /**
     * A scan that is still running and not cancelled is left alone, so repeated reload requests do not start
     * parallel scans. A pending, finished or cancelled task is replaced by a new one, because an
     * AsyncTask can run only once.
     */
    private void reloadFileInfoList() {
        if(mPopulateFileInfoListTask != null) {
            if(mPopulateFileInfoListTask.getStatus() != AsyncTask.Status.RUNNING
                    || mPopulateFileInfoListTask.isCancelled()) {
                mPopulateFileInfoListTask = new PopulateFileInfoListTask(mCurrentFolder);
                mPopulateFileInfoListTask.execute();
            }
        } else {
            mPopulateFileInfoListTask = new PopulateFileInfoListTask(mCurrentFolder);
            mPopulateFileInfoListTask.execute();
        }
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onPreLaunchViewer() {

    }

    // Collects the PDF files under the root folder in the background.
    private class PopulateFileInfoListTask extends AsyncTask<Void, Void, Void> {

        /**
         * Captured at construction, so a change to mCurrentFolder does not affect a scan already
         * created.
         */
        private File rootFolder = null;
        /**
         * Filled on the worker thread and copied into the shared mFileInfoList only in
         * onPostExecute on the main thread, so the adapter's list is never changed off the main
         * thread.
         */
        private ArrayList<FileInfo> fileInfoList;

        public PopulateFileInfoListTask(File rootFolder) {
            this.rootFolder = rootFolder;
            this.fileInfoList = new ArrayList<FileInfo>();
        }

        protected void onPreExecute() {
            // The first run leaves the loading state shown by onViewCreated in place and only
            // clears the flag.
            if (mFirstRun) {
                mFirstRun = false;
            } else {
                // Change the text of the TextView.
                mEmptyView.setText(R.string.textview_empty_loading);
                mProgressBarView.show();
            }
            setReloadActionButtonState(true);
        }

        @Override
        protected Void doInBackground(Void... throwAway) {
            // A root that is null or not a directory yields an empty list, and onPostExecute then
            // shows the empty-list text.
            if (rootFolder != null && rootFolder.isDirectory()) {
                // The first filter keeps names ending in ".pdf" in any case, so "Report.PDF"
                // matches; TrueFileFilter makes the scan descend into every subdirectory.
                Iterator<File> it = FileUtils.iterateFiles(rootFolder,
                        FileFilterUtils.suffixFileFilter(".pdf", IOCase.INSENSITIVE),
                        TrueFileFilter.INSTANCE);

                // Cancellation is checked before each file, and the partial list is dropped
                // because onPostExecute does not run after a cancel.
                while (it.hasNext() && !isCancelled()) {
                    File file = it.next();
                    fileInfoList.add(new FileInfo(2, file));
                }
            }
            return null;
        }

        // Orders by parent directory path, then by file path, ignoring case.
        private final Comparator<FileInfo> ABSOLUTE_PATH_ORDER = new Comparator<FileInfo>() {
            public int compare(FileInfo f1, FileInfo f2) {
                // Compares parent paths first, ignoring case; for example "/a/z.pdf" sorts before
                // "/a/b/c.pdf" because "/a" is a prefix of "/a/b" and so compares lower.
                int parentComparisionResult = f1.getParentDirectory().getAbsolutePath()
                        .compareToIgnoreCase(f2.getParentDirectory().getAbsolutePath());
                if (parentComparisionResult != 0) {
                    return parentComparisionResult;
                }
                // Files in the same folder are ordered by their full path, ignoring case.
                return f1.getAbsolutePath().compareToIgnoreCase(f2.getAbsolutePath());
            }
        };

        protected void onPostExecute(Void throwAway) {
            mFileInfoList.clear();
            // Clearing before addAll replaces the previous results instead of appending to them.
            mFileInfoList.addAll(fileInfoList);

            Collections.sort(mFileInfoList, ABSOLUTE_PATH_ORDER);
            // A new adapter is built for each scan, so the filter used by search always matches
            // the latest list.
            mAdapter = new LocalFileListAdapter(getActivity(),
                    R.layout.listview_item_file_list, mFileInfoList);
            getListView().setAdapter(mAdapter);
            // The scan is complete, so the progress view is hidden and the empty view switches
            // from loading text to empty-list text.
            mProgressBarView.hide(false);
            // Change the text of the TextView.
            mEmptyView.setText(R.string.textview_empty_file_list);
            setReloadActionButtonState(false);
        }

        /**
         * Runs on the main thread in place of onPostExecute once the task is cancelled.
         */
        protected void onCancelled(Void throwAway) {
            // A superseded task returns here, so it cannot hide the loading state of the newer
            // scan started from onStart.
            if (mPopulateFileInfoListTask != this) {
                return;
            }
            mProgressBarView.hide(false);
            // Change the text of the TextView.
            mEmptyView.setText(R.string.textview_empty_file_list);
            setReloadActionButtonState(false);
        }
    }
}
