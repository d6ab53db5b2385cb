/*
 * Single-line edit field with a bordered drawable background, left padding and the shared text
 * size, built on ForceDisableEditText. It records whether the last error set on it was null, so
 * callers can ask whether its input passed validation. It switches to a transparent background
 * while disabled.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import com.getcapacitor.android.R;

public class BlackBorderEditText extends ForceDisableEditText {
    private Context context;
    /**
     * Starts true and changes on every setError call: false for any error, true when the error is
     * cleared.
     */
    private boolean inputValid = true;

    public BlackBorderEditText(Context context) {
        this(context, null, null);
    }

    public BlackBorderEditText(Context context, String content) {
        this(context, null, content);
    }

    public BlackBorderEditText(Context context, AttributeSet attrs, String content) {
        super(context, attrs);
        this.context = context;
        applyBackground();
        setSingleLine();
        setText(content);
        int padding = this.context.getResources().getDimensionPixelOffset(R.dimen.small_margin);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, 0, 0, 0);
        setTextSize(DimensionCache.getTextSize());
    }

    /**
     * textChanged and originalText are inherited from ForceDisableEditText, and these getters only
     * expose them.
     */
    public boolean isTextChanged() {
        return textChanged;
    }

    public void applyBackground() {
        setBackground(context.getResources().getDrawable(R.drawable.edittext_enabled));
    }

    public boolean getInputIsValid() {
        return inputValid;
    }

    public String getOriginalValue() {
        return originalText;
    }

    /**
     * Checks isEnabled() after the super call rather than the argument, so the background matches
     * whatever state the superclass ended up in.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (isEnabled()) {
            applyBackground();
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        if (error != null) {
            inputValid = false;
        } else {
            inputValid = true;
        }
    }
}
