/*
 * Shows ten numbered text boxes for user-defined message lines and links each one by index to a
 * ValueListener. buildRows creates the rows and keeps each box in editTexts under its index, 0 to
 * 9. refresh then fills every box from getValue. Each change runs through a RowWatcher, which
 * checks the length and then reports the text to onValueChanged for that index, with trailing
 * blanks and control characters removed.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * the view of message
 */

public class MessageView extends BaseLayout implements Refreshable {

    /**
     * constructor of MessageView
     *
     * @param context  activity context
     * @param listener message listener
     * @param color the background color
     */
    public MessageView(Activity context, ValueListener listener, int color, boolean enabled) {
        super(context, color, false, false, false, enabled);

        setSubTitleText(R.string.user_defined_warning_ascii_character);
        // listener is set before refreshView so the initial fill can read it. With a null listener
        // the boxes start empty and edits are not reported.
        this.listener = listener;
        buildRows();
        refreshView();
    }

    private void buildRows() {
        // Row labels run from 1 to 10, while the indexes stored in editTexts and passed to the
        // listener run from 0 to 9.
        for (int i = 0; i < 10; i++) {
            LinearLayout layout = new ViewEnableLinearLayout(context, enabled);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(marginStart, 0, marginStart, 0);
            TextView textView = new ForceEnableTextView(context);
            ((ForceEnableTextView) textView).setForceEnable(true);
            textView.setTextColor(context.getResources().getColor(R.color.honeywell_blue));
            textView.setText(String.valueOf(i + 1));
            textView.setGravity(Gravity.CENTER);
            // The number label is a rowHeight square, and the box takes the rest of the row.
            layout.addView(textView, new LayoutParams(rowHeight, rowHeight));

            EditText editText = new BlackBorderEditText(context);
            editText.setPadding(marginStart, 0, marginStart, 0);

            LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight - verticalInset * 2);
            lpEdit.gravity = Gravity.CENTER;
            layout.addView(editText, lpEdit);
            editText.addTextChangedListener(new RowWatcher(i, editText));
            editTexts.put(i, editText);
            addView(layout);
        }
    }

    /**
     * Accepts up to 20 characters, counted before trimming, and sets or clears the box's error to
     * match. For example, 21 characters show the error and return false.
     */
    private boolean isValidLength(TextView editText) {
        if (editText.getText().toString().length() <= 20) {
            editText.setError(null);
            return true;
        } else {
            editText.setError(context.getString(R.string.upto_20_characters_are_allowed));
        }
        return false;
    }

    private void refreshView() {
        refresh();
    }

    class RowWatcher implements TextWatcher {
        private int index;
        private TextView textView;

        public RowWatcher(int index, TextView textView) {
            this.index = index;
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The listener check comes first, so with no listener isValidLength is not called and
            // no error is shown. Text over 20 characters is not reported, so the listener keeps
            // its last value.
            if (listener != null && isValidLength(textView)) {
                String value = trimTrailing(textView.getText().toString());
                listener.onValueChanged(index, value);
            }
        }
    }

    /**
     * Drops trailing characters whose code is at or below the space. For example, "AB  " stops at
     * index 1 and returns "AB", an all-blank string returns "", and a string with nothing to drop,
     * including "", is returned as is.
     */
    private String trimTrailing(String s) {

        int i = s.length() - 1;
        int origin = i;
        while (i >= 0 && s.charAt(i) <= ' ') {
            i--;
        }

        return ((i == origin) ? s : s.substring(0, i + 1));
    }

    @Override
    public void refresh() {
        if (listener != null) {
            for (int i = 0; i < 10; i++) {
                // setText fires each row's RowWatcher, so loading a value also reports its trimmed
                // form back through onValueChanged.
                editTexts.get(i).setText(listener.getValue(i));
            }
        }
    }

    public interface ValueListener {
        String getValue(int index);

        void onValueChanged(int index, String value);
    }


    /**
     * Filled once in buildRows; refresh relies on keys 0 to 9 all being present.
     */
    private Map<Integer, EditText> editTexts = new HashMap<>();
    private ValueListener listener;

}
