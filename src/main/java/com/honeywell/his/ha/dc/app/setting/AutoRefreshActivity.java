/*
 * Toggle screen for auto-refresh: the switch starts from the stored AppPreferences flag, and the
 * toolbar's navigation button saves the switch state before closing.
 */
package com.honeywell.his.ha.dc.app.setting;

import android.os.Bundle;
import android.view.View;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.kyleduo.switchbutton.SwitchButton;

public class AutoRefreshActivity extends BaseActivity
{
    private SwitchButton refreshSwitch;
    private AppPreferences settings;

    private void loadRefreshState()
    {
        this.refreshSwitch = this.findViewById(R.id.auto_refresh_switch);
        // settings must already be set, which onCreate ensures by calling this method last.
        boolean isSetup = this.settings.isAutoRefreshSetUp();
        this.refreshSwitch.setChecked(isSetup);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_refresh);
        this.settings = AppPreferences.getInstance(this.getApplicationContext());
        this.configureToolbar(this.getString(R.string.title_refresh), this.getResources().getColor(R.color.gray), R.drawable.icon_back_white, R.string.global_back);
        this.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saved before finish so that AppSettingActivity's onResume shows the new state.
                AutoRefreshActivity.this.settings.setAutoRefreshSetUp(AutoRefreshActivity.this.refreshSwitch.isChecked());
                AutoRefreshActivity.this.finish();
            }
        });
        this.loadRefreshState();
    }

}
