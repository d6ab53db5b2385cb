/*
 * Builds a settings row with a heading, a hint and one bordered text box for the mesh user key,
 * and keeps that box in step with a KeyCallback. The constructor lays out the views, attaches a
 * watcher, then calls refreshView, which loads the callback's current key into the box. Every
 * later edit is checked by onKeyEdited and, when valid, written back through setKey. refresh can
 * be called again from outside to reload the box from the callback.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;

/**
 * view contains the mesh user key (4 characters)
 */

public class MeshUserKeyView extends BaseLayout implements Refreshable {

    /**
     * constructor of <code>MeshUserKeyView</code>
     *
     * @param context  the context Activity
     * @param callback the mesh callback item
     * @param color the background color
     */
    public MeshUserKeyView(Context context, KeyCallback callback, int color, boolean enabled) {
        super(context, color, false, false, false, enabled);

        setSubTitleText(R.string.mesh_user_key_hint);
        setTitleColor(R.color.honeywell_blue);
        // callback must be assigned before refreshView at the end of the constructor, because
        // refresh reads it. With a null callback the box starts empty and edits are not passed on.
        this.callback = callback;
        // The title height is switched to WRAP_CONTENT and the params are reapplied, so the
        // heading and hint take their natural height.
        titleParams.height = LayoutParams.WRAP_CONTENT;
        titleLayout.setLayoutParams(titleParams);

        TextView tvMeshUserKey = new TextView(context);
        tvMeshUserKey.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.custom_gas_settings_preference_text));
        tvMeshUserKey.setTextColor(context.getResources().getColor(R.color.honeywell_blue));
        tvMeshUserKey.setText(R.string.mesh_user_key);
        tvMeshUserKey.setPadding(marginStart, 0, 0, 0);
        addView(tvMeshUserKey);

        keyEditText = new BlackBorderEditText(context);
        keyEditText.setTextSize(textSize);
        keyEditText.setTextColor(context.getResources().getColor(R.color.honeywell_blue));

        // The edit height is rowHeight less its top and bottom margins, so the row stays
        // rowHeight tall. With rowHeight 60 and verticalInset 10, the box is 40 with 10 above
        // and 10 below.
        LayoutParams lpEdit = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight - verticalInset * 2);
        lpEdit.setMargins(marginStart, verticalInset, marginStart, verticalInset);
        addView(keyEditText, lpEdit);
        // Only afterTextChanged does work; it sees the full text after each change.
        keyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onKeyEdited(editable);
            }
        });
        refreshView();
    }

    /**
     * A key is accepted when it has exactly 4 characters or is empty. For example, "AB12" or ""
     * clears the error and goes to setKey, while "AB1" shows the error and the callback keeps its
     * last key.
     */
    private void onKeyEdited(Editable editable) {
        String text = editable.toString();
        if (text.length() == 4 || text.length() == 0) {
            keyEditText.setError(null);
            if (callback != null) {
                callback.setKey(text);
            }
        } else {
            keyEditText.setError(context.getString(R.string.four_alpha_numeric_characters_only));
        }
    }

    private void refreshView() {
        refresh();
    }

    @Override
    public void refresh() {
        if (callback != null) {
            // setText fires the watcher, so onKeyEdited runs and a valid key is handed straight
            // back to setKey.
            keyEditText.setText(callback.getKey());
        }
    }

    private KeyCallback callback;
    private BlackBorderEditText keyEditText;

    /**
     * Supplies the stored key and receives each accepted edit.
     */
    public interface KeyCallback {
        String getKey();

        void setKey(String key);
    }
}
