/*
 * doInBackground calls PdfGenerator.write off the main thread; onPostExecute then runs on the main
 * thread and picks the callback by whether a file came back.
 */
package com.honeywell.his.ha.dc.core.pdf;

import android.os.AsyncTask;

import com.getcapacitor.JSObject;

import java.io.File;

/**
 * Writes one calibration PDF off the main thread and answers the web page's request with the
 * file's path, or with the reason it could not be written.
 */
public class PdfTask extends AsyncTask<Object, Object, File> {

    public interface Callback {
        void onSuccess(JSObject obj);

        void onError(String msg);
    }

    private final PdfGenerator generator;
    private final JSObject data;
    private final Callback callback;
    /**
     * Set only when write threw; String.valueOf turns a missing message into the text "null".
     */
    private String error;

    public PdfTask(PdfGenerator generator, JSObject data, Callback callback) {
        this.generator = generator;
        this.data = data;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(Object... objects) {
        try {
            return generator.write(data);
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            callback.onError(error);
        } else {
            JSObject obj = new JSObject();
            // The page receives an object whose "path" is the absolute path of the new file.
            obj.put("path", file.getAbsolutePath());
            callback.onSuccess(obj);
        }
    }
}
