/*
 * Shows two checkboxes under a subtitle that mirror two listener flags. Ticking a box calls
 * setFirstEnabled or setSecondEnabled, and refresh reads isFirstEnabled and isSecondEnabled back
 * into the boxes. The boxes must exist before refresh, so createCheckBoxes runs before loadState.
 */
package com.honeywell.his.ha.dc.app.setup.view.lam;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.app.setup.view.base.BaseLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.CheckBoxLayout;
import com.honeywell.his.ha.dc.app.setup.view.microrae.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class LamPolicyEnforcementView  extends BaseLayout implements Refreshable{
    
    public static interface PolicyListener {
        public void setFirstEnabled(boolean enabled);
        public boolean isFirstEnabled();
        
        public void setSecondEnabled(boolean enabled);
        public boolean isSecondEnabled();
    }
    
    private CheckBox firstCheck;
    private CheckBox secondCheck;
    private PolicyListener listener;
    public LamPolicyEnforcementView(Context context, PolicyListener listener, int color, boolean isEnabled) {
        super(context, color,false,isEnabled);
        
        this.setBackgroundColor(color);
        this.setOrientation(VERTICAL);
        this.setSubTitleText(R.string.key521_title);
        this.listener = listener;
        this.createCheckBoxes();
        this.loadState();
    }
    
    private void createCheckBoxes() {
        List<String> notSetupRequiredList = new ArrayList<String>();
        notSetupRequiredList.add(getContext().getString(R.string.key240_tlte2));
        notSetupRequiredList.add(getContext().getString(R.string.key239_alerting_label));
        // CheckBoxLayout receives the two labels in this order, and the code below takes box 0 as
        // the first flag and box 1 as the second.
        CheckBoxLayout notSetupLayout = new CheckBoxLayout(context, notSetupRequiredList, enabled);
        addView(notSetupLayout);
        
        firstCheck = (CheckBox) notSetupLayout.getCheckBoxList().get(0);
        firstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.setFirstEnabled(isChecked);
                }
                
            }
        });
        
        secondCheck = (CheckBox) notSetupLayout.getCheckBoxList().get(1);
        secondCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.setSecondEnabled(isChecked);
                }            
            }
        });
    }
    
    private void loadState() {
        this.refresh();
    }

    @Override
    public void refresh() {
        // CompoundButton calls its change listener when setChecked changes the state, so a refresh
        // that changes a box also writes that value back to the listener. Without a listener, the
        // boxes keep their state.
        if (listener != null) {
            boolean ret = listener.isFirstEnabled();
            firstCheck.setChecked(ret);
            
            ret = listener.isSecondEnabled();
            secondCheck.setChecked(ret);
        }       
    }
}
