/*
 * Hosts a React Native page, registered as "BumpTestPageName", inside a navigation-bar screen and
 * forwards this activity's lifecycle and back key to the shared React instance manager. onCreate
 * builds the layout, wires the bottom bar, attaches the React root view, sends the "DeviceBump"
 * device state to the page and only then registers on the app event bus. The page then turns back
 * handling on or off with AndroidBackEvent and shows or hides the bottom bar with
 * NavigationVisibleEvent.
 */
package com.honeywell.his.ha.dc.app.cal_bump.bump;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.android.material.R;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;
import com.honeywell.his.ha.dc.framework.rn_module.RNBridge;
import com.honeywell.his.ha.dc.framework.rn_module.RNManager;

import com.squareup.otto.Subscribe;

public class NewBumpActivity extends NavigationBarActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Assigned in onCreate before bus registration, so a visibility event can never reach it while
     * it is still null.
     */
    private View bottomBar;

    // Exits the app only when back is pressed twice within two seconds
    @Override
    public void invokeDefaultOnBackPressed() {
        long time = System.currentTimeMillis();
        if ((time - lastBackPressTime) > 2 * 1000) {
            lastBackPressTime = time;
            Toast.makeText(this, "Press the back key again in 2 seconds to exit", Toast.LENGTH_SHORT).show();
        } else {
            AppHolder.INSTANCE.exitApp();
        }

    }

    /**
     * Time of the last press that showed the hint; starting at 0 makes the first press always show
     * it. Example: press at 10000 ms, next at 11500 gives 1500 ≤ 2000 and exits; a press at 13000
     * instead gives 3000 and shows the hint again.
     */
    long lastBackPressTime = 0;

    // Set by the page through RNBridge.enableAndroidBack.
    private boolean androidBackEnabled = false;

    /**
     * super is not called, so while androidBackEnabled is false the back key does nothing; when
     * true React gets the key and calls invokeDefaultOnBackPressed if the page leaves it
     * unhandled.
     */
    @Override
    public void onBackPressed() {

            if (androidBackEnabled) {
                RNManager.getInstance().getReactInstanceManager().onBackPressed();
            }   // handle back button

    }

    private void addReactView() {
        FrameLayout v = (FrameLayout) findViewById(R.id.container);
        View bumpTestView = RNManager.getReactRootView(this, "BumpTestPageName");
        v.addView(bumpTestView);
        RNBridge.sendDeviceStateEvent("DeviceBump");
    }

    @Subscribe
    public void onAndroidBackEvent(RNBridge.AndroidBackEvent event) {
        androidBackEnabled = event.enabled;
    }

    @Subscribe
    public void onChangeNavigationVisibleEvent(final RNBridge.NavigationVisibleEvent event) {
        // Bridge events are posted from React methods, which need not run on the UI thread, and
        // views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomBar.setVisibility(event.visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_bump);
        setupResideMenu();

        bottomBar = findViewById(R.id.bump_bottom_bar);
        bottomBar.setOnClickListener(navigationClickListener);

        addReactView();

        AppManager.getInstance(this).registerQuietly(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RNManager.getInstance().getReactInstanceManager().onHostDestroy(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The root view is released only when the activity is really ending, so a plain pause
        // keeps it for the next resume.
        if (isFinishing()) {
            RNManager.releaseReactRootView("BumpTestPageName");
        }

        RNManager.getInstance().getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing this as the back handler is what routes unhandled back presses to
        // invokeDefaultOnBackPressed.
        RNManager.getInstance().getReactInstanceManager().onHostResume(this, this);
    }

}
