/*
 * Extends RecyclerView so that setEnabled turns drag handling on or off by attaching or detaching
 * the ItemTouchHelper passed to its constructor.
 */
package com.honeywell.his.ha.dc.app.common.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class LongClickMoveRecyclerView extends RecyclerView {
    private ItemTouchHelper dragHelper;

    public LongClickMoveRecyclerView(Context context, ItemTouchHelper dragHelper) {
        super(context);
        this.dragHelper = dragHelper;
    }

    // attaches or detaches the helper instead of changing the view's enabled state
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            dragHelper.attachToRecyclerView(this);
        } else {
            // super.setEnabled is never called, so the view's own enabled flag does not change.
            dragHelper.attachToRecyclerView(null);
        }
    }
}
