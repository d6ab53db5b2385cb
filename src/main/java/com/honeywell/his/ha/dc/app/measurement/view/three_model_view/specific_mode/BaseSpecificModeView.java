/*
 * Abstract base for the measurement panels of a specific mode. Subclasses handle their own lists:
 * adding items, capturing, stopping, retrying and clearing. This class holds the context, dialog,
 * action button and device info they share, and it provides the retry dialog and the dismissal of
 * that dialog. The constructor does not assign the context field, so a subclass must set it before
 * showRetryDialog or dismissDialog runs. The retry dialog casts the context to
 * MeasurementActivity. Confirming that dialog calls the subclass's onRetry, and results leave the
 * panel through ResultCallback.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.specific_mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.measurement.controller.MeasurementActivity;
import com.honeywell.his.ha.dc.multirae.sensor.DeviceInfo;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

public abstract class BaseSpecificModeView extends FrameLayout {
    protected Context context;
    /**
     * There is one dialog slot, shared by the retry dialog and any dialog a subclass stores here.
     */
    protected AlertDialog dialog;
    protected TextView actionView;
    protected DeviceInfo deviceInfo;

    public BaseSpecificModeView(Context context) {
        super(context);
    }

    public void setActionEnabled(boolean b) {
        // The button is only changed when the requested state differs from the current one, for
        // example b=false while the view is enabled. A null actionView, as before a subclass has
        // found it in its layout, is ignored.
        if (actionView != null && (!b && actionView.isEnabled() || b && !actionView.isEnabled())) {
            actionView.setClickable(b);
            actionView.setEnabled(b);
        }
    }

    public abstract void release();

    public abstract void addMeasureItem();

    public abstract void startCapture(boolean isPost);

    public abstract void stopMeasure();

    public abstract void showPendingDialog();

    protected abstract void onRetry();

    public abstract void clearSelection();

    public abstract void setNeedShowDialog(boolean needShowDialog);

    protected void showRetryDialog() {
        ((MeasurementActivity) context).isActive();
        // The dialog is only shown while the activity reports itself active. The cast throws if
        // the context is not a MeasurementActivity.
        if (((MeasurementActivity) context).isActive()) {
            // A dialog already on screen is kept rather than a second one being stacked over it.
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogUtils.showConfirmDialog((Activity) context, null,
                        context.getString(R.string.B_D_74_Ammonia_measurement_failure_please_tap_OK_to_retest),
                        context.getString(R.string.ok), null, context.getString(R.string.stop_action),
                        new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRetry();
                            }
                        });
            }
        }
    }

    public void dismissDialog() {
        // Nothing is dismissed while the activity is finishing.
        if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
    }

    // Callback that receives the selected result command
    public interface ResultCallback {
        void onResult(MeasureTable command);
    }
}
