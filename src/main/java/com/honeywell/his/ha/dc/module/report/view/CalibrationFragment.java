/*
 * onCreateView passes the "json" argument to createReportView, which parses it and walks it depth
 * first with addObject; addObject adds a bold row per nested object or array key and a plain row
 * per value, addText makes each row, and toLabel turns camelCase keys into sentence-case labels.
 * The same builder serves BumpTestFragment.
 */
package com.honeywell.his.ha.dc.module.report.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.honeywell.his.ha.dc.framework.app.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The calibration tab of a report: shows the calibration certificate JSON that ReportDataActivity
 * hands over in the "json" argument, one titled block per section and one row per value.
 */
public class CalibrationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return createReportView(getActivity(), getArguments() == null ? null : getArguments().getString("json"));
    }

    /**
     * Builds the scrolling view of a report JSON; text that is no JSON object shows as it is.
     */
    static View createReportView(Context context, String json) {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 12 dp in pixels: at density 2.0 the padding is 24 px, and the cast drops any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        // A ScrollView takes a single child, so every row goes into the vertical LinearLayout.
        scrollView.addView(content);
        try {
            addObject(content, new JSONObject(json == null ? "{}" : json));
        } catch (JSONException e) {
            // Any JSONException, from parsing or from the walk, lands here; rows already added
            // stay and the raw text follows them. A JSON array such as "[1,2]" is not an object,
            // so it shows as raw text.
            addText(content, json, false);
        }
        return scrollView;
    }

    private static void addObject(LinearLayout content, JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                // Nested content is not indented; only the bold heading marks where a section
                // starts.
                addText(content, toLabel(key), true);
                addObject(content, (JSONObject) value);
            } else if (value instanceof JSONArray) {
                addText(content, toLabel(key), true);
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    if (array.get(i) instanceof JSONObject) {
                        addObject(content, array.getJSONObject(i));
                    } else {
                        addText(content, array.getString(i), false);
                    }
                }
            } else if ("title".equals(key) || "subTitle".equals(key) || "subtitle".equals(key)) {
                addText(content, String.valueOf(value), true);
            } else {
                addText(content, toLabel(key) + ": " + value, false);
            }
        }
    }

    private static void addText(LinearLayout content, String text, boolean bold) {
        TextView textView = new TextView(content.getContext());
        textView.setText(text);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        content.addView(textView);
    }

    /**
     * "calibrationPerformedOn" becomes "Calibration performed on".
     */
    private static String toLabel(String key) {
        // "co2Level" gets a space before the L and is lowercased to "co2 level"; a run of capitals
        // splits only before its first, so "gasPPM" becomes "gas ppm".
        String words = key.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase();
        // An empty key stays empty, since charAt(0) would throw on it.
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
