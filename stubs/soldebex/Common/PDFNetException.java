// Stand-in for the commercial PDF SDK's checked exception (soldebex.Common.PDFNetException).
// The SDK can't be had here; see the README's stand-ins.
package soldebex.Common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
