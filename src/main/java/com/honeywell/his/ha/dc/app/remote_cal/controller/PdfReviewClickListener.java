/*
 * Singleton click listener that casts the clicked view's context to PdfReviewActivity and forwards
 * the click to its onNavigationClick, so it must only be attached to views hosted by that
 * activity.
 */
package com.honeywell.his.ha.dc.app.remote_cal.controller;

import android.view.View;

public final class PdfReviewClickListener implements View.OnClickListener {
    public static final PdfReviewClickListener INSTANCE = new PdfReviewClickListener();

    private PdfReviewClickListener() {
    }

    @Override
    public final void onClick(View it) {
        ((PdfReviewActivity) it.getContext()).onNavigationClick();
    }
}
