package com.honeywell.his.ha.dc.app.setup.view.arearae;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class EnableButton extends Button {
    private boolean forceEnabled;
    private int enableBackground;

    public EnableButton(Context paramContext) {
        super(paramContext);
    }

    public EnableButton(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public void setEnableBackGround(int paramInt) {
        this.enableBackground = paramInt;
    }

    /**
     * While force-enabled the argument is ignored, so the button stays enabled with the enabled
     * background.
     */
    public void setEnabled(boolean paramBoolean) {
        if (this.forceEnabled) {
            super.setEnabled(true);
            setBackgroundResource(this.enableBackground);
        } else {
            setBackgroundResource(paramBoolean ? this.enableBackground : 2131099777);
            super.setEnabled(paramBoolean);
        }
    }

    /**
     * The flag is set before calling setEnabled so that it decides the result; turning force off
     * also disables the button.
     */
    public void setForceEnable(boolean paramBoolean) {
        this.forceEnabled = paramBoolean;
        setEnabled(paramBoolean);
    }
}
