package com.honeywell.his.ha.dc.core.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.getcapacitor.JSObject;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The calibration PDF a web page asks for (PdfGenerator), read back through the PDF viewer's core
 * (PdfiumCore, the pdfium stand-in under Robolectric): A4 pages, as many as the lines need, with
 * the text drawn on them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PdfGeneratorTest {

    @Test
    public void writesA4PagesThatTheViewerOpensAndRenders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSObject data = new JSObject();
        data.put("Instrument", new JSObject().put("Model", "RigRat").put("Serial", "LAM0001"));
        JSONArray sensors = new JSONArray();
        for (int i = 0; i < 30; i++) {
            sensors.put(new JSObject().put("Gas", "CO " + i).put("Span", "50 ppm").put("Result", "Pass"));
        }
        data.put("Sensors", sensors);

        final String[] answer = new String[1];
        new PdfGenerator(app).generate(data, new PdfTask.Callback() {
            @Override public void onSuccess(JSObject obj) { answer[0] = obj.getString("path"); }
            @Override public void onError(String msg) { answer[0] = "error: " + msg; }
        });
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(answer[0]);
        File file = new File(answer[0]);
        assertTrue(answer[0], file.isFile());
        assertEquals(new File(app.getFilesDir(), "pdf"), file.getParentFile());

        PdfiumCore core = new PdfiumCore(app);
        PdfDocument doc = core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        // 3 + 1 + 30 * 3 lines at 16 points, 47 to an A4 page between its 40-point margins: two pages
        assertEquals(2, core.getPageCount(doc));
        assertEquals(595, core.getPageWidthPoint(doc, 0));
        assertEquals(842, core.getPageHeightPoint(doc, 0));
        Size size = core.getPageSize(doc, 0);
        assertTrue(size.getWidth() > 0 && size.getHeight() > size.getWidth());

        Bitmap page = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        core.openPage(doc, 0);
        core.renderPageBitmap(doc, page, 0, 0, 0, 595, 842);
        int dark = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 595; x++) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    dark++;
                }
            }
        }
        assertTrue("text drawn on the first page", dark > 50);
        core.closeDocument(doc);
    }
}
