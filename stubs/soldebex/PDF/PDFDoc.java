// Stand-in for the commercial PDF SDK's document (soldebex.PDF.PDFDoc): the SDK can't be had
// here. It opens a PDF file and knows its pages (counted from the file's page objects); pages
// can be copied into another document and carry text stamps. Print writes it out.
package soldebex.PDF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldebex.Common.PDFNetException;

public class PDFDoc {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGE_COUNT = Pattern.compile("/Count\\s+(\\d+)");

    /** One page: the file it comes from, its 1-based number there, and its stamps. */
    static class Page {
        final File file;
        final int number;
        final List<Stamp> stamps = new ArrayList<>();

        Page(File file, int number) {
            this.file = file;
            this.number = number;
        }
    }

    static class Stamp {
        final String text;
        final Stamper stamper;

        Stamp(String text, Stamper stamper) {
            this.text = text;
            this.stamper = stamper;
        }
    }

    final List<Page> pages = new ArrayList<>();

    /** A new, empty document. */
    public PDFDoc() throws PDFNetException {
    }

    /** Opens a PDF file. */
    public PDFDoc(String path) throws PDFNetException {
        File file = new File(path);
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new PDFNetException("Cannot open " + path, e);
        }
        if (!text.startsWith("%PDF-")) {
            throw new PDFNetException("Not a PDF file: " + path);
        }
        int count = 0;
        Matcher pageObject = PAGE_OBJECT.matcher(text);
        while (pageObject.find()) {
            count++;
        }
        if (count == 0) {
            // Page objects packed in compressed streams: take the page tree's total.
            Matcher total = PAGE_COUNT.matcher(text);
            while (total.find()) {
                count = Math.max(count, Integer.parseInt(total.group(1)));
            }
        }
        for (int number = 1; number <= count; number++) {
            pages.add(new Page(file, number));
        }
    }

    public int getPageCount() throws PDFNetException {
        return pages.size();
    }

    /**
     * Copies the pages of src named in the set into this document, before page insertBeforePage
     * (1-based; past the end appends). The flag and progress monitor are not used here.
     */
    public void insertPages(int insertBeforePage, PDFDoc src, PageSet pageSet, int flag,
            Object progress) throws PDFNetException {
        int at = Math.max(0, Math.min(insertBeforePage - 1, pages.size()));
        for (int number : pageSet.pages) {
            Page page = src.page(number);
            pages.add(at++, new Page(page.file, page.number));
        }
    }

    Page page(int number) throws PDFNetException {
        if (number < 1 || number > pages.size()) {
            throw new PDFNetException("No page " + number);
        }
        return pages.get(number - 1);
    }
}
