package com.soldebex.pdfnet.viewer;

import java.io.File;

/**
 * One row of the file browser lists: type 0 is the "back to parent folder" row (no file), 1 a
 * folder and 2 a PDF file.
 */
public class FileInfo {

    private final int mType;
    private final File mFile;

    public FileInfo(int type, File file) {
        mType = type;
        mFile = file;
    }

    public int getType() {
        return mType;
    }

    public File getFile() {
        return mFile;
    }

    public File getParentDirectory() {
        return mFile.getParentFile();
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public String getName() {
        return mFile == null ? ".." : mFile.getName();
    }
}
