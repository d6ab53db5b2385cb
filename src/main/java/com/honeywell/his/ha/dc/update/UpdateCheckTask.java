/*
 * Fetches a web page off the UI thread, scrapes a version string from it and reports to
 * UpdateController. AsyncTask runs onPreExecute and onPostExecute on the main thread around
 * doInBackground on a worker thread. Unless the task is cancelled, controller.startUpdate is
 * therefore followed by exactly one of checkVersion, with the scraped text, or resetUpdate, when
 * no version came back for any reason.
 */
package com.honeywell.his.ha.dc.update;

import android.content.Context;
import android.os.AsyncTask;

import com.honeywell.his.ha.dc.data.store.AppPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version of this app that its store listing offers and hands it to the controller
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, String> {

    /**
     * Skips whitespace after the marker, then captures the first run of characters that are
     * neither '<' nor whitespace: the text itemprop="softwareVersion"> 2.1.0 </div> gives 2.1.0.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)");

    private UpdateState state;
    private UpdateController controller;
    /**
     * Supplies the preferences and the package name used to build the page address.
     */
    private Context context;

    public UpdateCheckTask(UpdateState state, UpdateController controller, Context context) {
        this.state = state;
        this.controller = controller;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        controller.startUpdate();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // the store listing, unless the "update_listing_url" setting names another
            URL url = new URL(AppPreferences.getInstance(context).getPrefs().getString("update_listing_url",
                    "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Five-second limits on connecting and on each read make a stalled network end in the
            // catch rather than keeping the worker thread busy.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // getInputStream throws for HTTP error statuses, which also lands in the catch and so
            // gives null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                // The page is scanned one line at a time, so the marker and the version must share
                // a line to match; the first matching line wins.
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = VERSION_PATTERN.matcher(line);
                    if (matcher.find()) {
                        // The finally block still closes the reader and disconnects before this
                        // value is returned.
                        return matcher.group(1);
                    }
                }
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            // no listing reachable: no version to compare
        }
        // Reached both when no line matched and after any exception, including a malformed URL
        // read from the setting.
        return null;
    }

    @Override
    protected void onPostExecute(String version) {
        if (version != null) {
            controller.checkVersion(version);
        } else {
            controller.resetUpdate();
        }
    }
}
