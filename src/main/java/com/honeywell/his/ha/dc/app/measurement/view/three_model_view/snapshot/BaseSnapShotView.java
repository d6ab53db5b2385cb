/*
 * Abstract base for snapshot measurement views: subclasses implement the measuring lifecycle and
 * result display, and the base manages one reusable tip dialog. showDialog builds the dialog once
 * and re-shows it later; if the measurement activity is inactive, it sets a pending flag that
 * resumeDialog later uses to replay the request. dismissDialog closes the dialog only while it is
 * showing and the activity is not finishing.
 */
package com.honeywell.his.ha.dc.app.measurement.view.three_model_view.snapshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.FrameLayout;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.app.measurement.controller.MeasurementActivity;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.c.d.n.model.MeasureTable;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

/**
 * 快照测量视图基类
 */
public abstract class BaseSnapShotView extends FrameLayout {

    protected Context context;
    protected Dialog dialog;
    /**
     * True when a show request came while the activity was inactive; resumeDialog clears it before
     * showing again.
     */
    protected boolean dialogPending = false;

    public BaseSnapShotView(Context context) {
        super(context);
    }

    public abstract void initView();

    public abstract void clearData();

    public abstract void startMeasure();

    public abstract void stopMeasure();

    public abstract void refresh();

    public abstract void reset();

    public abstract void showResult(BaseDevice device);

    public abstract void updateResult(BaseDevice device, boolean isUploadClick);

    public void onHide() {
        // doNothing
    }

    protected void showDialog() {
        if (this.context != null) {
            // remember to show the dialog later if the activity cannot show it now
            dialogPending = !((MeasurementActivity) this.context).isActive();
            if (((MeasurementActivity) this.context).isActive()) {
                // Created once and then reused, so repeated calls do not stack dialogs.
                if (this.dialog == null) {
                    this.dialog = DialogUtils.showSingleButtonDialog((Activity) this.context, this.context.getString(R.string.tips),
                            this.context.getString(R.string.common_pro_300), this.context.getString(R.string.ok), null);
                } else {
                    this.dialog.show();
                }
            }
        }
    }

    public void dismissDialog() {
        if(this.dialog != null && this.dialog.isShowing() && !((Activity) this.context).isFinishing()) {
            this.dialog.dismiss();
        }
    }

    public void resumeDialog() {
        if (dialogPending) {
            // Cleared before showDialog, which sets it again if the activity is still inactive.
            dialogPending = false;
            showDialog();
        }
    }

    public interface SnapShotCallback {
        void onSnapShot(MeasureTable table);

    }
}
