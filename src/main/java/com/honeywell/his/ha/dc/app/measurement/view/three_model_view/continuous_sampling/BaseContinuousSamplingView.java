/*
 * Serves as the abstract FrameLayout base for the continuous-sampling panels, holding the state
 * they share: the running flag, the action button, its click listener and a discard-or-save
 * dialog. The host calls onPause, onResume and enableControls, and subclasses supply the sampling
 * operations those paths invoke. If the host pauses while sampling runs, the dialog is shown at
 * once when the MeasurementActivity is active, or flagged and shown on the next onResume. The
 * casts require the context to be a MeasurementActivity.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.continuous_sampling;

import com.honeywell.his.ha.dc.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.app.measurement.controller.MeasurementActivity;
import com.honeywell.his.ha.dc.ble.command.SensorDevice;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

public abstract class BaseContinuousSamplingView extends FrameLayout {
    /**
     * Read and toggled by the subclasses' click handlers; resetSampling sets it back to false.
     */
    protected boolean running = false;
    protected TextView actionButton;
    protected Context context;
    protected View.OnClickListener clickListener;
    protected Dialog dialog;
    /**
     * Set when a pause happens while the activity is inactive; the next onResume consumes it.
     */
    protected boolean dialogPending = false;

    public BaseContinuousSamplingView(Context context) {
        super(context);
        this.context = context;
    }

    // Shows the stop dialog now, or remembers to show it once the activity is active again
    private void showDialogIfNeeded() {
        // The pending flag is the inverse of the activity's active state, so an inactive activity
        // defers the dialog.
        dialogPending = !((MeasurementActivity) context).isActive();
        if (((MeasurementActivity) context).isActive()) {
            // The dialog is built once and afterwards only re-shown. Discard resets the session
            // and then clears the data, and Save calls saveAndFinish.
            if (dialog == null) {
                dialog = DialogUtils.showConfirmDialog((Activity) context,
                        context.getString(R.string.notice), context.getString(R.string.continuous_discard_message),
                        context.getString(R.string.discard), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetSampling();
                                clearData();
                            }

                        }, context.getString(R.string.save), new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveAndFinish();
                            }
                        });
            } else {
                dialog.show();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void dismissDialog() {
        // The dialog is not dismissed while the activity is finishing.
        if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
    }

    public void onPause() {
        // Every pause disables the button; only enableControls enables it again.
        actionButton.setClickable(false);
        actionButton.setEnabled(false);
        if (running) {
            showDialogIfNeeded();
        }
    }

    public void onResume() {
        if (dialogPending) {
            dialogPending = false;
            showDialogIfNeeded();
        }
    }

    public void enableControls() {
        // Acts only while the button is disabled, so repeated calls do nothing, and finishSampling
        // runs once per disable-and-enable cycle.
        if (!actionButton.isEnabled()) {
            actionButton.setClickable(true);
            actionButton.setEnabled(true);
            finishSampling();
        }
    }

    public abstract void stopSampling();

    /**
     * Does nothing by default; both panels override it.
     */
    public void startSampling() {

    }

    public abstract void finishSampling();

    public abstract void pauseSampling();

    public abstract void onDestroy();

    public abstract MeasureTable getCurrentMeasureTableDbModel();

    public abstract void resumeSampling();


    public interface SamplingListener {
        void onFinished(MeasureTable measureTableDbModel);

        void onToggled();
    }

    public abstract void onItemUpdated(SensorDevice device);

    public abstract void onDataReceived(SensorDevice device);

    public abstract void resetSampling();

    public abstract void clearData();

    public abstract void saveAndFinish();
}
