package com.soldebex.pdfnet.viewer;

import java.io.File;

/**
 * Implemented by the activity hosting the file browser fragments: they hand it the file the user
 * picked.
 */
public interface FilePickerCallbacks {

    void onFileSelected(File file, String password);
}
