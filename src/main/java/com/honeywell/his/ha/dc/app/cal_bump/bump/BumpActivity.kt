/*
 * Hosts a React Native bump test page inside a navigation-bar screen and forwards Android
 * lifecycle and back-button events to the shared React instance manager. On create it inflates the
 * layout, attaches the React root view and sends the current device's address and model name as a
 * "DeviceStateChange" event.
 */
package com.honeywell.his.ha.dc.app.cal_bump.bump

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.honeywell.his.ha.dc.R
import com.honeywell.his.ha.dc.framework.app.AppManager
import com.honeywell.his.ha.dc.framework.app.DeviceManager
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity
import com.honeywell.his.ha.dc.framework.rn_module.RNBridge
import com.honeywell.his.ha.dc.framework.rn_module.RNManager

class BumpActivity : NavigationBarActivity(), DefaultHardwareBackBtnHandler {

    override fun invokeDefaultOnBackPressed() {
        // Calls super directly, because calling onBackPressed here would send the press back to
        // React again.
        super.onBackPressed()
    }

    override fun onBackPressed() {
        // React handles back first and calls invokeDefaultOnBackPressed if the page does not
        // consume it.
        RNManager.getInstance().getReactInstanceManager().onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bump)

        setupResideMenu()
        findViewById<View>(R.id.ll_navigation).setOnClickListener(navigationClickListener)
        sendDeviceStateChange()

        AppManager.getInstance(this).registerQuietly(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RNManager.getInstance().getReactInstanceManager().onHostDestroy(this)
        // Uses the same page name as sendDeviceStateChange, so both must change together.
        RNManager.releaseReactRootView("BumpTestPageName")
    }

    override fun onPause() {
        super.onPause()
        RNManager.getInstance().getReactInstanceManager().onHostPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Passing this as the back handler is what lets React reach invokeDefaultOnBackPressed.
        RNManager.getInstance().getReactInstanceManager().onHostResume(this, this)
    }

    // Shows the React Native bump test page and tells it which device is connected.
    private fun sendDeviceStateChange() {
        findViewById<FrameLayout>(R.id.container).addView(RNManager.getReactRootView(this, "BumpTestPageName"))

        val params: HashMap<String, String> = HashMap()
        params["deviceID"] = DeviceManager.getInstance(this).currentDevice.address
        params["deviceName"] = DeviceManager.getInstance(this).currentDevice.modelName

        RNBridge.sendEvent("DeviceStateChange", params)
    }
}
