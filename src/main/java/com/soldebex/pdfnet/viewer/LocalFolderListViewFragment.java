/*
 * Shows the PDF files and subfolders of one folder on external storage, starting at the storage
 * root, and lets the user open a file, step into a folder or go up to its parent. Each navigation
 * sets mCurrentFolder and calls reloadFileInfoList, which starts a PopulateFileInfoListTask. That
 * task lists the folder on a background thread, then on the main thread refills mFileInfoList,
 * which backs the list adapter, sorts it and refreshes the list. A long press starts a contextual
 * action mode in which taps toggle items in mFileInfoSelectedList, and onPrepareActionMode shows
 * file-operation buttons to match that selection.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;

import com.zendanor.client.android.bookstore.reader.R;
import com.soldebex.pdfnet.util.AnalyticsHandler;
import com.soldebex.pdfnet.util.FileManager;
import com.soldebex.pdfnet.util.MiscUtils;
import com.soldebex.pdfnet.widget.ContentLoadingRelativeLayout;
import com.soldebex.pdfnet.widget.LocalFolderListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A fragment that lists the PDF files and folders of a folder on external
 * storage.
 */
public class LocalFolderListViewFragment extends ListFragment implements CompleteReaderMainActivity.MainActivityListener {

    /**
     * The latest listing task. reloadFileInfoList replaces it, onStop cancels it, and onStart
     * starts a fresh listing if it was cancelled.
     */
    private PopulateFileInfoListTask mPopulateFileInfoListTask;
    /**
     * This is the list handed to the adapter in onViewCreated. onPostExecute refills this same
     * object instead of assigning a new list, then notifies the adapter.
     */
    private ArrayList<FileInfo> mFileInfoList;
    private TextView mEmptyView;
    private ContentLoadingRelativeLayout mProgressBarView;
    private FilePickerCallbacks mCallbacks;
    /**
     * The folder being listed. It starts at the external storage root and changes on folder and
     * parent-folder taps before each reload.
     */
    private File mCurrentFolder;
    /**
     * True until the first task's onPreExecute, which then skips resetting the empty text and
     * showing the progress view because onViewCreated has just done both.
     */
    private boolean mFirstRun;
    private Menu mOptionsMenu;
    /**
     * Non-null only while the contextual action mode is active. It is set on the first long press
     * and cleared by finishActionMode or onDestroyActionMode.
     */
    private ActionMode mActionMode;
    /**
     * Items checked in action mode, kept in step with the list view's checked rows. The contains
     * and remove calls depend on how FileInfo compares for equality.
     */
    private ArrayList<FileInfo> mFileInfoSelectedList;

    public static LocalFolderListViewFragment newInstance() {
        return new LocalFolderListViewFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LocalFolderListViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps mCurrentFolder, both lists and the running task across
        // configuration changes, so only the views are rebuilt in onViewCreated.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mFileInfoList = new ArrayList<FileInfo>();
        mFileInfoSelectedList = new ArrayList<FileInfo>();
        mCurrentFolder = Environment.getExternalStorageDirectory();
        mFirstRun = true;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_folder_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mEmptyView.setText(R.string.textview_empty_loading);

        mProgressBarView = (ContentLoadingRelativeLayout) view.findViewById(R.id.fragment_local_folder_progress_bar_view);
        // The first task's onPreExecute does not show this again, so it must be shown here.
        mProgressBarView.show();

        getListView().setLongClickable(true);
        // Multiple choice mode lets each row's checked state mirror mFileInfoSelectedList during
        // action mode. Outside action mode, onListItemClick unchecks the tapped row.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        getListView().setItemsCanFocus(false);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo item = (FileInfo) getListView().getItemAtPosition(position);

                // type 0 is the "back to parent folder" item
                if (item.getType() == 0) {
                    // Returning true consumes the press, so the parent item can never become
                    // selected.
                    return true;
                }

                // On the first long press the item is selected and action mode starts. The
                // invalidate call makes onPrepareActionMode show the buttons for this single item.
                if (mActionMode == null) {
                    mFileInfoSelectedList.add(item);
                    getListView().setItemChecked(position, true);
                    mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                    mActionMode.invalidate();
                } else if (MiscUtils.isHoneycomb()) {
                    if (mFileInfoSelectedList.contains(item)) {
                        mFileInfoSelectedList.remove(item);
                        getListView().setItemChecked(position, false);
                    } else {
                        mFileInfoSelectedList.add(item);
                        getListView().setItemChecked(position, true);
                    }

                    if (mFileInfoSelectedList.size() == 0) {
                        finishActionMode();
                    } else {
                        mActionMode.invalidate();
                    }
                } else {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
                return true;
            }
        });

        setListAdapter(new LocalFolderListAdapter(getActivity(),
                R.layout.listview_item_folder_list, mFileInfoList));

        // With a retained instance this also runs each time the view is recreated, listing
        // mCurrentFolder again.
        reloadFileInfoList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        FileInfo item = (FileInfo) getListView().getItemAtPosition(position);

        if (mActionMode == null) {
            // Multiple choice mode checks a row on every tap, so a plain navigation tap unchecks
            // it again.
            getListView().setItemChecked(position, false);
            if (item == null) {
                return;
            }

            // item types: 0 = back to parent folder, 1 = folder, 2 = file
            if (item.getType() == 2) {
                AnalyticsHandler.getInstance().sendEvent("File Browser", "File Opened from LocalFolderListView");
                mCallbacks.onFileSelected(item.getFile(), "");
            } else if (item.getType() == 1) {
                mCurrentFolder = item.getFile();
                reloadFileInfoList();
            } else if (item.getType() == 0) {
                // The parent item is only added when the folder is not the storage root, so these
                // taps cannot climb above the root.
                mCurrentFolder = mCurrentFolder.getParentFile();
                reloadFileInfoList();
            }
        } else if (MiscUtils.isHoneycomb()) {
            if (item.getType() == 0) {
                getListView().setItemChecked(position, false);
                return;
            }

            if (mFileInfoSelectedList.contains(item)) {
                mFileInfoSelectedList.remove(item);
                getListView().setItemChecked(position, false);
            } else {
                mFileInfoSelectedList.add(item);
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes an activity without FilePickerCallbacks fail at attach time with a
            // readable message, rather than at the first file tap.
            mCallbacks = (FilePickerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FilePickerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to the old activity.
        mCallbacks = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop cancels the task, and a cancelled AsyncTask cannot be run again, so a new listing
        // of mCurrentFolder is started instead.
        if (mPopulateFileInfoListTask != null && mPopulateFileInfoListTask.isCancelled()) {
            reloadFileInfoList();
        }
    }

    @Override
    public void onStop() {
        if (mPopulateFileInfoListTask != null) {
            // cancel(true) may interrupt the background thread. doInBackground also checks
            // isCancelled between entries.
            mPopulateFileInfoListTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mOptionsMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setReloadActionButtonState(final boolean enabled) {
        Menu menu = mOptionsMenu;
    }

    /**
     * The mode's onDestroyActionMode also sets mActionMode to null and clears the selection, so
     * either path leaves the same state.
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
            // Each true entry is unchecked one by one before clearChoices resets the whole choice
            // state.
            SparseBooleanArray checked = getListView().getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    getListView().setItemChecked(checked.keyAt(i), false);
                }
            }
        }
        getListView().clearChoices();
        mFileInfoSelectedList.clear();
    }

    /**
     * Lists one folder off the main thread into its own fileInfoList. The result reaches
     * mFileInfoList only in onPostExecute, so a cancelled task never changes the shared list.
     */
    private class PopulateFileInfoListTask extends AsyncTask<Void, Void, Void> {
        private File rootFolder = null;
        private ArrayList<FileInfo> fileInfoList;

        public PopulateFileInfoListTask(File root) {
            rootFolder = root;
            fileInfoList = new ArrayList<FileInfo>();
        }

        @Override
        protected void onPreExecute() {
            // On later runs a listing is already on screen, so the empty text goes back to loading
            // and the progress view reappears.
            if (mFirstRun) {
                mFirstRun = false;
            } else {
                mEmptyView.setText(R.string.textview_empty_loading);
                mProgressBarView.show();
            }
            setReloadActionButtonState(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A null or non-directory root leaves the list empty, and onPostExecute then shows the
            // empty-folder text.
            if (rootFolder != null && rootFolder.isDirectory()) {
                // if we aren't showing the root, create the back folder item
                if (!rootFolder.equals(Environment.getExternalStorageDirectory())) {
                    fileInfoList.add(new FileInfo(0, null));
                }
                // Cancellation is checked after the parent item and after each entry so a long
                // listing stops early. A cancelled task gets onCancelled instead of onPostExecute.
                if (isCancelled())
                    return null;

                // add the files and folders in the current directory
                File[] files = rootFolder.listFiles(new FileManager.FilterPdfFilesAndDirs());
                // listFiles returns null when the folder cannot be read, which leaves only the
                // parent item, if there is one.
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            fileInfoList.add(new FileInfo(1, file));
                        } else {
                            fileInfoList.add(new FileInfo(2, file));
                        }
                        if (isCancelled())
                            return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            mFileInfoList.clear();
            mFileInfoList.addAll(fileInfoList);
            // Sorting puts the parent item first, then folders, then files, each group ordered by
            // path ignoring case.
            Collections.sort(mFileInfoList, FOLDER_ORDER);

            ((ArrayAdapter<FileInfo>) getListAdapter()).notifyDataSetChanged();

            if (mFileInfoList.size() <= 0) {
                mEmptyView.setText(R.string.textview_empty_folder_list);
            }
            mProgressBarView.hide(false);
            setReloadActionButtonState(false);
        }

        @Override
        protected void onCancelled(Void unused) {
            // Only the current task hides the progress view. A task cancelled by
            // reloadFileInfoList has already been replaced, and hiding here would hide its
            // successor's progress.
            if (mPopulateFileInfoListTask == PopulateFileInfoListTask.this) {
                mProgressBarView.hide(true);
                setReloadActionButtonState(false);
            }
        }

        /**
         * Orders by type first, then by path. For example, file /a.pdf (type 2) sorts after folder
         * /z (type 1), and folders /B and /a compare as /b against /a, so /a comes first. Only one
         * type 0 item exists, so its file is never asked for a path.
         */
        private final Comparator<FileInfo> FOLDER_ORDER = new Comparator<FileInfo>() {
            public int compare(FileInfo f1, FileInfo f2) {
                if (f1.getType() == f2.getType()) {
                    return f1.getAbsolutePath().compareToIgnoreCase(f2.getAbsolutePath());
                } else if (f1.getType() <= f2.getType()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        };
    }

    /**
     * A task can run only once, so each reload creates a new one. A task still RUNNING is
     * cancelled so the new listing matches mCurrentFolder.
     */
    private void reloadFileInfoList() {
        if (mPopulateFileInfoListTask != null) {
            if (mPopulateFileInfoListTask.getStatus() == AsyncTask.Status.RUNNING) {
                // The old task's onCancelled finds it is no longer mPopulateFileInfoListTask and
                // leaves the new task's progress view alone.
                mPopulateFileInfoListTask.cancel(true);
            }
            mPopulateFileInfoListTask = new PopulateFileInfoListTask(mCurrentFolder);
            mPopulateFileInfoListTask.execute();
        } else {
            mPopulateFileInfoListTask = new PopulateFileInfoListTask(mCurrentFolder);
            mPopulateFileInfoListTask.execute();
        }
    }

    @Override
    public void onDataChanged() {
        // A data change reported through MainActivityListener triggers a new listing of the
        // current folder.
        reloadFileInfoList();
    }

    @Override
    public void onPreLaunchViewer() {

    }

    /**
     * Builds the custom action-mode view and chooses which file-operation buttons to show from the
     * current selection.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        ImageButton buttonDelete;
        ImageButton buttonShare;
        ImageButton buttonCopy;
        ImageButton buttonEdit;
        ImageButton buttonMove;

        View actionModeView;

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Every button is hidden first, so each call shows only the buttons the current
            // selection allows.
            buttonDelete.setVisibility(View.GONE);
            buttonCopy.setVisibility(View.GONE);
            buttonEdit.setVisibility(View.GONE);
            buttonShare.setVisibility(View.GONE);
            buttonMove.setVisibility(View.GONE);
            // With two files selected, delete and move are shown. With a file and a folder, the
            // loop reaches the folder and hides move, leaving only delete.
            if (mFileInfoSelectedList.size() > 1) {
                buttonDelete.setVisibility(View.VISIBLE);
                buttonMove.setVisibility(View.VISIBLE);
                // only files can be moved
                for (FileInfo info : mFileInfoSelectedList) {
                    if (info.getType() != 2) {
                        buttonMove.setVisibility(View.GONE);
                        break;
                    }
                }
            } else if (mFileInfoSelectedList.size() == 1) {
                // One folder gets delete and rename. One file gets all five buttons.
                switch (mFileInfoSelectedList.get(0).getType()) {
                    case 0:
                        // shouldn't reach here
                        break;
                    case 1:
                        buttonDelete.setVisibility(View.VISIBLE);
                        buttonEdit.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        buttonDelete.setVisibility(View.VISIBLE);
                        buttonCopy.setVisibility(View.VISIBLE);
                        buttonEdit.setVisibility(View.VISIBLE);
                        buttonShare.setVisibility(View.VISIBLE);
                        buttonMove.setVisibility(View.VISIBLE);
                        break;
                }
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs however the mode ends, including the system close control, so the
            // selection is reset here as well.
            mActionMode = null;
            clearFileInfoSelectedList();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the action mode hosts it through setCustomView.
            actionModeView = inflater.inflate(R.layout.custom_cab_file_operations, null);

            mode.setCustomView(actionModeView);

            // The buttons are kept in this callback's fields so onPrepareActionMode, which runs
            // after this, can change their visibility.
            buttonCopy = (ImageButton) actionModeView.findViewById(R.id.cab_file_copy);
            buttonCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item copy clicked");
                }
            });
            buttonEdit = (ImageButton) actionModeView.findViewById(R.id.cab_file_edit);
            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item rename clicked");
                }
            });

            buttonShare = (ImageButton) actionModeView.findViewById(R.id.cab_file_share);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share is visible only when exactly one file is selected, so the first entry
                    // is that file.
                    MiscUtils.sharePdfFile(getActivity(), mFileInfoSelectedList.get(0).getFile());
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item share clicked");
                }
            });
            buttonDelete = (ImageButton) actionModeView.findViewById(R.id.cab_file_delete);
            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item delete clicked");
                }
            });
            buttonMove = (ImageButton) actionModeView.findViewById(R.id.cab_file_move);
            buttonMove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a folder picker dialog under the tag shown, using the fragment's
                    // manager.
                    FolderPickerDialogFragment.newInstance().show(getFragmentManager(), "folder_picker_dialog");
                    AnalyticsHandler.getInstance().sendEvent("File Browser", "Item move clicked");
                }
            });
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No menu items are inflated, so every action comes from the custom view's buttons.
            return false;
        }
    };
}
