/*
 * Builds a panel with an explanatory text and a multi-line field for a mesh pre-shared key of at
 * most 32 characters. Each edit runs validateKeyText, which shows an error for bad text and passes
 * only accepted keys to the listener's onKeyChanged. refresh loads the listener's key into the
 * field, and that load also goes through the same validation.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

public class MeshPresharedKeyView extends BaseLayout implements Refreshable{

    public interface PresharedKeyListener {
        void onKeyChanged(String key);
        String getKey();
    }

    private PresharedKeyListener listener;

    private BlackBorderEditText keyEdit;
    public MeshPresharedKeyView(Context context, PresharedKeyListener listener, int color, boolean enabled) {
        super(context, color, false, false, false, enabled);
        setSubTitleText(R.string.mobile_settings_mesh_psk_title);
        setTitleColor(R.color.whited);
        titleParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_content));
        content.setTextColor(context.getResources().getColor(R.color.whited));
        content.setText(R.string.mobile_settings_mesh_psk_content);
        content.setPadding(marginStart, 0, 0, 0);
        addView(content);

        keyEdit = new BlackBorderEditText(context);
        keyEdit.setTextSize(textSize);
        keyEdit.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        keyEdit.setTextColor(context.getResources().getColor(R.color.whited));
        keyEdit.setSingleLine(false);
        keyEdit.setMinHeight(rowHeight - verticalInset * 2);
        // The length filter caps typed and pasted text at 32 characters.
        keyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        keyParams.setMargins(marginStart, verticalInset, marginStart, verticalInset);
        addView(keyEdit, keyParams);
        this.listener = listener;

        keyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateKeyText(s);
            }
        });
        initView();
    }

    /**
     * Checks run in order: any character outside 1 to 0x7F gives the invalid-key error, then
     * length over 32 gives the too-long error, then anything outside printable 0x20 to 0x7E gives
     * the invalid-key error. For example, "ab\t" passes the first loop but fails the printable
     * check. Empty text passes every check, so the error clears and an empty key is sent.
     */
    private void validateKeyText(Editable editable) {
        String text = editable.toString();

        for (int i = 0; i < text.length(); i++) {
            char c = editable.charAt(i);
            // The c > 0 test also rejects the NUL character.
            if (!(c > 0 && c < 0x80)) {
                keyEdit.setError(context.getString(R.string.error_invalid_mesh_psk));
                return;
            }
        }
        // The key may be at most 32 characters long
        if (text.length() > 32) {
            keyEdit.setError(context.getString(R.string.error_mesh_psk_too_long));
        } else if (!isPrintableAscii(text)) {
            keyEdit.setError(context.getString(R.string.error_invalid_mesh_psk));
        } else {
            keyEdit.setError(null);
            // Rejected text never reaches the listener, so its key keeps the last accepted value.
            if (listener != null) {
                listener.onKeyChanged(text);
            }
        }
    }

    private boolean isPrintableAscii(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c > 0x7E) {
                return false;
            }
        }
        return true;
    }

    private void initView() {
        refresh();
    }

    @Override
    public void refresh() {
        if (listener != null) {
            // setText runs the TextWatcher, so a loaded key is validated and sent straight back
            // through onKeyChanged.
            keyEdit.setText(listener.getKey());
        }
    }
}
