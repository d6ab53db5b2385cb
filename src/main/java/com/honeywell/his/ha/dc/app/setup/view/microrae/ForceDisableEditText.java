/*
 * An edit text that can be locked disabled and that remembers its first non-empty text, so
 * textChanged tells whether the current text differs from it. Every constructor applies the same
 * focus setup and attaches the same watcher.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.honeywell.his.ha.dc.util.StringUtil;

public class ForceDisableEditText extends AppCompatEditText {



    protected boolean forceDisable;

    public ForceDisableEditText(Context context) {
        super(context);
        initFocus();
        addTextChangedListener(textWatcher);
    }

    private void initFocus() {
        // setFocusableInTouchMode(true) also makes the view focusable, so running it second leaves
        // the view focusable, including in touch mode.
        setFocusable(false);
        setFocusableInTouchMode(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (forceDisable) {
            super.setEnabled(false);
        } else {
            super.setEnabled(enabled);
        }
    }

    /**
     * Stores the inverse of the argument: true clears the lock and enables the view, while false
     * sets the lock and disables it.
     */
    public void setForceDisable(boolean forceDisable) {
        this.forceDisable = !forceDisable;
        setEnabled(forceDisable);
    }

    /**
     * Baseline for textChanged; it stays null until the first non-empty text arrives.
     */
    protected String originalText = null;

    protected boolean textChanged = false;

    public void setCanOpenKeyboard(boolean openKeyboard) {

    }

    public ForceDisableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocus();
        addTextChangedListener(textWatcher);
    }

    public ForceDisableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFocus();
        addTextChangedListener(textWatcher);
    }

    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String newText = s.toString();
            // Only the first non-empty text is kept. Setting "" and then "5" and then "6" leaves
            // originalText as "5".
            if (originalText == null && !StringUtil.isEmpty(newText)) {
                originalText = newText;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || originalText == null)
                return;

            // Continuing that example, "6" makes textChanged true, and editing back to "5" makes
            // it false.
            textChanged = !s.toString().equals(originalText);
        }
    };
}
