/*
 * Setup screen for the server host, the port and the auto-purge period. onResume fills the inputs
 * from CommunicationPreferences and AppPreferences, and the seekbar listener keeps the chosen
 * period in purgeDays. The confirm button validates the host, then the port, and saves all three.
 * When a user is logged in and the host or port text differs from what was stored, the save is
 * followed by logout and a move to UserLoginActivity.
 */
package com.honeywell.his.ha.dc.app.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.libraries.maps.R;
import com.honeywell.his.ha.dc.app.user.controller.UserLoginActivity;
import com.honeywell.his.ha.dc.util.StringUtil;
import com.honeywell.his.ha.dc.data.store.AppPreferences;
import com.honeywell.his.ha.dc.data.store.CommunicationPreferences;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.view.PurgeSeekbar;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppSetupActivity extends NavigationBarActivity implements View.OnClickListener
{

    private EditText hostInput;
    private EditText portInput;
    private Button confirmButton;
    private PurgeSeekbar purgeSeekbar;
    private AppPreferences settings;
    private CommunicationPreferences setupConfig;
    private AuthManager authManager;
    /**
     * Days chosen for auto-purge, written to AppPreferences only when confirm passes validation.
     */
    private int purgeDays;

    private boolean validateHost()
    {
        // Empty input fails at once with the address error.
        boolean valid = (!StringUtil.isEmpty(hostInput.getText().toString()));
        if (!valid)
        {
            this.showError(getString(R.string.error_network_address));
            return false;
        } else
        {
            String address =  hostInput.getText().toString();
            // Each octet matches a number of one or two digits, or 100 to 199, 200 to 249, or 250
            // to 255; the lookahead rejects runs of three or more digits unless one of the later
            // branches matches them.
            Pattern ipPattern = Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b");
            Pattern hostPattern = Pattern.compile("((https):\\/\\/)*(\\w+(\\-\\w+)*)(\\.(\\w+(-\\w+)*))*(\\?\\S*)?");
            Pattern dottedNumberPattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
            String localHost = address.toLowerCase().replace("https://","");
            Matcher matcherIP = ipPattern.matcher(localHost);
            Matcher matcherHP = hostPattern.matcher(localHost);
            if(dottedNumberPattern.matcher(localHost).matches() && !matcherIP.matches()){
                this.showError(getString(R.string.error_network_address));
                valid = false;
            } else if(!matcherIP.matches() && !matcherHP.matches()) {
                this.showError(getString(R.string.error_network_address));
                valid = false;
            }
        }

        if (!valid)
        {
            return false;
        } else
        {
            return valid;
        }
    }

    private boolean validatePort()
    {
        boolean valid =  !StringUtil.isEmpty(portInput.getText().toString());
        if (!valid)
        {
            this.showError(getString(R.string.error_port));
            return false;
        } else
        {
            // At most six digits, so "8080" passes while "80a" and "1234567" fail, and
            // Integer.valueOf in saveSettings stays within int range.
            if (!portInput.getText().toString().matches("^\\d{1,6}$"))
            {
                this.showError(this.getString(R.string.error_port));
                valid = false;
            }
        }
        return valid;
    }

    private void bindViews()
    {
        this.hostInput = findViewById(R.id.host_edt);
        this.portInput = findViewById(R.id.port_edt);
        this.confirmButton = findViewById(R.id.confirm_btn);
        this.confirmButton.setOnClickListener(this);
        this.purgeSeekbar = (PurgeSeekbar) findViewById(R.id.purge_seekbar);
        this.purgeSeekbar.setOnRangeChangedListener(new PurgeSeekbar.OnRangeChangedListener()
        {
            @Override
            public void onRangeChanged(int index)
            {
                // Both branches leave purgeDays equal to the day count mapped from the chosen
                // index.
                int storedDays = AppSetupActivity.this.settings.getAutoPurgeTimeout();
                int day = AppSetupActivity.this.seekbarToDays(index);
                if (storedDays != day)
                {
                    AppSetupActivity.this.purgeDays = day;
                } else
                {
                    AppSetupActivity.this.purgeDays = storedDays;
                }
            }
        });
    }

    private void loadSettings()
    {
        this.hostInput.setText(this.setupConfig.getHostAddress());
        this.portInput.setText(String.valueOf(this.setupConfig.getActiveDataPort()));
        this.purgeDays = this.settings.getAutoPurgeTimeout();
        // A stored value other than 1, 7, 15 or 31 places the seekbar at index 0.
        this.purgeSeekbar.setSelect(this.daysToSeekbarIndex(this.purgeDays));
    }

    private void saveSettings()
    {
        String address = this.hostInput.getText().toString();
        String port = this.portInput.getText().toString();
        this.setupConfig.saveConnectionSettings(address, Integer.valueOf(port), "", 0, 0);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setup);

        this.settings = AppPreferences.getInstance(this.getApplicationContext());
        this.setupConfig = CommunicationPreferences.getInstance(this.getApplicationContext());
        this.authManager = AppManager.getInstance(this.getApplicationContext()).getAuthManager();
        this.setTitleWithNavigation(this.getString(R.string.title_settings), getResources().getColor(R.color.dark_blue));
        this.setupResideMenu();
        this.bindViews();

    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.confirm_btn)
        {
            boolean quit = false;
            // The port is checked only when the host passes, so at most one error shows.
            if (this.validateHost() && this.validatePort())
            {
                if (this.authManager.isLoggedIn())
                {
                    // A changed host or port requires a new login
                    quit = (!this.hostInput.getText().toString().equals(this.setupConfig.getHostAddress())
                                    || !this.portInput.getText().toString().equals(String.valueOf(this.setupConfig.getActiveDataPort())));
                }
                // quit is decided before saveSettings, since afterwards the stored host and port
                // would equal the inputs and no change could be seen.
                this.saveSettings();
                this.settings.setAutoPurgeTimeout(this.purgeDays);
                Toast.makeText(this, this.getString(R.string.message_save_success), Toast.LENGTH_SHORT).show();
            }

            // quit stays false when validation fails or nobody is logged in.
            if (quit)
            {
                this.authManager.logout();
                Intent intent = new Intent(this, UserLoginActivity.class);
                this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.loadSettings();
    }

    /**
     * Indices 0 to 3 map to 1, 7, 15 and 31 days; any other index also gives 31.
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
     * Inverse of seekbarToDays; an unlisted value such as 30 falls back to index 0.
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
