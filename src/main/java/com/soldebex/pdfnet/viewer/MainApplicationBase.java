package com.soldebex.pdfnet.viewer;

import android.app.Application;
import android.util.Log;

import com.zendanor.client.android.bookstore.reader.R;

import soldebex.PDF.PDFNet;

/**
 * Application that initializes PDFNet and its caching on start.
 */
public class MainApplicationBase extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Any failure is logged. If initialize throws, the cache settings after it are skipped
        // and the app starts without them.
        try {
            // Initialize the PDFNet library before it is used by the PDFViewCtrl.
            PDFNet.initialize(this, R.raw.pdfnet);

            // Enable disk-based caching of document data.
            PDFNet.setDefaultDiskCachingEnabled(true);

            // 100 MB viewer cache, memory-only caching disabled.
            PDFNet.setViewerCache(100 * 1024 * 1024, false);
        } catch (Exception e) {
            // Initialization errors are logged.
            Log.e("MainApplicationBase", "PDFNet initialization failed", e);
        }

    }
}
