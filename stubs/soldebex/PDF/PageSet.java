// Stand-in for the commercial PDF SDK's page set (soldebex.PDF.PageSet): the SDK can't be had
// here. A list of 1-based page numbers.
package soldebex.PDF;

import java.util.ArrayList;
import java.util.List;

public class PageSet {

    final List<Integer> pages = new ArrayList<>();

    public PageSet() {
    }

    /** Pages from..to, both included. */
    public PageSet(int from, int to) {
        for (int page = from; page <= to; page++) {
            pages.add(page);
        }
    }

    public void addPage(int page) {
        pages.add(page);
    }
}
