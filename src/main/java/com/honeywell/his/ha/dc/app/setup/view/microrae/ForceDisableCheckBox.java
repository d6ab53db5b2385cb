/*
 * A check box whose setEnabled passes the requested state through while forceDisable is true, and
 * locks it disabled while forceDisable is false. setForceDisable(x) stores x and then applies x as
 * the enabled state, so true enables the box and false disables it.
 */
package com.honeywell.his.ha.dc.app.setup.view.microrae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class ForceDisableCheckBox extends CheckBox {

    private boolean forceDisable = true;

    public ForceDisableCheckBox(Context context) {
        super(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (forceDisable) {
            super.setEnabled(enabled);
        } else {
            super.setEnabled(false);
        }
    }

    public void setForceDisable(boolean forceDisable) {
        this.forceDisable = forceDisable;
        setEnabled(forceDisable);
    }

    public ForceDisableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForceDisableCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
