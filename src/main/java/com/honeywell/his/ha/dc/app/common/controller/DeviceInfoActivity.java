/*
 * Shows the serial number, model number and firmware version of the device that DeviceManager
 * reports as current, and keeps them up to date. onCreate sets up the toolbar, builds the slide
 * animations, binds the three text views and fills them from the current device. When a
 * DeviceHolder event arrives through the Otto @Subscribe callback for a device with the same
 * serial number, that device replaces the one shown and the text views are rewritten.
 */
package com.honeywell.his.ha.dc.app.common.controller;

import com.honeywell.his.ha.dc.R;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.honeywell.his.ha.dc.c.d.n.event.DeviceHolder;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.app.DeviceManager;

import com.squareup.otto.Subscribe;

public class DeviceInfoActivity extends BaseActivity {
    private RelativeLayout containerLayout;
    private TextView serialNumberText;
    private TextView modelNumberText;
    private TextView firmwareVersionText;
    private Animation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private BaseDevice deviceInfo;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        configureToolbar(getString(R.string.device_info),
                getResources().getColor(R.color.title_text_dark),
                R.mipmap.back, R.string.back);
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // bindViews must run before loadDeviceInfo, because updateViews writes straight into the
        // TextView fields and would find them null otherwise.
        initAnimations();
        bindViews();
        loadDeviceInfo();
    }

    /**
     * RELATIVE_TO_SELF with 1f means an offset of one full view width, so slide-in moves the view
     * from x = width to x = 0 over 300 ms and slide-out does the reverse, each played once.
     */
    private void initAnimations() {
        // right to left, slide in
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideInAnimation.setDuration(300);
        slideInAnimation.setRepeatCount(0);

        // right direction, slide out
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slideOutAnimation.setDuration(300);
        slideOutAnimation.setRepeatCount(0);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide-out ends, the container is hidden and the activity finishes, so
                // starting slideOutAnimation on a view also closes this screen.
                containerLayout.setVisibility(View.GONE);
                finish();
            }
        };

        slideOutAnimation.setAnimationListener(animationListener);
    }

    /**
     * Find views
     */
    private void bindViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.device_info_container);
        serialNumberText = (TextView) findViewById(R.id.device_info_serial_number);
        modelNumberText = (TextView) findViewById(R.id.device_info_model_number);
        firmwareVersionText = (TextView) findViewById(R.id.device_info_firmware_version);
    }

    /**
     * Load connected device instance
     */
    private void loadDeviceInfo() {
        // With no current device the field stays null and the text views keep whatever the layout
        // gives them.
        deviceInfo = DeviceManager.getInstance(activity).getCurrentDevice();
        if (deviceInfo != null) {
            updateViews();
        }
    }

    /**
     * Update views
     */
    private void updateViews() {
        // The null check is repeated here because this method is also reached from the event
        // callback.
        if (deviceInfo != null) {
            modelNumberText.setText(deviceInfo.getModelNumber());
            firmwareVersionText.setText(deviceInfo.getFirmwareVersion());
            serialNumberText.setText(deviceInfo.getSerialNumber());
        }
    }

    // ======================== Event callback =================================

    @Subscribe
    public void onDeviceConnectedEventReceived(DeviceHolder deviceHolder) {
        // Only a device that is already shown gets refreshed, and only by one with a matching
        // serial: if "A1" is shown, an event for "A1" replaces it and an event for "B2" is
        // ignored.
        BaseDevice baseDevice = deviceHolder.getBaseDevice();
        if (deviceInfo != null && baseDevice != null
                && baseDevice.getSerialNumber().equals(deviceInfo.getSerialNumber())) {
            // The reference is replaced, not merged, so the model, firmware and serial all come
            // from the newly received device.
            deviceInfo = baseDevice;
            updateViews();
        }
    }
}
