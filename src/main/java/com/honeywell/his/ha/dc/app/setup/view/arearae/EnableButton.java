/*
 * A button whose enabled state can be pinned on: while forced, every setEnabled call enables it
 * with the stored background; otherwise disabling it swaps in a gray background.
 */
package com.honeywell.his.ha.dc.app.setup.view.arearae;

import com.honeywell.his.ha.dc.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EnableButton extends Button {
    private boolean forceEnabled;
    private int enableBackground;

    public EnableButton(Context context) {
        super(context);
    }

    public EnableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableBackGround(int background) {
        this.enableBackground = background;
    }

    public void setEnabled(boolean enabled) {
        if (this.forceEnabled) {
            super.setEnabled(true);
            setBackgroundResource(this.enableBackground);
        } else {
            setBackgroundResource(enabled ? this.enableBackground : R.color.disabled_gray);
            super.setEnabled(enabled);
        }
    }

    /**
     * Clearing the force flag also disables the button, since setEnabled(false) follows, so
     * callers must re-enable it themselves.
     */
    public void setForceEnable(boolean forceEnabled) {
        this.forceEnabled = forceEnabled;
        setEnabled(forceEnabled);
    }
}
