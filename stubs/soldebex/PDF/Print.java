// Stand-in for the commercial PDF SDK's printing (soldebex.PDF.Print): the SDK can't be had
// here. It hands the document to Android's print manager; when the print service asks for the
// pages, each is drawn with Android's own PDF renderer and its text stamps on top.
package soldebex.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.FileOutputStream;
import java.io.IOException;

import soldebex.Common.PDFNetException;

public class Print {

    /** Starts a print job for the document on the main thread; context must be an Activity. */
    public static void startPrintJob(final Context context, final String jobName, final PDFDoc doc)
            throws PDFNetException {
        final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        if (printManager == null) {
            throw new PDFNetException("No print service");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                printManager.print(jobName, new DocumentAdapter(jobName, doc), null);
            }
        });
    }

    static class DocumentAdapter extends PrintDocumentAdapter {
        private final String name;
        private final PDFDoc doc;

        DocumentAdapter(String name, PDFDoc doc) {
            this.name = name;
            this.doc = doc;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
            PrintDocumentInfo info = new PrintDocumentInfo.Builder(name + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(doc.pages.size())
                    .build();
            callback.onLayoutFinished(info, true);
        }

        @Override
        public void onWrite(PageRange[] ranges, ParcelFileDescriptor destination,
                CancellationSignal cancellationSignal, WriteResultCallback callback) {
            PdfDocument out = new PdfDocument();
            try {
                for (int i = 0; i < doc.pages.size(); i++) {
                    drawPage(out, doc.pages.get(i), i);
                }
                try (FileOutputStream stream = new FileOutputStream(destination.getFileDescriptor())) {
                    out.writeTo(stream);
                }
                callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            } catch (IOException | RuntimeException e) {
                callback.onWriteFailed(e.toString());
            } finally {
                out.close();
            }
        }

        private void drawPage(PdfDocument out, PDFDoc.Page page, int index) throws IOException {
            try (ParcelFileDescriptor source = ParcelFileDescriptor.open(page.file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
                    PdfRenderer renderer = new PdfRenderer(source);
                    PdfRenderer.Page sourcePage = renderer.openPage(page.number - 1)) {
                int width = sourcePage.getWidth();
                int height = sourcePage.getHeight();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                sourcePage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                PdfDocument.Page outPage = out.startPage(
                        new PdfDocument.PageInfo.Builder(width, height, index + 1).create());
                Canvas canvas = outPage.getCanvas();
                canvas.drawBitmap(bitmap, 0, 0, null);
                for (PDFDoc.Stamp stamp : page.stamps) {
                    drawStamp(canvas, stamp, width, height);
                }
                out.finishPage(outPage);
            }
        }

        private void drawStamp(Canvas canvas, PDFDoc.Stamp stamp, int width, int height) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);
            paint.setAlpha((int) Math.round(stamp.stamper.opacity * 255));
            // Size type 1: the text spans the given fraction of the page width.
            paint.setTextSize(100);
            float textWidth = paint.measureText(stamp.text);
            if (textWidth > 0) {
                paint.setTextSize(100 * (float) (stamp.stamper.a * width) / textWidth);
            }
            Rect bounds = new Rect();
            paint.getTextBounds(stamp.text, 0, stamp.text.length(), bounds);
            float x = (width - bounds.width()) * (stamp.stamper.horizontal + 1) / 2f;
            float y = (height - bounds.height()) * (1 - stamp.stamper.vertical) / 2f + bounds.height();
            canvas.drawText(stamp.text, x, y, paint);
        }
    }
}
