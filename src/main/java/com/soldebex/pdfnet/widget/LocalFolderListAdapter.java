package com.soldebex.pdfnet.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.soldebex.pdfnet.viewer.FileInfo;

import java.util.List;

/**
 * Rows of the folder browser: the back row (type 0), folders (1) and PDF files (2), each with its
 * icon.
 */
public class LocalFolderListAdapter extends ArrayAdapter<FileInfo> {

    private final int mLayout;

    public LocalFolderListAdapter(Context context, int layout, List<FileInfo> objects) {
        super(context, layout, objects);
        mLayout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        }
        FileInfo info = getItem(position);
        int icon = info.getType() == 2 ? R.drawable.file_list_pdf : R.drawable.file_list_folder;
        ((ImageView) convertView.findViewById(R.id.folder_list_icon)).setImageResource(icon);
        ((TextView) convertView.findViewById(R.id.folder_list_name)).setText(info.getName());
        return convertView;
    }
}
