// Stand-in for MuPDF's native document core (com.artifex.mupdf.MuPDFCore): MuPDF can't be had
// here. It hands the work to Android's own PDF renderer.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {

    private final PdfRenderer renderer;
    private int pageNumber;
    private float pageWidth;
    private float pageHeight;

    public MuPDFCore(String filename) throws IOException {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filename),
                ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public int getPageCount() {
        return renderer.getPageCount();
    }

    /** Loads a 0-based page and takes its size. */
    public void gotoPageInternal(int page) {
        pageNumber = Math.max(0, Math.min(page, renderer.getPageCount() - 1));
        try (PdfRenderer.Page current = renderer.openPage(pageNumber)) {
            pageWidth = current.getWidth();
            pageHeight = current.getHeight();
        }
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    /** Draws the patch (patchX, patchY, patchW x patchH) of the page scaled to w x h. */
    public void drawPage(Bitmap bitmap, int w, int h, int patchX, int patchY, int patchW, int patchH) {
        try (PdfRenderer.Page current = renderer.openPage(pageNumber)) {
            Matrix matrix = new Matrix();
            matrix.postScale(w / pageWidth, h / pageHeight);
            matrix.postTranslate(-patchX, -patchY);
            current.render(bitmap, new Rect(0, 0, patchW, patchH), matrix,
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }
}
