/*
 * generate hands the work to a PdfTask through TaskExecutor, and the task calls write, which walks
 * the JSON depth first: writeObject turns each key into a line, writeLine draws it and starts a
 * new page through newPage when the current one is full. document, page and y hold the write in
 * progress and are shared by these methods, so one instance must run only one write at a time.
 */
package com.honeywell.his.ha.dc.core.pdf;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import com.getcapacitor.JSObject;
import com.honeywell.his.ha.dc.util.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Turns the calibration data a web page sends ("cmd_general_calibration_pdf") into a PDF file in
 * the app's files directory: one line per value, a bold line per section, as many A4 pages as the
 * data needs.
 */
public class PdfGenerator {
    /**
     * 595 by 842 points is A4 at 72 points per inch.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    private static final int MARGIN = 40;
    /**
     * With a 40-point margin and 16-point lines a page holds 47 lines: baselines run from y = 40
     * to 776, and the next at 792 would end at 808, past the limit of 802.
     */
    private static final int LINE_HEIGHT = 16;

    private final Context context;
    private PdfDocument document;
    private PdfDocument.Page page;
    private float y;

    public PdfGenerator(Context context) {
        this.context = context;
    }

    public void generate(JSObject data, PdfTask.Callback callback) {
        TaskExecutor.execute(new PdfTask(this, data, callback));
    }

    File write(JSONObject data) throws JSONException, IOException {
        File dir = new File(context.getFilesDir(), "pdf");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The millisecond timestamp keeps files apart unless two writes start in the same
        // millisecond.
        File file = new File(dir, "calibration_" + System.currentTimeMillis() + ".pdf");
        document = new PdfDocument();
        try {
            newPage();
            // A null payload writes one empty page instead of failing.
            writeObject(data == null ? new JSONObject() : data, 0);
            document.finishPage(page);
            FileOutputStream out = new FileOutputStream(file);
            try {
                document.writeTo(out);
            } finally {
                out.close();
            }
        } finally {
            // The document is closed even when drawing or saving throws, and the exception still
            // reaches PdfTask.
            document.close();
        }
        return file;
    }

    private void writeObject(JSONObject object, int depth) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                writeLine(key, depth, true);
                writeObject((JSONObject) value, depth + 1);
            } else if (value instanceof JSONArray) {
                writeLine(key, depth, true);
                JSONArray array = (JSONArray) value;
                // Array items get no heading of their own: objects continue at the next depth,
                // anything else becomes one indented line.
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject) {
                        writeObject(array.getJSONObject(i), depth + 1);
                    } else {
                        writeLine(array.getString(i), depth + 1, false);
                    }
                }
            } else {
                writeLine(key + ": " + value, depth, false);
            }
        }
    }

    private void writeLine(String text, int depth, boolean bold) {
        if (y + LINE_HEIGHT > PAGE_HEIGHT - MARGIN) {
            document.finishPage(page);
            newPage();
        }
        Paint paint = new Paint();
        paint.setTextSize(bold ? 12 : 10);
        paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Each depth indents 12 points, so depth 2 starts at x = 64; y is the text baseline.
        page.getCanvas().drawText(text, MARGIN + depth * 12, y, paint);
        y += LINE_HEIGHT;
    }

    private void newPage() {
        // getPages counts finished pages only, so the first page is number 1.
        int number = document.getPages().size() + 1;
        page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, number).create());
        y = MARGIN;
    }
}
