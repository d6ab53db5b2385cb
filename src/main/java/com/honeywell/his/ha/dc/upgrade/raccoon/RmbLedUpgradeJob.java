/*
 * Drives an OTA image transfer as a state machine over OtaFeatureBase. advanceStatus moves
 * updateStatus one step along 0, 3, 4, 5, 6, 8, 9, 12 and back to 0, and doNextUpdateJob carries
 * out the action for the current status. The image comes from the raw resource rable under the
 * name "RMBLED_E_V2.02", the target version from the device's BLE instrument id, and the packet
 * size from the session's maximum length. Head and body response checks always return false, and
 * both command factories return null.
 */
package com.honeywell.his.ha.dc.upgrade.raccoon;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.ble.command.BaseBleCommander;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.device.raccoon.DeviceSession;
import com.honeywell.his.ha.dc.device.raccoon.RaccoonDevice;
import com.honeywell.his.ha.dc.c.d.sensor.DefaultSensorNames;
import com.honeywell.his.ha.dc.c.event.AddressLabel;
import com.honeywell.his.ha.dc.ota.OtaFeatureBase;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ModeSetting;
import com.honeywell.his.ha.dc.framework.app.AppManager;

/**
 * Firmware upgrade job for the RMBLED image.
 */
public class RmbLedUpgradeJob extends OtaFeatureBase {

    public RmbLedUpgradeJob(BaseDevice dev) {
        super(dev, new DefaultSensorNames());
    }

    @Override
    protected void doNextUpdateJob() {
        // Each status either sends its step at once or schedules it on handler, and statuses 7 and
        // 10 do nothing.
        switch (updateStatus) {
            case -1:
                Log.d(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                errorMessage = MCSApplication.getInstance().getString(R.string.rable_upgrade_error);
                finish(false);
                setStatus(0);
                // Only this error path re-enables incoming data on BaseBleCommander; the error
                // case in advanceStatus leaves the flag as it is.
                BaseBleCommander.ignoreIncoming = false;
                break;

            case 12:
                finish(true);
                setStatus(0);
                break;

            case 11:
                // Status 11 drops back to idle only after 120 s.
                handler.postDelayed(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        setStatus(0);
                    }
                }, 120 * 1000);
                break;

            case 9:
                // At status 9 the base class's updateErrorTask fires after 120 s unless something
                // removes it first.
                handler.postDelayed(updateErrorTask, 120 * 1000);
                break;

            case 4:
                handler.postDelayed(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        // After a 6 s pause the retry counter restarts at zero before polling.
                        retryCount = 0;
                        sendPollCommand();
                    }
                }, 6000);
                break;

            case 5:
                sendAckRequest();
                break;

            case 8:
                // Posted first; the finish request follows 300 ms later.
                AppManager.getInstance(context).post(new AddressLabel(device));
                handler.postDelayed(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        sendEndCommand();
                    }
                }, 300);
                break;

            case 6:
                beginSendingBody();
                break;

            case 3:
                // A pending cancel is checked once, before the package counts are worked out and
                // the head is sent.
                if (cancelRequested) {
                    abort();
                } else {
                    calculatePackageCounts();
                    beginSendingHeadStep();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected String getTargetVersion() {
        // Requires a RaccoonDevice, and the session used for the packet size must be a
        // DeviceSession, or the casts throw.
        return ((RaccoonDevice) device).getBLEInstruID();
    }

    @Override
    protected int getBleMtu() {
        return ((DeviceSession) deviceConnector).getMaxLength();
    }

    @Override
    protected void advanceStatus() {
        switch (updateStatus) {
            case -1:
                Log.d(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                errorMessage = MCSApplication.getInstance().getString(R.string.rable_upgrade_error);
                finish(false);
                setStatus(0);
                break;

            case 0:
                setStatus(3);
                break;

            case 3:
                Log.d(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_SENDING_HEAD");
                setStatus(4);
                break;

            case 4:
                setStatus(5);
                break;

            case 5:
                setStatus(6);
                break;

            case 6:
                // Status 7 is never entered from here; sending the body leads straight to the
                // finish request.
                setStatus(8);
                break;

            case 8:
                setStatus(9);
                break;

            case 9:
                // After status 12 the next advance returns the job to 0, ready for another run.
                setStatus(12);
                break;

            case 12:
                setStatus(0);
                break;

            default:
                break;
        }
    }

    @Override
    protected int getResourceId() {
        return R.raw.rable;
    }

    @Override
    protected String getImageName() {
        return "RMBLED_E_V2.02";
    }

    @Override
    protected AbstractCalCommand createCommand() {
        return null;
    }

    @Override
    protected ModeSetting createCommandBuilder() {
        return null;
    }

    @Override
    protected boolean isHeadResponse(byte[] data) {
        return false;
    }

    @Override
    protected boolean isBodyResponse(byte[] data) {
        return false;
    }
}
