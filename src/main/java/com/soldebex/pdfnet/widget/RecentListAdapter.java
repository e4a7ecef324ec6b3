package com.soldebex.pdfnet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.soldebex.pdfnet.viewer.FileInfo;

import java.util.List;

/**
 * Rows of the recent files list: the file name and its folder.
 */
public class RecentListAdapter extends ArrayAdapter<FileInfo> {

    private final int mLayout;

    public RecentListAdapter(Context context, int layout, List<FileInfo> objects) {
        super(context, layout, objects);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(convertView, parent);
        FileInfo info = getItem(position);
        ((TextView) convertView.findViewById(R.id.file_list_name)).setText(info.getName());
        ((TextView) convertView.findViewById(R.id.file_list_path)).setText(info.getParentDirectory().getAbsolutePath());
        return convertView;
    }

    /** The row view to fill: the recycled one, else a new one from the row layout. */
    protected View row(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
    }
}
