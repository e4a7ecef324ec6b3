/*
 * Lists the non-hidden top-level folders of external storage, sorted by name, in a plain alert
 * dialog titled with the storage path. The items have no click listener, so tapping a name only
 * closes the dialog.
 */
package com.soldebex.pdfnet.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;

import com.soldebex.pdfnet.util.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the folders of external storage to pick a target folder from; picking one or Cancel
 * closes it.
 */
public class FolderPickerDialogFragment extends DialogFragment {

    public static FolderPickerDialogFragment newInstance() {
        return new FolderPickerDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File root = Environment.getExternalStorageDirectory();
        List<String> names = new ArrayList<>();
        // The PDF-and-folder filter also drops hidden entries. The loop below then keeps only the
        // folders.
        File[] files = root.listFiles(new FileManager.FilterPdfFilesAndDirs());
        // listFiles returns null when the directory can't be read, and the dialog then shows an
        // empty list.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    names.add(file.getName());
                }
            }
        }
        // This is plain String order, so capitals sort first: "Zed" comes before "apps".
        Collections.sort(names);
        return new AlertDialog.Builder(getActivity())
                .setTitle(root.getAbsolutePath())
                .setItems(names.toArray(new String[0]), null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
