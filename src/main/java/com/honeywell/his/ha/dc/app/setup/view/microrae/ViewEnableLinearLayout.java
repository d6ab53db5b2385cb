/*
 * A LinearLayout that holds an enabled flag and can switch a whole subtree on or off in answer to
 * a check change. onCheckChanged walks the given view recursively. Groups pass the state to each
 * child, nested instances of this class handle their own subtree, and force-disabled edit rows
 * keep their edit text disabled. Leaf views are enabled or disabled, with a few special cases.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.honeywell.his.ha.dc.util.Log;

public class ViewEnableLinearLayout extends LinearLayout implements CheckListener {
    protected boolean enabled;
    protected Context context;
    public ViewEnableLinearLayout(Context context, boolean enabled) {
        super(context);
        this.context = context;
        this.enabled = enabled;
    }

    /**
     * Recurses down to the leaves and enables or disables only them; the groups keep their own
     * enabled state.
     */
    private void setChildrenEnabled(View v, boolean isEnabled) {
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setChildrenEnabled(viewGroup.getChildAt(i), isEnabled);
            }
        } else {
            v.setEnabled(isEnabled);
        }
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        boolean isBlackBorderEditText = view instanceof BlackBorderEditText;
        if (isBlackBorderEditText) {
            BlackBorderEditText editText = (BlackBorderEditText) view;
        }
        // Stored on this instance. This also happens while recursing into plain children, since
        // they call back into this same instance.
        enabled = isChecked;
        if (view instanceof ViewGroup) {
            // A glance view has every leaf set directly, plus its recycler view, and then still
            // goes through the child walk below.
            if (view instanceof GlanceModeView) {
                GlanceModeView glanceModeView = (GlanceModeView) view;
                setChildrenEnabled(glanceModeView, isChecked);
                glanceModeView.getGlanceIncludeRecyclerView().setEnabled(isChecked);
            }
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof TwoItemHeightView) {
                    TwoItemHeightView currentTxView = (TwoItemHeightView) v;
                    Log.d(Log.LogLevel.ERROR, "mtag", "setViewEnable: " + isChecked);
                    if (currentTxView.isForceDisable()) {
                        Log.d(Log.LogLevel.ERROR, "mtag", "ifForceDisable: true");
                        // setEnabled on a force-disabled row keeps its edit text disabled whatever
                        // isChecked is.
                        currentTxView.setEnabled(isChecked);
                        currentTxView.setCurrentEnable(isChecked);
                    } else {
                        currentTxView.onCheckChanged(currentTxView, isChecked);
                    }
                } else if (v instanceof ViewEnableLinearLayout) {
                    ViewEnableLinearLayout l = (ViewEnableLinearLayout) v;
                    l.onCheckChanged(l, isChecked);
                } else{
                    onCheckChanged(v, isChecked);
                }
            }
        } else {
            // Date fields also get their picker toggled. The early return skips the spinner step
            // at the end.
            if (view instanceof EditTextWithDate) {
                EditTextWithDate date = ((EditTextWithDate) view);
                date.setDatePickerEnabled(isChecked);
                view.setEnabled(isChecked);
                return;
            }
            // Images are left unchanged.
            if (view instanceof ImageView) {
                return;
            }
            if (isBlackBorderEditText) {
                BlackBorderEditText editText = (BlackBorderEditText) view;
            }
	        view.setEnabled(isChecked);
        }
	    if (view instanceof SpinnerEditText) {
            ((SpinnerEditText) view).setEnabled(isChecked);
        }
    }
    /**
     * Changes only the flag and touches no child view.
     */
    public void setCurrentEnable(boolean currentEnable) {
        this.enabled = currentEnable;
    }
}
