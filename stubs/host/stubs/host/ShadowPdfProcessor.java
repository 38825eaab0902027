/*
 * Part of the host stand-in: a phone renders PDFs with its native pdfium library, which
 * Robolectric has not. In Android 15, PdfRenderer and its Page keep their own Java logic (page
 * bounds, one open page, closing) and hand the document work to PdfProcessor, which loads pdfium.
 * This shadow of PdfProcessor reads the file from the descriptor, takes the pages and their sizes
 * from the PDF's own structure (cross-reference table, trailer, page tree), and renders a page as
 * plain white (no page content is drawn).
 */
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfProcessor.class)
public class ShadowPdfProcessor {

    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern ROOT = Pattern.compile("/Root\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern TYPE = Pattern.compile("/Type\\s*/(\\w+)");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[([^\\]]*)\\]");

    /** Width and height in points of each page, in page order; null while no document is loaded. */
    private List<int[]> pages;

    /** The real constructor loads pdfium; here there is nothing to load. */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        pages = null;
        // The whole file is read now, so the descriptor is not used again; the renderer closes it.
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        in.getChannel().position(0);
        byte[] pdf = in.readAllBytes();
        try {
            pages = pageSizes(new String(pdf, StandardCharsets.ISO_8859_1));
        } catch (RuntimeException e) {
            throw new IOException("Unable to load the document!", e);
        }
    }

    @Implementation
    protected int getNumPages() {
        return document().size();
    }

    @Implementation
    protected int getPageWidth(int pageNum) {
        return document().get(pageNum)[0];
    }

    @Implementation
    protected int getPageHeight(int pageNum) {
        return document().get(pageNum)[1];
    }

    /** pdfium keeps an open page loaded until it is released; here all pages are known from create on. */
    @Implementation
    protected void retainPage(int pageNum) {
        document();
    }

    @Implementation
    protected void releasePage(int pageNum) {
        document();
    }

    /**
     * Paints the part of the clip (the whole bitmap without one) that the page covers white, the
     * page placed by the transform, or without one scaled to fill the clip as PdfProcessor does.
     */
    @Implementation
    protected void renderPage(int pageNum, Bitmap output, Rect destClip, Matrix transform, RenderParams params,
            boolean renderFormContent) {
        int[] size = document().get(pageNum);
        Rect clip = destClip != null ? destClip : new Rect(0, 0, output.getWidth(), output.getHeight());
        Matrix matrix = transform;
        if (matrix == null) {
            matrix = new Matrix();
            matrix.postScale(clip.width() / (float) size[0], clip.height() / (float) size[1]);
            matrix.postTranslate(clip.left, clip.top);
        }
        RectF page = new RectF(0, 0, size[0], size[1]);
        matrix.mapRect(page);
        Rect area = new Rect();
        page.roundOut(area);
        if (area.intersect(clip)) {
            int[] row = new int[area.width()];
            Arrays.fill(row, Color.WHITE);
            for (int y = area.top; y < area.bottom; y++) {
                output.setPixels(row, 0, row.length, area.left, y, row.length, 1);
            }
        }
    }

    @Implementation
    protected void ensurePdfDestroyed() {
        pages = null;
    }

    private List<int[]> document() {
        if (pages == null) {
            throw new NullPointerException("PdfDocumentProxy cannot be null");
        }
        return pages;
    }

    /** The pages of the page tree the trailer's catalog names, with their media boxes. */
    private static List<int[]> pageSizes(String pdf) throws IOException {
        Map<Integer, Integer> offsets = xref(pdf);
        Matcher root = ROOT.matcher(pdf.substring(pdf.lastIndexOf("trailer")));
        if (!root.find()) {
            throw new IOException("Unable to load the document!");
        }
        Matcher tree = PAGES.matcher(object(pdf, offsets, Integer.parseInt(root.group(1))));
        if (!tree.find()) {
            throw new IOException("Unable to load the document!");
        }
        List<int[]> pages = new ArrayList<>();
        addPages(pdf, offsets, Integer.parseInt(tree.group(1)), null, pages);
        return pages;
    }

    /** Adds the pages under a page tree node in order; a page's media box may be inherited. */
    private static void addPages(String pdf, Map<Integer, Integer> offsets, int node, String mediaBox, List<int[]> pages) {
        String dict = object(pdf, offsets, node);
        Matcher box = MEDIA_BOX.matcher(dict);
        if (box.find()) {
            mediaBox = box.group(1);
        }
        Matcher type = TYPE.matcher(dict);
        String name = type.find() ? type.group(1) : "";
        if (name.equals("Pages")) {
            Matcher kids = KIDS.matcher(dict);
            if (kids.find()) {
                Matcher kid = REF.matcher(kids.group(1));
                while (kid.find()) {
                    addPages(pdf, offsets, Integer.parseInt(kid.group(1)), mediaBox, pages);
                }
            }
        } else if (name.equals("Page")) {
            String[] corners = mediaBox.trim().split("\\s+");
            pages.add(new int[] {
                    (int) (Double.parseDouble(corners[2]) - Double.parseDouble(corners[0])),
                    (int) (Double.parseDouble(corners[3]) - Double.parseDouble(corners[1]))});
        }
    }

    /** The cross-reference table startxref points at: the offset of each object in use. */
    private static Map<Integer, Integer> xref(String pdf) throws IOException {
        int start = pdf.lastIndexOf("startxref");
        if (start < 0) {
            throw new IOException("Unable to load the document!");
        }
        int table = Integer.parseInt(pdf.substring(start + "startxref".length()).trim().split("\\s+")[0]);
        if (!pdf.startsWith("xref", table)) {
            throw new IOException("Unable to load the document!");
        }
        String[] words = pdf.substring(table + "xref".length(), pdf.indexOf("trailer", table)).trim().split("\\s+");
        Map<Integer, Integer> offsets = new HashMap<>();
        for (int i = 0; i < words.length; ) {
            int first = Integer.parseInt(words[i]);
            int count = Integer.parseInt(words[i + 1]);
            i += 2;
            for (int n = 0; n < count; n++, i += 3) {
                if (words[i + 2].equals("n")) {
                    offsets.put(first + n, Integer.parseInt(words[i]));
                }
            }
        }
        return offsets;
    }

    /** An object's text up to its stream data or its end. */
    private static String object(String pdf, Map<Integer, Integer> offsets, int number) {
        int start = offsets.get(number);
        int end = pdf.indexOf("endobj", start);
        int stream = pdf.indexOf("stream", start);
        return pdf.substring(start, stream >= 0 && stream < end ? stream : end);
    }
}
