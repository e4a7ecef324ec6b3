// Stand-in for the commercial PDF SDK's stamper (soldebex.PDF.Stamper): the SDK can't be had
// here. It puts a text stamp on the chosen pages of a document; Print draws it.
package soldebex.PDF;

import soldebex.Common.PDFNetException;

public class Stamper {

    /** The text's width as a fraction of the page width (the app uses size type 1, page-relative). */
    final double a;
    int horizontal;
    int vertical;
    double opacity = 1.0;

    public Stamper(int sizeType, double a, double b) {
        this.a = a;
    }

    /** -1 = left / bottom, 0 = centre, 1 = right / top. */
    public void setAlignment(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public void setOpacity(double opacity) {
        this.opacity = opacity;
    }

    public void stampText(PDFDoc doc, String text, PageSet pages) throws PDFNetException {
        for (int number : pages.pages) {
            doc.page(number).stamps.add(new PDFDoc.Stamp(text, this));
        }
    }
}
