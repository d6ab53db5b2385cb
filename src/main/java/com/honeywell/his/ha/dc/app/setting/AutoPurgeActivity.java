/*
 * Screen for choosing the auto-purge period on a seekbar whose four positions map to 1, 7, 15 or
 * 31 days. onResume loads the stored period into selectedDays and the seekbar, and the seekbar
 * listener updates selectedDays as the user moves it. The toolbar's navigation button writes
 * selectedDays to AppPreferences and closes the screen.
 */
package com.honeywell.his.ha.dc.app.setting;

import android.os.Bundle;
import android.view.View;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.PurgeSeekbar;

public class AutoPurgeActivity extends BaseActivity
{
    private PurgeSeekbar purgeSeekbar;
    private AppPreferences settings;
    /**
     * Pending period in days; it becomes the stored timeout only when the navigation button is
     * pressed.
     */
    private int selectedDays;

    private void bindSeekbar()
    {
        this.purgeSeekbar = (PurgeSeekbar) this.findViewById(R.id.purge_seekbar);
        this.purgeSeekbar.setOnRangeChangedListener(new PurgeSeekbar.OnRangeChangedListener()
        {
            @Override
            public void onRangeChanged(int index)
            {
                // Compared against the stored timeout; picking the stored value sets
                // selectedDays back to it.
                int storedDays = AutoPurgeActivity.this.settings.getAutoPurgeTimeout();
                int days = AutoPurgeActivity.this.seekbarToDays(index);
                if (storedDays != days)
                {
                    AutoPurgeActivity.this.selectedDays = days;
                }
                else
                {
                    AutoPurgeActivity.this.selectedDays = storedDays;
                }
            }
        });
    }

    private void loadSelection()
    {
        this.selectedDays = this.settings.getAutoPurgeTimeout();
        // A stored value not in the table shows as index 0, while selectedDays keeps that stored
        // value until the seekbar changes.
        this.purgeSeekbar.setSelect(this.daysToSeekbarIndex(this.selectedDays));
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_purge);
        this.settings = AppPreferences.getInstance(this.getApplicationContext());
        this.configureToolbar(this.getString(R.string.title_purge), this.getResources().getColor(R.color.gray), R.drawable.icon_back_white, R.string.global_back);
        this.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Saves before finish so that AppSettingActivity's onResume reads the new value.
                AutoPurgeActivity.this.settings.setAutoPurgeTimeout(AutoPurgeActivity.this.selectedDays);
                AutoPurgeActivity.this.finish();
            }
        });
        this.bindSeekbar();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.loadSelection();
    }

    /**
     * Indices 0 to 3 map to 1, 7, 15 and 31 days; any other index gives 31.
     */
    private int seekbarToDays(int value)
    {
        switch (value)
        {
            case 0:
                return 1;
            case 1:
                return 7;
            case 2:
                return 15;
            case 3:
                return 31;
            default:
                return 31;
        }
    }

    /**
     * Inverse of seekbarToDays; an unlisted value such as 30 gives index 0, which is displayed as
     * 1 day.
     */
    private int daysToSeekbarIndex(int days)
    {
        int index;
        switch (days)
        {
            case 1:
                index = 0;
                break;
            case 7:
                index = 1;
                break;
            case 15:
                index = 2;
                break;
            case 31:
                index = 3;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

}
