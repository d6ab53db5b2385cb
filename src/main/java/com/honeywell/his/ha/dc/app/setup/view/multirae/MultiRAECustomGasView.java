/*
 * Builds an editable, paged form for custom gas definitions: one page of 13 text fields per gas,
 * filled from GasInfo objects and written back one field at a time. The constructor stores the
 * GasDataListener first. It then sets the titles and pager height from getGasNames, and then loads
 * getGases into gasList. createPage lays out the tagged fields, and bindPage fills them from a
 * GasInfo and attaches a GasFieldWatcher to each one. After that, every edit goes through the
 * watcher to the matching apply method. Each apply method validates the text, sets or clears an
 * error on the field, and passes accepted values to the listener by gas index.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.BlackBorderEditText;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CustomeGasBaseView;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.c.p.model.GasInfo;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GasInfo is the page item type that createPage and bindPage receive; the Refreshable refresh
 * reloads the gas list from the listener.
 */
public class MultiRAECustomGasView extends CustomeGasBaseView<GasInfo> implements Refreshable {

    /**
     * Gases currently shown. refresh empties and refills it from the listener, so it stays empty
     * when there is no listener.
     */
    private List<GasInfo> gasList = new ArrayList<>();
    /**
     * Source of the gas names and gases, and receiver of each validated value. It may be null;
     * then nothing is loaded and edits only set or clear error marks on the fields.
     */
    private GasDataListener listener;

    /**
     * The listener is assigned before setupContent and initRows because both read it. The titles
     * and pager height are set before the gas list is loaded.
     */
    public MultiRAECustomGasView(Context context, GasDataListener gasListener, int color, boolean enabled) {
        super(context, color, false, enabled);

        this.listener = gasListener;
        setupContent();

        initRows();

        // Blank spacer, rowHeight tall, added after the content the constructor built.
        View spacer = new TextView(context);
        addView(spacer, LayoutParams.MATCH_PARENT, rowHeight);
    }

    /**
     * Accepts a decimal of at least 0.01. "0.5" is sent to setCf106 and clears the error, while
     * "0.005" and "-1" show the error. "abc" reaches the NumberFormatException branch and shows
     * the same message. "Infinity" parses but exceeds Float.MAX_VALUE, and "NaN" fails both
     * comparisons, so both are rejected.
     */
    private void applyCf106(final EditText view, final int gasIndex) {
        final float CF106Min = 0.01f;
        final float CF106Max = Float.MAX_VALUE;

        String strCF106 = view.getText().toString();
        if (StringUtil.isEmpty(strCF106)) {
            view.setError(getContext().getString(R.string.cf98_value_error));
            return;
        }

        try {
            // Float.valueOf trims surrounding whitespace and accepts exponent forms, so " 1.2 " is
            // read as 1.2 and "1e2" as 100.
            float cf106Val = Float.valueOf(strCF106);
            if (cf106Val >= CF106Min && cf106Val <= CF106Max) {
                if (listener != null) {
                    listener.setCf106(gasIndex, cf106Val);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.cf98_value_error));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.cf98_value_error));
        }
    }

    /**
     * Same rules as the CF 106 check, with setCf117 as the target. Empty text returns early with
     * the error, so the listener is not called for an empty field.
     */
    private void applyCf117(final EditText view, final int gasIndex) {
        final float CF117Min = 0.01f;
        final float CF117Max = Float.MAX_VALUE;

        String strCF117 = view.getText().toString();
        if (StringUtil.isEmpty(strCF117)) {
            view.setError(getContext().getString(R.string.cf98_value_error));
            return;
        }

        try {
            float cf117Val = Float.valueOf(strCF117);
            if (cf117Val >= CF117Min && cf117Val <= CF117Max) {
                if (listener != null) {
                    listener.setCf117(gasIndex, cf117Val);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.cf98_value_error));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.cf98_value_error));
        }
    }

    /**
     * The 0.01 lower bound is inclusive: "0.01" is accepted and "0.0099" is not. "1e3" also parses
     * and is sent as 1000.
     */
    private void applyCf98(final EditText view, final int gasIndex) {
        final float CF98Min = 0.01f;
        final float CF98Max = Float.MAX_VALUE;

        String strCF98 = view.getText().toString();
        if (StringUtil.isEmpty(strCF98)) {
            view.setError(getContext().getString(R.string.cf98_value_error));
            return;
        }

        try {
            float cf98Val = Float.valueOf(strCF98);
            if (cf98Val >= CF98Min && cf98Val <= CF98Max) {
                if (listener != null) {
                    listener.setCf98(gasIndex, cf98Val);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.cf98_value_error));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.cf98_value_error));
        }
    }

    /**
     * Unlike the CF 98, 106 and 117 checks, the lower bound here is 0. So "0" and "0.00" are
     * accepted and sent to setCfLel, while "-0.1" is rejected with the cflel_value_error message.
     */
    private void applyCfLel(final EditText view, final int gasIndex) {
        final float CFLELMin = 0.00f;
        final float CFLELMax = Float.MAX_VALUE;

        String strCFLEL = view.getText().toString();
        if (StringUtil.isEmpty(strCFLEL)) {
            view.setError(getContext().getString(R.string.cflel_value_error));
            return;
        }

        try {
            float cfLEL = Float.valueOf(strCFLEL);
            if (cfLEL >= CFLELMin && cfLEL <= CFLELMax) {
                if (listener != null) {
                    listener.setCfLel(gasIndex, cfLEL);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.cflel_value_error));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.cflel_value_error));
        }
    }

    /**
     * Accepts 1 to 15 characters, each of which must encode to a single byte in the platform
     * default charset. Comparing the byte count with the char count rejects any multi-byte
     * character. Under UTF-8, "CH4" passes (3 bytes, 3 chars) but "CH₄" fails (5 bytes, 3 chars).
     */
    private void applyFormula(final EditText view, final int gasIndex) {
        String strFormula = view.getText().toString();
        byte[] bytesUtf8 = strFormula.getBytes();

        if (StringUtil.isEmpty(strFormula) || bytesUtf8.length > strFormula.length() || strFormula.length() > 15) {
            view.setError(getContext().getString(R.string.formula_error));
        } else {
            if (listener != null) {
                listener.setFormula(gasIndex, strFormula);
            }
            view.setError(null);
        }
    }

    /**
     * Same single-byte rule as the formula check, with a 47-character limit: a 47-character name
     * is sent to setGasName, and a 48-character one shows gas_name_error.
     */
    private void applyGasName(final EditText view, final int gasIndex) {
        String strGasName = view.getText().toString();
        byte[] bytesUtf8 = strGasName.getBytes();

        if (StringUtil.isEmpty(strGasName) || bytesUtf8.length > strGasName.length() || strGasName.length() > 47) {
            view.setError(getContext().getString(R.string.gas_name_error));
        } else {
            if (listener != null) {
                listener.setGasName(gasIndex, strGasName);
            }
            view.setError(null);
        }
    }

    /**
     * Same single-byte rule and 15-character limit as the formula check. Accepted text goes to
     * setGasNumber unchanged, as a String.
     */
    private void applyGasNumber(final EditText view, final int gasIndex) {
        String strGasNumber = view.getText().toString();
        byte[] bytesUtf8 = strGasNumber.getBytes();

        if (StringUtil.isEmpty(strGasNumber) || bytesUtf8.length > strGasNumber.length() || strGasNumber.length() > 15) {
            view.setError(getContext().getString(R.string.gas_number_error));
        } else {
            if (listener != null) {
                listener.setGasNumber(gasIndex, strGasNumber);
            }
            view.setError(null);
        }
    }

    /**
     * Parses a whole number with Integer.valueOf. "50" is sent to setHighAlarm, while "50.5", "-1"
     * and "3000000000" (beyond int range, so a NumberFormatException) show the error. A parsed int
     * can never exceed Integer.MAX_VALUE, so only the zero lower bound rejects parsed values.
     */
    private void applyHighAlarm(final EditText view, final int gasIndex) {
        final int HighAlarmMin = 0;
        final int HighAlarmMax = Integer.MAX_VALUE;

        String highStr = view.getText().toString();
        // Resolved before the empty check because every failure branch formats alarm_error with
        // this localized name.
        String strHighAlarm = getContext().getString(R.string.high_alarm);
        if (StringUtil.isEmpty(highStr)) {
            view.setError(getContext().getString(R.string.alarm_error, strHighAlarm));
            return;

        }
        try {
            int highAlarmVal = Integer.valueOf(highStr);
            if (highAlarmVal >= HighAlarmMin && highAlarmVal <= HighAlarmMax) {
                if (listener != null) {
                    listener.setHighAlarm(gasIndex, highAlarmVal);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.alarm_error, strHighAlarm));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.alarm_error, strHighAlarm));
        }
    }

    /**
     * Same rules as the high alarm check, with the low alarm name in the message and setLowAlarm
     * as the target. Nothing here compares the value with the high alarm field.
     */
    private void applyLowAlarm(final EditText view, final int gasIndex) {
        final int LowAlarmMin = 0;
        final int LowAlarmMax = Integer.MAX_VALUE;

        String lowStr = view.getText().toString();
        String strLowAlarm = getContext().getString(R.string.low_alarm);
        if (StringUtil.isEmpty(lowStr)) {
            view.setError(getContext().getString(R.string.alarm_error, strLowAlarm));
            return;

        }
        try {
            int lowAlarmVal = Integer.valueOf(lowStr);
            if (lowAlarmVal >= LowAlarmMin && lowAlarmVal <= LowAlarmMax) {
                if (listener != null) {
                    listener.setLowAlarm(gasIndex, lowAlarmVal);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.alarm_error, strLowAlarm));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.alarm_error, strLowAlarm));
        }
    }

    /**
     * Accepts a decimal of at least 0.01. bindPage shows MW with three decimals, such as "28.013",
     * and an edit to "0" is rejected with mw_value_error.
     */
    private void applyMw(final EditText view, final int gasIndex) {
        final float mw_Min = 0.01f;
        final float mw_Max = Float.MAX_VALUE;

        String strMw = view.getText().toString();
        if (StringUtil.isEmpty(strMw)) {
            view.setError(getContext().getString(R.string.mw_value_error));
            return;
        }

        try {
            float mwVal = Float.valueOf(strMw);
            if (mwVal >= mw_Min && mwVal <= mw_Max) {
                if (listener != null) {
                    listener.setMw(gasIndex, mwVal);
                }
                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.mw_value_error));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.mw_value_error));
        }
    }

    /**
     * Same integer rules as the other alarm checks. Integer.valueOf also accepts a leading plus
     * sign, so "+7" is sent to setStelAlarm as 7.
     */
    private void applyStelAlarm(final EditText view, final int gasIndex) {
        final int STELAlarmMin = 0;
        final int STELAlarmMax = Integer.MAX_VALUE;

        String stelStr = view.getText().toString();
        String strStelAlarm = getContext().getString(R.string.stel_alarm);
        if (StringUtil.isEmpty(stelStr)) {
            view.setError(getContext().getString(R.string.alarm_error, strStelAlarm));
            return;
        }

        try {
            int stelAlarmVal = Integer.valueOf(stelStr);
            if (stelAlarmVal >= STELAlarmMin && stelAlarmVal <= STELAlarmMax) {
                if (listener != null) {
                    listener.setStelAlarm(gasIndex, stelAlarmVal);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.alarm_error, strStelAlarm));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.alarm_error, strStelAlarm));
        }
    }

    /**
     * Same integer rules, sending to setSpan. Leading zeros parse normally, so "007" is sent as 7.
     */
    private void applySpan(final EditText view, final int gasIndex) {
        final int SpanAlarmMin = 0;
        final int SpanAlarmMax = Integer.MAX_VALUE;

        String spanStr = view.getText().toString();
        String strSpanAlarm = getContext().getString(R.string.span_alarm);
        if (StringUtil.isEmpty(spanStr)) {
            view.setError(getContext().getString(R.string.alarm_error, strSpanAlarm));
            return;
        }

        try {
            int spanAlarmVal = Integer.valueOf(spanStr);
            if (spanAlarmVal >= SpanAlarmMin && spanAlarmVal <= SpanAlarmMax) {
                if (listener != null) {
                    listener.setSpan(gasIndex, spanAlarmVal);
                }

                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.alarm_error, strSpanAlarm));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.alarm_error, strSpanAlarm));
        }
    }

    /**
     * Empty text returns before parsing. Otherwise the rules match the other alarm checks, and
     * accepted values go to setTwaAlarm.
     */
    private void applyTwaAlarm(final EditText view, final int gasIndex) {
        final int TWAAlarmMin = 0;
        final int TWAAlarmMax = Integer.MAX_VALUE;

        String twaStr = view.getText().toString();
        String strTwaAlarm = getContext().getString(R.string.twa_alarm);
        if (StringUtil.isEmpty(twaStr)) {
            view.setError(getContext().getString(R.string.alarm_error, strTwaAlarm));
            return;
        }

        try {
            int twaAlarmVal = Integer.valueOf(twaStr);
            if (twaAlarmVal >= TWAAlarmMin && twaAlarmVal <= TWAAlarmMax) {
                if (listener != null) {
                    listener.setTwaAlarm(gasIndex, twaAlarmVal);
                }
                view.setError(null);
            } else {
                view.setError(getContext().getString(R.string.alarm_error, strTwaAlarm));
            }
        } catch (NumberFormatException e) {
            view.setError(getContext().getString(R.string.alarm_error, strTwaAlarm));
        }
    }

    /**
     * Sets only the titles, the subtitle and the pager height. The gas data itself is loaded
     * afterwards by initRows.
     */
    private void setupContent() {
        refreshGases();
    }

    /**
     * Refresh the UI and data of editText
     */
    private void initRows() {
        refresh();
    }

    /**
     * Sets the titles from getGasNames and sizes the pager to rowHeight per name, so 4 names
     * give 4 × rowHeight. Without a listener nothing is set.
     */
    private void refreshGases() {
        if (listener != null) {
            List<String> gasNameList = listener.getGasNames();
            setTitles(gasNameList);
            setSubTitleText(context.getString(R.string.gas_number_sub));
            // getGasNames must return a non-null list, since size() is called on it directly.
            pager.getLayoutParams().height = rowHeight * gasNameList.size();
        }
    }

    /**
     * create page layout
     *
     * @param gasInfo gas shown on the page
     * @return layout
     */
    @Override
    protected LinearLayout createPage(GasInfo gasInfo) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        // Field height plus the verticalInset margins above and below adds up to exactly rowHeight
        // per field. This one params object is passed to all 13 fields.
        LinearLayout.LayoutParams valueLayoutParams = new LinearLayout.LayoutParams((int) (layoutWidth * 0.8), rowHeight - verticalInset * 2);
        valueLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        valueLayoutParams.setMargins(0, verticalInset, 0, verticalInset);

        // Tags are the lookup keys. bindPage finds each field with findViewWithTag and
        // GasFieldWatcher dispatches on the same tag, so a field's tag string must match in all
        // three places.
        BlackBorderEditText gasDisplayName = new BlackBorderEditText(context);
        gasDisplayName.setTag(context.getString(R.string.gas_display_name));
        content.addView(gasDisplayName, valueLayoutParams);

        BlackBorderEditText chemicalFormula = new BlackBorderEditText(context);
        chemicalFormula.setTag(context.getString(R.string.chemical_formula));
        content.addView(chemicalFormula, valueLayoutParams);

        BlackBorderEditText gasNumber = new BlackBorderEditText(context);
        gasNumber.setTag(context.getString(R.string.gas_number));
        content.addView(gasNumber, valueLayoutParams);

        BlackBorderEditText mwEditText = new BlackBorderEditText(context);
        mwEditText.setTag(context.getString(R.string.gas_mw));
        content.addView(mwEditText, valueLayoutParams);

        BlackBorderEditText cf98EditText = new BlackBorderEditText(context);
        cf98EditText.setTag(context.getString(R.string.cf98));
        content.addView(cf98EditText, valueLayoutParams);

        BlackBorderEditText cf106EditText = new BlackBorderEditText(context);
        cf106EditText.setTag(context.getString(R.string.cf106));
        content.addView(cf106EditText, valueLayoutParams);

        BlackBorderEditText cf117EditText = new BlackBorderEditText(context);
        cf117EditText.setTag(context.getString(R.string.cf117));
        content.addView(cf117EditText, valueLayoutParams);

        BlackBorderEditText cfLelEditText = new BlackBorderEditText(context);
        cfLelEditText.setTag(context.getString(R.string.cfLel));
        content.addView(cfLelEditText, valueLayoutParams);

        // Only the five alarm fields are limited to TYPE_CLASS_NUMBER here; the text and decimal
        // fields are given no input type in this method.
        BlackBorderEditText highAlarmEditText = new BlackBorderEditText(context);
        highAlarmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        highAlarmEditText.setTag(context.getString(R.string.high_alarm));
        content.addView(highAlarmEditText, valueLayoutParams);

        BlackBorderEditText lowAlarmEditText = new BlackBorderEditText(context);
        lowAlarmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        lowAlarmEditText.setTag(context.getString(R.string.low_alarm));
        content.addView(lowAlarmEditText, valueLayoutParams);

        BlackBorderEditText twaAlarmEditText = new BlackBorderEditText(context);
        twaAlarmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        twaAlarmEditText.setTag(context.getString(R.string.twa_alarm));
        content.addView(twaAlarmEditText, valueLayoutParams);

        BlackBorderEditText stelAlarmEditText = new BlackBorderEditText(context);
        stelAlarmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        stelAlarmEditText.setTag(context.getString(R.string.stel_alarm));
        content.addView(stelAlarmEditText, valueLayoutParams);

        BlackBorderEditText spanAlarmEditText = new BlackBorderEditText(context);
        spanAlarmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        spanAlarmEditText.setTag(context.getString(R.string.span_alarm));
        content.addView(spanAlarmEditText, valueLayoutParams);

        return content;
    }

    @Override
    public void refresh() {
        // Cleared first so that each refresh replaces the list instead of appending to it.
        gasList.clear();
        if (listener != null) {
            gasList.addAll(listener.getGases());
        }

        // Called even when the list is empty, so without a listener an empty list is passed on.
        setRealDateReading(gasList);
    }

    /**
     * Bind data to editText
     */
    @Override
    public void bindPage(LinearLayout content, GasInfo gasInfo, int gasIndex) {
        // The cast and the setText call assume the page was built by createPage. A page lacking
        // this tag gives null from findViewWithTag, and setText then throws.
        BlackBorderEditText gasDisplayNameView = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.gas_display_name));

        gasDisplayNameView.setText(gasInfo.getGasName());
        // The watcher is attached after setText, so filling the field does not run validation or
        // write back to the listener. It carries gasInfo.getGasIndex(), not the gasIndex argument.
        gasDisplayNameView.addTextChangedListener(new GasFieldWatcher(gasDisplayNameView, gasInfo.getGasIndex()));

        BlackBorderEditText chemicalFormulaView = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.chemical_formula));
        chemicalFormulaView.setText(gasInfo.getFomula());
        chemicalFormulaView.addTextChangedListener(new GasFieldWatcher(chemicalFormulaView, gasInfo.getGasIndex()));

        BlackBorderEditText gasNumberView = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.gas_number));
        gasNumberView.setText(gasInfo.getGasNumber());
        gasNumberView.addTextChangedListener(new GasFieldWatcher(gasNumberView, gasInfo.getGasIndex()));

        BlackBorderEditText mwView = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.gas_mw));
        // Locale.ENGLISH keeps '.' as the decimal separator, which Float.valueOf in applyMw can
        // parse back; a stored 28.0134 shows as "28.013".
        mwView.setText(String.format(Locale.ENGLISH, "%.03f", gasInfo.getMW()));
        mwView.addTextChangedListener(new GasFieldWatcher(mwView, gasInfo.getGasIndex()));

        BlackBorderEditText CF98View = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.cf98));
        // CF values show two decimals, so 1.5 appears as "1.50". Because the watcher is added
        // afterwards, this shown text is not sent to the listener until the user edits it.
        CF98View.setText(String.format(Locale.ENGLISH, "%.02f", gasInfo.getCF98()));
        CF98View.addTextChangedListener(new GasFieldWatcher(CF98View, gasInfo.getGasIndex()));

        BlackBorderEditText CF106View = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.cf106));
        CF106View.setText(String.format(Locale.ENGLISH, "%.02f", gasInfo.getCF106()));
        CF106View.addTextChangedListener(new GasFieldWatcher(CF106View, gasInfo.getGasIndex()));

        BlackBorderEditText CF117View = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.cf117));
        CF117View.setText(String.format(Locale.ENGLISH, "%.02f", gasInfo.getCF117()));
        CF117View.addTextChangedListener(new GasFieldWatcher(CF117View, gasInfo.getGasIndex()));

        BlackBorderEditText CFLELView = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.cfLel));
        CFLELView.setText(String.format(Locale.ENGLISH, "%.02f", gasInfo.getCFLEL()));
        CFLELView.addTextChangedListener(new GasFieldWatcher(CFLELView, gasInfo.getGasIndex()));

        BlackBorderEditText highInput = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.high_alarm));
        // Alarm ints are shown with String.valueOf, so a stored 35 appears as "35" and parses back
        // through Integer.valueOf unchanged.
        highInput.setText(String.valueOf(gasInfo.getHighAlarm()));
        highInput.addTextChangedListener(new GasFieldWatcher(highInput, gasInfo.getGasIndex()));

        BlackBorderEditText lowInput = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.low_alarm));
        lowInput.setText(String.valueOf(gasInfo.getLowAlarm()));
        lowInput.addTextChangedListener(new GasFieldWatcher(lowInput, gasInfo.getGasIndex()));

        BlackBorderEditText twaInput = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.twa_alarm));
        twaInput.setText(String.valueOf(gasInfo.getTWAAlarm()));
        twaInput.addTextChangedListener(new GasFieldWatcher(twaInput, gasInfo.getGasIndex()));

        BlackBorderEditText stelInput = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.stel_alarm));
        stelInput.setText(String.valueOf(gasInfo.getSTELAlarm()));
        stelInput.addTextChangedListener(new GasFieldWatcher(stelInput, gasInfo.getGasIndex()));

        BlackBorderEditText spanInput = (BlackBorderEditText) content.findViewWithTag(context.getString(R.string.span_alarm));
        spanInput.setText(String.valueOf(gasInfo.getSpan()));
        spanInput.addTextChangedListener(new GasFieldWatcher(spanInput, gasInfo.getGasIndex()));
    }

    @Override
    public void onPageShown(LinearLayout content) {
        onCheckChanged(content, checkable);
    }


    /**
     * getGasNames gives the titles and the pager height, and getGases supplies the pages. Each
     * setter is called only with a value that passed its field's check, keyed by the gas index
     * that the watcher carries.
     */
    public interface GasDataListener {
        List<String> getGasNames();

        List<? extends GasInfo> getGases();

        void setCfLel(int gasIndex, float cfLel);

        void setCf98(int gasIndex, float cf98);

        void setCf106(int gasIndex, float cf106);

        void setCf117(int gasIndex, float cf117);

        void setHighAlarm(int gasIndex, int highAlarm);

        void setLowAlarm(int gasIndex, int lowAlarm);

        void setTwaAlarm(int gasIndex, int twaAlarm);

        void setStelAlarm(int gasIndex, int stelAlarm);

        void setSpan(int gasIndex, int span);

        void setGasName(int gasIndex, String gasName);

        void setFormula(int gasIndex, String formula);

        void setGasNumber(int gasIndex, String gasNumber);

        void setMw(int gasIndex, float mw);
    }

    /**
     * One watcher per field, created in bindPage with that field and the gas index taken from the
     * page's GasInfo.
     */
    public class GasFieldWatcher implements TextWatcher {
        private EditText field;
        private int gasIndex;

        public GasFieldWatcher(EditText field, int index) {
            this.field = field;
            this.gasIndex = index;
        }

        /**
         * Validates the edited field, chosen by its tag, and passes valid values to the listener.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // The tag was set as a String in createPage and is compared with freshly resolved
            // resource strings to pick the apply method. A tag that matches none of them does
            // nothing.
            String tag = (String) field.getTag();

            if (tag.equals(context.getString(R.string.gas_display_name))) {
                applyGasName(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.chemical_formula))) {
                applyFormula(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.gas_number))) {
                applyGasNumber(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.gas_mw))) {
                applyMw(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.cf98))) {
                applyCf98(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.cf106))) {
                applyCf106(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.cf117))) {
                applyCf117(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.cfLel))) {
                applyCfLel(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.high_alarm))) {
                applyHighAlarm(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.low_alarm))) {
                applyLowAlarm(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.twa_alarm))) {
                applyTwaAlarm(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.stel_alarm))) {
                applyStelAlarm(field, gasIndex);
            } else if (tag.equals(context.getString(R.string.span_alarm))) {
                applySpan(field, gasIndex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
