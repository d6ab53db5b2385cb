/*
 * Edits a four-digit access password in the edit text inherited from TwoItemHeightView. Text
 * changes and focus loss both run validatePassword. It forwards the text to
 * PasswordCallback.onPasswordChanged only when it is four characters long and parses as an
 * integer; otherwise it sets an error on the field. refresh fills the rows through setTexts with a
 * title, the callback's current password and a rule text. An optional reset button writes "0000"
 * into the field.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PasswordAccessView extends TwoItemHeightView implements Refreshable {
    private PasswordCallback callback;
    private View.OnClickListener resetListener;
    /**
     * Re-validates when the field loses focus, so the error also shows when the user leaves
     * without a further edit.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                String content = getEditText().getText().toString();
                PasswordAccessView.this.validatePassword(content);
            }
        }
    };
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            PasswordAccessView.this.validatePassword(s.toString());
        }
    };

    public interface PasswordCallback {
        void onPasswordChanged(String newPassword);

        String getPassword();
    }

    public PasswordAccessView(Context context, PasswordCallback callback, int bgColor, boolean androidCheck) {
        this(context, callback, bgColor, androidCheck, false);
    }

    public PasswordAccessView(Context context, PasswordCallback callback, int bgColor, boolean androidCheck, boolean needResetButton) {
        super(context, bgColor, androidCheck);
        this.callback = callback;
        // Must run before the reset-button block, which hands resetListener to setOnClickListener;
        // called any later, the button would get null.
        initResetListener();

        if (needResetButton) {
            TextView textView = new TextView(context);
            textView.setText(R.string.reset_button);
            textView.setBackground(getResources().getDrawable(R.drawable.reset_button_background));
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight - verticalInset * 2);
            // Places the reset button to the right of the edit text and centers it vertically in
            // the title row.
            textViewParams.addRule(RelativeLayout.RIGHT_OF, R.id.describe_edit_text);
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.padding_medium);

            textViewParams.leftMargin = padding;
            textViewParams.rightMargin = padding;
            textView.setPadding(padding, 0, padding, 0);
            textView.setTextColor(context.getResources().getColor(R.color.off_white));
            textView.setOnClickListener(resetListener);

            titleLayout.addView(textView, textViewParams);
        }

        getEditText().setOnFocusChangeListener(focusListener);
        getEditText().addTextChangedListener(textWatcher);
        // Limits the keyboard to digits, matching the numeric password rule.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        initContent();
    }

    private void validatePassword(String content) {
        // "1234" and "0000" pass, while "123" fails on length. "-123" is four characters and
        // parses, so it is accepted. On success the callback can be called twice for one value:
        // once on the keystroke and again on focus loss.
        if (!StringUtil.isEmpty(content) && content.length() == 4) {
            try {
                Integer.valueOf(content);
                if (callback != null) {
                    PasswordAccessView.this.callback.onPasswordChanged(content);
                }
                this.getEditText().setError(null);
            } catch (Exception e) {
                this.getEditText().setError(getContext().getString(R.string.invalid_password));
            }
        } else {
            this.getEditText().setError(getContext().getString(R.string.invalid_password));
        }
    }

    private void initResetListener() {
        resetListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills in the default "0000" and puts the cursor after the fourth character.
                describeEditText.setEditText("0000");
                describeEditText.editText.setSelection(4);
            }
        };
    }

    private void initContent() {
        refresh();
    }

    @Override
    public void refresh() {
        List<String> texts = new ArrayList<>();
        texts.add("Password \nAccess");
        // Shows an empty password when there is no callback.
        String password = callback == null ? "" : callback.getPassword();
        texts.add(password);
        texts.add(getContext().getString(R.string.password_rule));
        setTexts(texts);
    }
}
