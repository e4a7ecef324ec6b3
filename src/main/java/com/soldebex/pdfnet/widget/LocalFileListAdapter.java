/*
 * Keeps the full list in mAllFiles while the base adapter shows a copy, so filtering can shrink
 * the shown rows and grow them back. The filter matches on a worker thread and publishes on the UI
 * thread, where it replaces the shown rows with the matches.
 */
package com.soldebex.pdfnet.widget;

import android.content.Context;
import android.widget.Filter;

import com.soldebex.pdfnet.viewer.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the list of all PDF files: the file name and its folder, as in the recent list. The
 * filter keeps the files whose name holds the typed text, in any letter case.
 */
public class LocalFileListAdapter extends RecentListAdapter {

    /**
     * The caller's unfiltered list. clear() during filtering only empties the shown copy, never
     * this list.
     */
    private final List<FileInfo> mAllFiles;
    private Filter mFilter;

    public LocalFileListAdapter(Context context, int layout, ArrayList<FileInfo> objects) {
        super(context, layout, new ArrayList<>(objects));
        mAllFiles = objects;
    }

    @Override
    public Filter getFilter() {
        // The filter is built the first time it is asked for and then reused.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint becomes "", which every name contains, so clearing the
                    // search brings back all files.
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                    List<FileInfo> found = new ArrayList<>();
                    for (FileInfo info : mAllFiles) {
                        // Both sides are lower-cased in the root locale, so typing "Rep" matches
                        // "annual_report.pdf".
                        if (info.getName().toLowerCase(Locale.ROOT).contains(text)) {
                            found.add(info);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Change notices are held back during clear and addAll, so the list redraws
                    // only once, on notifyDataSetChanged.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<FileInfo>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
