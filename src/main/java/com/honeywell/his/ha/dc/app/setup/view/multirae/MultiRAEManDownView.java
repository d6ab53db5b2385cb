/*
 * Specializes the man-down view with a shared hint on both time fields, and checks both the
 * warning timer and the duration against a range of 30 to 180.
 */
package com.honeywell.his.ha.dc.app.setup.view.multirae;

import android.content.Context;
import android.widget.TextView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.microrae.ManDownView;

public class MultiRAEManDownView extends ManDownView {

    public MultiRAEManDownView(Context context, ManDownView.ManDownListener listener, int background, boolean isAlarm, boolean enable, boolean hideRadioBtn) {
        super(context, listener, background, isAlarm, enable, hideRadioBtn);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        durationView.setContentDes(R.string.duration_des_hint);
        warningTimerView.setContentDes(R.string.duration_des_hint);
    }

    @Override
    protected boolean isValidWarningTimer(TextView timer) {
        return isValidInRange(timer, 30, 180, R.string.warning_timer_error);
    }

    @Override
    protected boolean isValidDuration(TextView duration) {
        // A valid duration also re-runs the secondary delay check when that field exists. That
        // check's result is not used; only the duration's validity is returned.
        boolean valid = isValidInRange(duration, 30, 180, R.string.duration_error);
        if (valid) {
            if (secondaryDelayEdit != null) {
                isValidSecondaryDelay(secondaryDelayEdit);
            }
        }
        return valid;
    }
}
