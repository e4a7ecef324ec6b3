// Stand-in for the commercial PDF SDK's library entry point (soldebex.PDF.PDFNet): the SDK
// can't be had here. It checks that the app's resource file exists; with no renderer there is no
// cache, so the cache settings only need the library initialized.
package soldebex.PDF;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import soldebex.Common.PDFNetException;

public class PDFNet {

    private static boolean sInitialized;

    /** Reads the SDK's resource file from res/raw; a missing one fails as in the SDK. */
    public static void initialize(Context context, int resourceId) throws PDFNetException {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            in.read();
            sInitialized = true;
        } catch (IOException | RuntimeException e) {
            throw new PDFNetException("PDFNet resources not found", e);
        }
    }

    public static void setDefaultDiskCachingEnabled(boolean enabled) throws PDFNetException {
        checkInitialized();
    }

    public static void setViewerCache(long maxBytes, boolean onDisk) throws PDFNetException {
        checkInitialized();
    }

    static void checkInitialized() throws PDFNetException {
        if (!sInitialized) {
            throw new PDFNetException("PDFNet is not initialized");
        }
    }
}
