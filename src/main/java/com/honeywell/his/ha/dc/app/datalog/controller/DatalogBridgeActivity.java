/*
 * Hosts a WebBridgeFragment that has the CMAPBridge plugin registered, placed in the container
 * view of the Capacitor library. onCreate applies the no-action-bar theme before inflating the
 * layout, sets up the reside menu and then adds the fragment. Back presses go to the fragment
 * first. Destruction of the activity is forwarded to the fragment.
 */
package com.honeywell.his.ha.dc.app.datalog.controller;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.honeywell.cmap.CMAPBridge;
import com.honeywell.cmap.cmapbridge.R;
import com.honeywell.his.ha.dc.app.setup.controller.WebBridgeFragment;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

public class DatalogBridgeActivity extends NavigationBarActivity implements View.OnClickListener {
    WebBridgeFragment bridgeFragment;

    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    private void applyTheme() {
        // the theme is looked up by name first, then set from the bridge library's resources
        getApplication().setTheme(
                getResources().getIdentifier("AppTheme_NoActionBar", "style", getPackageName())
        );
        setTheme(
                getResources().getIdentifier("AppTheme_NoActionBar", "style", getPackageName())
        );
        // The bridge library's style is applied last, so for the activity it overrides the style
        // that was looked up by name.
        setTheme(R.style.AppTheme_NoActionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout uses it.
        applyTheme();

        setContentView(R.layout.activity_datalog_bridge);

        setupResideMenu();

        // Initialize the Bridge
        showBridgeFragment();
    }

    private void showBridgeFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        bridgeFragment = WebBridgeFragment.newInstance();
        // The plugin is registered on the fragment before the fragment is added and the
        // transaction is committed.
        bridgeFragment.addPlugin(CMAPBridge.class);
        // The container id comes from the Capacitor library's R class, so activity_datalog_bridge
        // must contain a view with that id.
        fragmentTransaction.add(com.getcapacitor.android.R.id.container, bridgeFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // If the fragment reports it handled back, the activity stays open; if it did not, default
        // back handling runs. With no fragment the press does nothing.
        if (bridgeFragment != null && !bridgeFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the activity's own teardown, the fragment's onDestroy is called directly and the
        // call is logged at ERROR level.
        if(bridgeFragment != null){
            Log.write(Log.LogLevel.ERROR,tag,"onDestroy");
            bridgeFragment.onDestroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
