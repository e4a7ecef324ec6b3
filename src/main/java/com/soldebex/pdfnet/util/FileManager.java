package com.soldebex.pdfnet.util;

import java.io.File;
import java.io.FileFilter;

/**
 * File helpers of the file browser.
 */
public class FileManager {

    /** Accepts folders and PDF files (any letter case), hidden ones excepted. */
    public static class FilterPdfFilesAndDirs implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (file.isHidden() || file.getName().startsWith(".")) {
                return false;
            }
            return file.isDirectory() || file.getName().toLowerCase().endsWith(".pdf");
        }
    }
}
