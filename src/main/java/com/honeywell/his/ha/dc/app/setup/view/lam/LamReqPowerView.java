/*
 * Shows one switch under a subtitle; the true flag passed to the base class gives this layout its
 * switchButton. Toggling the switch calls setPowerRequired, and refresh sets the switch from
 * isPowerRequired.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

public class LamReqPowerView extends BaseLayout implements Refreshable {
    
    public static interface PowerListener {
        public void setPowerRequired(boolean required);
        public boolean isPowerRequired();
    }
    
    private PowerListener listener;

    public LamReqPowerView(Context context, PowerListener listener, int color, boolean isEnabled) {
        super(context, color, true,isEnabled);
        
        this.listener = listener;
        // The change listener is attached before initState, so when the first refresh changes the
        // switch, setPowerRequired is called with that value.
        this.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (LamReqPowerView.this.listener != null) {
                    LamReqPowerView.this.listener.setPowerRequired(isChecked);
                }
            }
        });
       
        this.setSubTitleText(R.string.key522_title);
        
        this.initState();
    }
    
    private void initState() {
        this.refresh();  
    }
    
    @Override
    public void refresh() {
        if (listener != null) {
            switchButton.setChecked(listener.isPowerRequired());
        }
    }
}
