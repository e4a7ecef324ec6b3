package com.soldebex.pdfnet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.soldebex.pdfnet.viewer.FileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the list of all PDF files: the file name and its folder. The filter keeps the files
 * whose name holds the typed text, in any letter case.
 */
public class LocalFileListAdapter extends ArrayAdapter<FileInfo> {

    private final int mLayout;
    private final List<FileInfo> mAllFiles;
    private Filter mFilter;

    public LocalFileListAdapter(Context context, int layout, ArrayList<FileInfo> objects) {
        super(context, layout, new ArrayList<>(objects));
        mLayout = layout;
        mAllFiles = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        FileInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.file_list_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.file_list_path)).setText(info.getParentDirectory().getAbsolutePath());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                    List<FileInfo> found = new ArrayList<>();
                    for (FileInfo info : mAllFiles) {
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
