/*
 * Settings hub that shows the current auto-purge period and auto-refresh state, and opens
 * AutoPurgeActivity or AutoRefreshActivity when the matching row is tapped. onCreate creates the
 * click listeners before binding the views. onResume rereads both values from AppPreferences, so
 * changes saved in those screens appear on return. Leaving by back needs two presses within two
 * seconds, and the second press calls SystemUtil.killAllProcesses.
 */
package com.honeywell.his.ha.dc.app.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.SystemUtil;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

public class AppSettingActivity extends NavigationBarActivity
{

    private LinearLayout purgeRow;
    private LinearLayout refreshRow;
    private TextView purgeValueText;
    private TextView refreshValueText;
    private AppPreferences settings;
    View.OnClickListener refreshClickListener;
    View.OnClickListener purgeClickListener;
    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    long lastBackPressTime = 0 ;

    private void bindViews()
    {
        purgeRow = findViewById(R.id.purge_ll);
        refreshRow = findViewById(R.id.refresh_ll);
        purgeValueText = findViewById(R.id.purge_value_tv);
        refreshValueText = findViewById(R.id.refresh_value_tv);
        // The listener fields must already be set by initClickListeners, otherwise null listeners
        // would be attached.
        purgeRow.setOnClickListener(purgeClickListener);
        refreshRow.setOnClickListener(refreshClickListener);
    }

    private void updateValues()
    {
        int purgeTime = this.settings.getAutoPurgeTimeout();
        String purgeString;
        // Values of 1 or less use the singular: 1 gives "1 Day", 7 gives "7 Days" and 0 gives "0
        // Day".
        if (purgeTime > 1)
        {
            purgeString = purgeTime + " Days";
        } else
        {
            purgeString = purgeTime + " Day";
        }
        this.purgeValueText.setText(purgeString);
        boolean isRefreshEnabled = this.settings.isAutoRefreshSetUp();
        this.refreshValueText.setText(this.getString(isRefreshEnabled ? R.string.refresh_on : R.string.refresh_off));
    }

    private void initClickListeners()
    {
        this.purgeClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent =  new Intent( AppSettingActivity.this, AutoPurgeActivity.class);
                startActivity(intent);
            }
        };

        this.refreshClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               Intent intent = new Intent(AppSettingActivity.this, AutoRefreshActivity.class);
               startActivity(intent);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // For example, a press at time t shows the toast and stores t, a press at t+1500 kills the
        // processes, and a press at t+2500 would show the toast again instead.
        if( System.currentTimeMillis() - lastBackPressTime > 2000 ) {
            lastBackPressTime = System.currentTimeMillis() ;
            Toast.makeText(this, "Press the back key again in 2 seconds to exit", Toast.LENGTH_SHORT).show();
        } else {
            SystemUtil.killAllProcesses();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_settings);
        this.settings = AppPreferences.getInstance(this.getApplicationContext());
        this.setTitleWithNavigation(this.getString(R.string.title_settings), getResources().getColor(R.color.gray));
        this.setupResideMenu();
        this.initClickListeners();
        this.bindViews();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        this.updateValues();
    }
}
