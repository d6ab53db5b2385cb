package com.honeywell.his.ha.dc.app.remote_cal.view;

import com.honeywell.his.ha.dc.R;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.honeywell.his.ha.dc.calibration.callback.CalibrationGroup;
import com.honeywell.his.ha.dc.calibration.callback.CalibrationPoint;
import com.honeywell.his.ha.dc.calibration.callback.EntryState;

import java.util.List;

public class DialogFactory {
    public static AlertDialog createChooseGasBottleDialog(Context context, List<EntryState> bottles, View.OnClickListener click, ChooseGasBottleView.BottleSelectListener selectListener, List<CalibrationPoint> referenceGases) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        Window window = dialog.getWindow();
        // With no window, the dialog is returned showing but without the chooser view, and it
        // stays cancelable.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The attributes are written back unchanged; only the gravity set through setGravity
            // differs.
            window.setGravity(Gravity.CENTER);
            window.setAttributes(params);
            window.setContentView(new ChooseGasBottleView(context, bottles, click, selectListener, referenceGases));
            dialog.setCancelable(false);
        }
        return dialog;
    }

    public static AlertDialog createSpanDialog(Context context, CalibrationGroup model, View.OnClickListener cancel, View.OnClickListener confirm) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat).create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.getWindow().setContentView(new SpanDialogView(context, model, cancel, confirm));
        dialog.setCancelable(false);
        return dialog;
    }
}
