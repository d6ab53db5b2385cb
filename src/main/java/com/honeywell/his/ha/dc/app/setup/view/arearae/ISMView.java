/*
 * Builds the ISM settings section: a switch, a network ID field, a channel field and, when a
 * callback is supplied, a row of radio options. User edits flow into IsmCallback. Switch changes
 * go on every change, text edits only after their range check passes, and radio picks go by index.
 * refresh pulls the current values back from the same callback into the widgets, and the
 * constructor calls it once after the children exist. With a null callback the widgets are built
 * but never filled, and no change is reported.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.RadioButtonLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.List;

public class ISMView extends BaseLayout implements Refreshable {

    /**
     * May be null; every use outside the radio row is guarded, and the radio row is only built
     * when it is set.
     */
    private IsmCallback callback;
    private TwoItemHeightView firstItemView;
    private EditText firstEditText;
    private TwoItemHeightView secondItemView;
    private EditText secondEditText;
    private RadioButtonLayout radioLayout;

    public ISMView(Context context, IsmCallback listener, int color, boolean enabled) {
        super(context, color, true, enabled);
        this.callback = listener;
        this.setSubTitleText(R.string.ism);

        // Every switch change is passed straight to the callback, when there is one.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (callback != null) {
                    callback.onCheckedChanged(isChecked);
                }
            }
        });

        initChildViews(color);
        initLayout();
    }

    private void initChildViews(int color) {
        // The first field carries the network ID; values reach the callback only after
        // checkFirstRange accepts them, so an invalid or half-typed value shows an error instead.
        firstItemView = new TwoItemHeightView(context, 0, enabled);
        firstItemView.setSubTitleText(R.string.ism_network_id);

        firstItemView.setTitleColor(R.color.text_dark);

        firstEditText = firstItemView.getEditText();
        firstEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Accepts 1 to 4095 except 255: typing 255 gives an error, while 256 is forwarded.
                if(checkFirstRange(firstEditText,1,4095,0x000000FF) && callback != null){
                    callback.onFirstValueChanged(s.toString());
                }
            }
        });

        this.addView(firstItemView);

        secondItemView = new TwoItemHeightView(context, 0, enabled);
        secondItemView.setSubTitleText(R.string.ism_channel);

        secondItemView.setTitleColor(R.color.text_dark);

        secondEditText = secondItemView.getEditText();
        secondEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Accepts 1 to 64: 64 is forwarded, while 65 or 0 gives an error and nothing is
                // sent.
                if(checkSecondRange(secondEditText, 1, 64) && callback != null){
                    callback.onSecondValueChanged(s.toString());
                }
            }
        });

        this.addView(secondItemView);

        // The options come from the callback, so this row exists only when there is one; refresh
        // therefore checks radioLayout for null.
        if (callback != null) {
            BaseLayout allView = new BaseLayout(context, 0, false, enabled);
            allView.setTitleColor(R.color.title_text_dark);
            allView.setSubTitleText(R.string.ism_all);
            radioLayout = new RadioButtonLayout(context, callback.getRadioOptions(), 1, enabled);
            radioLayout.setSelectionCallback(new RadioButtonLayout.SelectionCallback() {
                @Override
                public void onSelectionChanged(int group, int idx) {
                    callback.onRadioSelected(idx);
                }

                @Override
                public void onNothingSelected() {
                }
            });

            LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            allView.addView(radioLayout, rl);
            this.addView(allView);
        }
    }

    /**
     * Returns true and clears the error only for an integer in min..max inclusive; empty text,
     * out-of-range numbers and non-numeric text such as "abc" all set the error and return false.
     */
    private boolean checkSecondRange(TextView editText, int min, int max) {

        String content = editText.getText().toString();
        if (StringUtil.isEmpty(content)) {
            editText.setError(this.getContext().getString(R.string.invalid_ism_id));
            return false;
        }

        try {

            int value = Integer.valueOf(content);
            if ((value >= min) && (value <= max)) {
                editText.setError(null);
                return true;
            }

            editText.setError(this.getContext().getString(R.string.invalid_ism_id));
            return false;
        } catch (java.lang.NumberFormatException e) {
            editText.setError(this.getContext().getString(R.string.invalid_ism_id));
            return false;
        }
    }

    /**
     * Works like the inclusive range check but tests excludeValue first, so that value is rejected
     * even though it lies inside min..max; with 1..4095 and 255, inputs 254 and 256 pass while 255
     * fails.
     */
    private boolean checkFirstRange(TextView editText, int min, int max, int excludeValue) {
        String content = editText.getText().toString();
        if (StringUtil.isEmpty(content)) {
            editText.setError(this.getContext().getString(R.string.invalid_ism_channel));
            return false;
        }

        try {

            // Integer.valueOf also rejects digit strings beyond int range, which land in the catch
            // below.
            int value = Integer.valueOf(content);
            if (value == excludeValue) {
                editText.setError(this.getContext().getString(R.string.invalid_ism_channel));
                return false;
            }

            if ((value >= min) && (value <= max)) {
                editText.setError(null);
                return true;
            }

            editText.setError(this.getContext().getString(R.string.invalid_ism_channel));
            return false;
        } catch (java.lang.NumberFormatException e) {
            editText.setError(this.getContext().getString(R.string.invalid_ism_channel));
            return false;
        }
    }

    private void initLayout() {
        refresh();
    }

    @Override
    public void refresh() {
        // Without a callback nothing is loaded, and every field keeps its initial content.
        if (this.callback != null) {
            this.switchButton.setChecked(this.callback.isChecked());
            this.firstItemView.setContent(this.callback.getFirstContent());
            this.firstItemView.setContentDes(R.string.ism_id_description);
            this.secondItemView.setContent(this.callback.getSecondContent());
            this.secondItemView.setContentDes(R.string.ism_channel_description);
            if (this.radioLayout != null) {
                this.radioLayout.setRadioSelectIndex(this.callback.getRadioSelectIndex());
            }
        }
    }

    /**
     * Supplies the values refresh shows and receives each accepted user change; getRadioOptions is
     * called only once, during construction, and only when the callback is non-null.
     */
    public interface IsmCallback {
        boolean isChecked();
        void onCheckedChanged(boolean checked);

        void onRadioSelected(int i);

        String getSecondContent();

        String getFirstContent();

        int getRadioSelectIndex();

        void onSecondValueChanged(String s);

        List<String> getRadioOptions();

        void onFirstValueChanged(String s);
    }
}
