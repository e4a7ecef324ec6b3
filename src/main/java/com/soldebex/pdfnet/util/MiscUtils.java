/*
 * Holds a version check and PDF sharing for the file browser. Sharing passes the file to other
 * apps as a content URI from the file provider, never as a raw file path.
 */
package com.soldebex.pdfnet.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.zendanor.client.android.bookstore.reader.R;

import java.io.File;

/**
 * Small helpers of the file browser.
 */
public class MiscUtils {

    /**
     * HONEYCOMB is API level 11, so this is true on that level and on every later one.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Offers the PDF to other apps through the app's file provider. */
    public static void sharePdfFile(Activity activity, File file) {
        // The authority must match a provider the app declares under its package name plus
        // ".fileprovider". getUriForFile throws IllegalArgumentException when the file lies
        // outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // Grants the app picked in the chooser read access to this content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.action_file_share)));
    }
}
