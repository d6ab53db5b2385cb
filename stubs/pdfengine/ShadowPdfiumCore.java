// Stand-in for the native PDF renderer behind the PDF viewer (com.github.mhiew android-pdf-viewer and
// its pdfium-android core): Robolectric, the app's host, cannot load libjniPdfium (the core's static
// block logs the failure and every native call would throw UnsatisfiedLinkError, so the viewer could
// only report a load error). Here a document is read in Java: its pages in /Kids order with their
// /MediaBox, and the page's image XObject when it is a JPEG (/DCTDecode) - the form the PDF engine
// stand-in (ShadowPdfDocument) writes, one image per page. A page is rendered by drawing that image
// (Robolectric's native graphics decode it) on the viewer's bitmap; a page without one renders white.
// No text, vector content, links or outline are read. Registered in src/test/resources/robolectric.properties.
package pdfengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = PdfiumCore.class, isInAndroidSdk = false)
public class ShadowPdfiumCore {
    /** One page: its size in points and its image (JPEG bytes) or null. */
    public static final class Page {
        public final float widthPt;
        public final float heightPt;
        public final byte[] jpeg;

        Page(float widthPt, float heightPt, byte[] jpeg) {
            this.widthPt = widthPt;
            this.heightPt = heightPt;
            this.jpeg = jpeg;
        }
    }

    private static final Map<Long, List<Page>> DOCUMENTS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+0\\s+obj\\b");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+0\\s+R");

    @RealObject
    private PdfiumCore real;

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // the descriptor stays open (as the native core keeps it): the stream is not closed, the
        // document's close releases the descriptor
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        in.getChannel().position(0);
        PdfDocument doc = open(in.readAllBytes(), password);
        ReflectionHelpers.setField(doc, "parcelFileDescriptor", fd);
        return doc;
    }

    @Implementation
    protected PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    @Implementation
    protected PdfDocument newDocument(byte[] data, String password) throws IOException {
        return open(data, password);
    }

    @Implementation
    protected PdfDocument newDocument(byte[] data) throws IOException {
        return open(data, null);
    }

    @Implementation
    protected int getPageCount(PdfDocument doc) {
        return pages(doc).size();
    }

    @Implementation
    protected long openPage(PdfDocument doc, int pageIndex) {
        // No native page is loaded. The pointer is the document handle times 100000 plus the index
        // (handle 2, page 5 gives 200005), where pdfium-android returns the address of a loaded
        // page.
        long pagePtr = handle(doc) * 100000L + pageIndex;
        pageMap(doc).put(pageIndex, pagePtr);
        return pagePtr;
    }

    @Implementation
    protected long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        long[] ptrs = new long[toIndex - fromIndex + 1];
        for (int i = fromIndex; i <= toIndex; i++) {
            ptrs[i - fromIndex] = openPage(doc, i);
        }
        return ptrs;
    }

    @Implementation
    protected int getPageWidthPoint(PdfDocument doc, int index) {
        // Answered from the parsed MediaBox even when the page was never opened; pdfium-android
        // reads the opened page and gives 0 for a page not opened first.
        return Math.round(page(doc, index).widthPt);
    }

    @Implementation
    protected int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(page(doc, index).heightPt);
    }

    @Implementation
    protected int getPageWidth(PdfDocument doc, int index) {
        return toPixels(page(doc, index).widthPt);
    }

    @Implementation
    protected int getPageHeight(PdfDocument doc, int index) {
        return toPixels(page(doc, index).heightPt);
    }

    @Implementation
    protected Size getPageSize(PdfDocument doc, int index) {
        Page page = page(doc, index);
        return new Size(toPixels(page.widthPt), toPixels(page.heightPt));
    }

    @Implementation
    protected void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                    int drawSizeX, int drawSizeY, boolean renderAnnot) {
        if (doc == null || !DOCUMENTS.containsKey(handle(doc))) {
            // the viewer let the document go (a new one loaded) while this render waited on its thread
            return;
        }
        Page page = page(doc, pageIndex);
        Canvas canvas = new Canvas(bitmap);
        Rect target = new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY);
        // renderAnnot has no effect here, unlike pdfium-android. An image that is missing or fails
        // to decode leaves the target rectangle white.
        Bitmap image = page.jpeg == null ? null : BitmapFactory.decodeByteArray(page.jpeg, 0, page.jpeg.length);
        if (image == null) {
            android.graphics.Paint white = new android.graphics.Paint();
            white.setColor(Color.WHITE);
            canvas.drawRect(target, white);
        } else {
            canvas.drawBitmap(image, null, target, null);
        }
    }

    @Implementation
    protected void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                    int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * Nothing reaches the surface in this stub, where pdfium-android renders the page into it.
     */
    @Implementation
    protected void renderPage(PdfDocument doc, android.view.Surface surface, int pageIndex, int startX, int startY,
                              int drawSizeX, int drawSizeY, boolean renderAnnot) {
        // the viewer draws through bitmaps only
    }

    @Implementation
    protected void closeDocument(PdfDocument doc) {
        DOCUMENTS.remove(handle(doc));
        pageMap(doc).clear();
        ParcelFileDescriptor fd = ReflectionHelpers.getField(doc, "parcelFileDescriptor");
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException | RuntimeException ignored) {
                // already closed; or, on the JVM host, the descriptor's field is not open to
                // Robolectric's close interceptor (java.io is not opened to it)
            }
            ReflectionHelpers.setField(doc, "parcelFileDescriptor", null);
        }
    }

    @Implementation
    protected PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        // Every field of the Meta stays as its constructor leaves it, where pdfium-android fills
        // title, author and the other entries from the document.
        return new PdfDocument.Meta();
    }

    @Implementation
    protected List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    @Implementation
    protected List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    @Implementation
    protected Point mapPageCoordsToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                          int sizeY, int rotate, double pageX, double pageY) {
        Page page = page(doc, pageIndex);
        // rotate is not applied, unlike pdfium-android. Page y runs upward, so it is flipped: for
        // a 792-point page drawn 1584 px tall at startY 0, pageY 792 gives y 0 and pageY 0 gives
        // 1584.
        int x = startX + (int) Math.round(pageX * sizeX / page.widthPt);
        int y = startY + (int) Math.round((page.heightPt - pageY) * sizeY / page.heightPt);
        return new Point(x, y);
    }

    @Implementation
    protected RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                    int rotate, RectF coords) {
        Point lt = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.left, coords.top);
        Point rb = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotate, coords.right, coords.bottom);
        return new RectF(lt.x, lt.y, rb.x, rb.y);
    }

    private int toPixels(float points) {
        int dpi = ReflectionHelpers.getField(real, "mCurrentDpi");
        return Math.round(points * dpi / 72f);
    }

    private static PdfDocument open(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // Any /Encrypt in the bytes refuses the file even with the right password, where
        // pdfium-android opens an encrypted document whose password fits.
        if (text.contains("/Encrypt")) {
            throw new PdfPasswordException("password required or incorrect password");
        }
        List<Page> pages = parse(data, text);
        if (pages.isEmpty()) {
            throw new IOException("file not in PDF format or corrupted");
        }
        PdfDocument doc = ReflectionHelpers.callConstructor(PdfDocument.class);
        long handle = HANDLES.getAndIncrement();
        ReflectionHelpers.setField(doc, "mNativeDocPtr", handle);
        DOCUMENTS.put(handle, Collections.unmodifiableList(pages));
        return doc;
    }

    /** Pages in /Kids order of the root page tree, or in file order when there is no tree. */
    static List<Page> parse(byte[] data, String text) {
        Map<Integer, int[]> objects = new ConcurrentHashMap<>();
        // Objects are found by scanning for "N 0 obj", not through the cross-reference data that
        // pdfium reads: only generation 0 counts, and objects packed inside object streams are
        // never seen, so pages stored there are not found.
        Matcher m = OBJECT.matcher(text);
        List<int[]> starts = new ArrayList<>();
        while (m.find()) {
            starts.add(new int[]{Integer.parseInt(m.group(1)), m.end()});
        }
        for (int i = 0; i < starts.size(); i++) {
            int start = starts.get(i)[1];
            int end = text.indexOf("endobj", start);
            if (end < 0) {
                end = i + 1 < starts.size() ? starts.get(i + 1)[1] : text.length();
            }
            objects.put(starts.get(i)[0], new int[]{start, end});
        }
        List<Integer> order = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : objects.entrySet()) {
            String body = body(text, e.getValue());
            if (body.matches("(?s).*/Type\\s*/Pages\\b.*") && !body.matches("(?s).*/Parent\\s.*")) {
                collectKids(text, objects, e.getKey(), order, 0);
            }
        }
        if (order.isEmpty()) {
            List<int[]> sorted = new ArrayList<>();
            for (Map.Entry<Integer, int[]> e : objects.entrySet()) {
                if (isPage(body(text, e.getValue()))) {
                    sorted.add(new int[]{e.getValue()[0], e.getKey()});
                }
            }
            sorted.sort((a, b) -> Integer.compare(a[0], b[0]));
            for (int[] s : sorted) {
                order.add(s[1]);
            }
        }
        List<Page> pages = new ArrayList<>();
        for (int id : order) {
            pages.add(page(data, text, objects, body(text, objects.get(id))));
        }
        return pages;
    }

    private static void collectKids(String text, Map<Integer, int[]> objects, int id, List<Integer> out, int depth) {
        int[] span = objects.get(id);
        if (span == null || depth > 32) {
            return;
        }
        String body = body(text, span);
        if (isPage(body)) {
            out.add(id);
            return;
        }
        int kids = body.indexOf("/Kids");
        if (kids < 0) {
            return;
        }
        int open = body.indexOf('[', kids);
        int close = body.indexOf(']', open);
        if (open < 0 || close < 0) {
            return;
        }
        Matcher ref = REF.matcher(body.substring(open + 1, close));
        while (ref.find()) {
            collectKids(text, objects, Integer.parseInt(ref.group(1)), out, depth + 1);
        }
    }

    private static boolean isPage(String body) {
        return body.matches("(?s).*/Type\\s*/Page\\b(?!s).*");
    }

    private static Page page(byte[] data, String text, Map<Integer, int[]> objects, String body) {
        // A MediaBox inherited from the page tree is not looked up: a page without its own gets
        // 612 x 792, where the PDF format lets a page inherit the box from its parent.
        float w = 612;
        float h = 792;
        Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]").matcher(body);
        if (box.find()) {
            w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
            h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
        }
        byte[] jpeg = null;
        int xobject = body.indexOf("/XObject");
        if (xobject >= 0) {
            Matcher ref = REF.matcher(body.substring(xobject));
            while (jpeg == null && ref.find()) {
                jpeg = jpegStream(data, text, objects.get(Integer.parseInt(ref.group(1))));
            }
        }
        return new Page(w, h, jpeg);
    }

    private static byte[] jpegStream(byte[] data, String text, int[] span) {
        if (span == null) {
            return null;
        }
        String body = body(text, span);
        if (!body.contains("/DCTDecode")) {
            return null;
        }
        int stream = text.indexOf("stream", span[0]);
        if (stream < 0 || stream > span[1]) {
            return null;
        }
        int start = stream + "stream".length();
        if (text.charAt(start) == '\r') {
            start++;
        }
        if (text.charAt(start) == '\n') {
            start++;
        }
        Matcher len = Pattern.compile("/Length\\s+(\\d+)(?!\\s+0\\s+R)").matcher(text.substring(span[0], stream));
        int end = len.find() ? start + Integer.parseInt(len.group(1)) : text.indexOf("endstream", start);
        if (end <= start || end > data.length) {
            return null;
        }
        byte[] out = new byte[end - start];
        System.arraycopy(data, start, out, 0, out.length);
        return out;
    }

    private static String body(String text, int[] span) {
        int stream = text.indexOf("stream", span[0]);
        int end = stream >= 0 && stream < span[1] ? stream : span[1];
        return text.substring(span[0], end);
    }

    private static List<Page> pages(PdfDocument doc) {
        List<Page> pages = DOCUMENTS.get(handle(doc));
        if (pages == null) {
            throw new IllegalStateException("document is closed");
        }
        return pages;
    }

    private static Page page(PdfDocument doc, int index) {
        return pages(doc).get(index);
    }

    private static long handle(PdfDocument doc) {
        return ReflectionHelpers.getField(doc, "mNativeDocPtr");
    }

    private static Map<Integer, Long> pageMap(PdfDocument doc) {
        return ReflectionHelpers.getField(doc, "mNativePagesPtr");
    }
}
