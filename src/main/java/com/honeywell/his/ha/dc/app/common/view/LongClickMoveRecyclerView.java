package com.honeywell.his.ha.dc.app.common.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

public class LongClickMoveRecyclerView extends RecyclerView {
    private f_2 dragHelper;

    /**
     * The helper must be non-null, because every setEnabled call passes through it.
     */
    public LongClickMoveRecyclerView(Context context, f_2 dragHelper) {
        super(context);
        this.dragHelper = dragHelper;
    }

    // attaches or detaches the helper instead of changing the view's enabled state
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            dragHelper.g(this);
        } else {
            dragHelper.g(null);
        }
    }
}
