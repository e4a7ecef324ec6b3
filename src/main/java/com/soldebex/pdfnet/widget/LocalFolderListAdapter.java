/*
 * Reuses the recent adapter's row recycling through row() but fills other views: an icon and a
 * name, and no folder path.
 */
package com.soldebex.pdfnet.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.soldebex.pdfnet.viewer.FileInfo;

import java.util.List;

/**
 * Rows of the folder browser: the back row (type 0), folders (1) and PDF files (2), each with its
 * icon.
 */
public class LocalFolderListAdapter extends RecentListAdapter {

    public LocalFolderListAdapter(Context context, int layout, List<FileInfo> objects) {
        super(context, layout, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout passed to the constructor must contain folder_list_icon and
        // folder_list_name.
        convertView = row(convertView, parent);
        FileInfo info = getItem(position);
        // Only type 2 gets the PDF icon, so the back row and folders share the folder icon. The
        // back row's name shows as "..", as FileInfo returns for a null file.
        int icon = info.getType() == 2 ? R.drawable.file_list_pdf : R.drawable.file_list_folder;
        ((ImageView) convertView.findViewById(R.id.folder_list_icon)).setImageResource(icon);
        ((TextView) convertView.findViewById(R.id.folder_list_name)).setText(info.getName());
        return convertView;
    }
}
