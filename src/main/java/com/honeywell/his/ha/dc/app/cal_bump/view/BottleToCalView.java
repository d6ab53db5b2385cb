/*
 * Panel with two text fields, a bottle number and an expiry date, that forwards each field's full
 * text to a BottleListener after every edit. The owner decides where the values go, and the
 * calibration screen routes them into the session's command manager. refresh is empty, so nothing
 * is ever loaded back into the fields.
 */
package com.honeywell.his.ha.dc.app.cal_bump.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;
import com.honeywell.his.ha.dc.app.setup.view.microrae.TwoItemHeightView;
import com.honeywell.his.ha.dc.util.Log;

public class BottleToCalView extends BaseLayout implements Refreshable {
    private BottleListener listener;

    private TwoItemHeightView bottleNumberView;
    private EditText bottleNumberEdit;

    private TwoItemHeightView expDateView;
    private EditText expDateEdit;

    /**
     * listener is called on every edit of either field, so it must not be null.
     */
    public BottleToCalView(Context context, BottleListener listener) {
        super(context, context.getResources().getColor(R.color.white), false, true);
        this.listener = listener;
        initViews();
        init();
    }

    TextWatcher bottleNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.log(Log.LogLevel.ERROR, "mtag", "afterTextChanged: bottleNumber = " + s);
            // Fires after each change, deletions included, so the listener always holds the
            // current text; clearing the field sends an empty string.
            listener.setBottleNumber(s.toString());
        }
    };

    TextWatcher expDateWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.log(Log.LogLevel.ERROR, "mtag", "afterTextChanged: expDate = " + s);
            // Same rule as the bottle number: each edit resends the whole date text as typed, with
            // no parsing or checking here.
            listener.setExpDate(s.toString());
        }
    };

    /**
     * Both rows are TwoItemHeightView items used here only for their embedded EditText, and each
     * watcher is attached to that field before the row is added to the panel.
     */
    private void initViews() {
        setSubTitleText(context.getString(R.string.bottle_to_cal_title));
        bottleNumberView = new TwoItemHeightView(context, 0, true);
        bottleNumberView.setSubTitleText(R.string.bottle_number);
        bottleNumberView.setTitleColor(R.color.ui_text_default2);
        bottleNumberEdit = bottleNumberView.getEditText();
        bottleNumberEdit.addTextChangedListener(bottleNumberWatcher);

        addView(bottleNumberView);

        expDateView = new TwoItemHeightView(context, 0, true);
        expDateView.setSubTitleText(R.string.exp_date);
        expDateView.setTitleColor(R.color.ui_text_default2);
        expDateView.setContentDes(R.string.exp_des);
        expDateEdit = expDateView.getEditText();
        expDateEdit.addTextChangedListener(expDateWatcher);

        addView(expDateView);
    }

    private void init() {
        refresh();
    }

    @Override
    public void refresh() {

    }

    public interface BottleListener {
        void setBottleNumber(String number);
        void setExpDate(String date);
    }
}
