/*
 * Runs an image update as a status-driven state machine on top of OtaFeatureBase. advanceStatus
 * moves the status forward in the fixed order 0, 3, 4, 5, 6, 8, 9, 12 and back to 0.
 * doNextUpdateJob does the work for the current status by calling the base class's head, poll,
 * body, ack and end steps, scheduling waits, or finishing. Status -1 ends the run as a failure in
 * both methods. The image comes from a fixed raw resource.
 */
package com.honeywell.his.ha.dc.firmware.upgrade2;

import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.ble.command.BaseDevice;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloController;
import com.honeywell.his.ha.dc.sensor.gas.BWSoloDevice;
import com.honeywell.his.ha.dc.sensor.gas.NullDeviceInfo;
import com.honeywell.his.ha.dc.c.event.AddressLabel;
import com.honeywell.his.device.command.AbstractCalCommand;
import com.honeywell.his.device.command.ModeSetting;
import com.honeywell.his.ha.dc.ota.OtaFeatureBase;
import com.honeywell.his.ha.dc.framework.app.AppManager;

public class RmbleFirmwareUpgrade extends OtaFeatureBase {
    public RmbleFirmwareUpgrade(BaseDevice baseDevice) {
        super(baseDevice, new NullDeviceInfo());
    }

    @Override
    protected void doNextUpdateJob() {
        // Statuses 7 and 10 do nothing here, and neither does any other unlisted value. Status 11
        // is handled, but advanceStatus never sets it.
        switch (this.updateStatus) {
            case -1:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                this.errorMessage = MCSApplication.getInstance().getString(R.string.upgrade_failed_on_device);
                // Reports failure with the device-failure text, then sets status 0, which
                // advanceStatus would move to 3.
                finish(false);
                setStatus(0);
                return;
            case 3:
                // A pending cancel aborts here, before any package count is computed or any data
                // is sent.
                if (this.cancelRequested) {
                    abort();
                    return;
                } else {
                    calculatePackageCounts();
                    beginSendingHeadStep();
                    return;
                }
            case 4:
                // Waits 6 s, then clears retryCount so polling starts with a fresh count.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RmbleFirmwareUpgrade.this.retryCount = 0;
                        RmbleFirmwareUpgrade.this.sendPollCommand();
                    }
                }, 6000);
                return;
            case 5:
                beginSendingBody();
                return;
            case 6:
                sendAckRequest();
                return;
            case 8:
                // The label event is posted first, and the finish request follows 300 ms
                // later.
                AppManager.getInstance(this.context).post(new AddressLabel(this.device));
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RmbleFirmwareUpgrade.this.sendEndCommand();
                    }
                }, 300);
                return;
            case 9:
                // Arms updateErrorTask for 120 s. This class does not remove the task when
                // advanceStatus moves 9 to 12.
                this.handler.postDelayed(this.updateErrorTask, 120000);
                return;
            case 12:
                finish(true);
                setStatus(0);
                return;
            case 11:
                // Returns to status 0 after 120 s.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RmbleFirmwareUpgrade.this.setStatus(0);
                    }
                }, 120000);
                return;
            default:
                return;
        }
    }

    @Override
    protected boolean isHeadResponse(byte[] data) {
        return false;
    }

    @Override
    protected boolean isBodyResponse(byte[] data) {
        return false;
    }

    @Override
    protected int getResourceId() {
        // The resource and image name are fixed. getTargetVersion returns the device's
        // getBLEInstruID value.
        return R.raw.rmble_v1_04;
    }

    @Override
    protected String getImageName() {
        return "RMBLEB_V1.04";
    }

    @Override
    protected String getTargetVersion() {
        return ((BWSoloDevice) this.device).getBLEInstruID();
    }

    @Override
    protected int getBleMtu() {
        // The cast throws ClassCastException when the connector is not a BWSoloController.
        return ((BWSoloController) this.deviceConnector).getMaxLength();
    }

    @Override
    protected ModeSetting createCommandBuilder() {
        // Both builder hooks return null.
        return null;
    }

    @Override
    protected AbstractCalCommand createCommand() {
        return null;
    }

    @Override
    protected void advanceStatus() {
        // Only changes the status. Statuses 7, 10 and 11 and other unlisted values stay as they
        // are.
        switch (this.updateStatus) {
            case -1:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_ERROR");
                this.errorMessage = MCSApplication.getInstance().getString(R.string.upgrade_failed_on_device);
                finish(false);
                setStatus(0);
                return;
            case 0:
                setStatus(3);
                return;
            case 3:
                Log.log(Log.LogLevel.ERROR, "hahaha", "doNextUpdateJob  UPDATE_STATUS_SENDING_HEAD");
                setStatus(4);
                return;
            case 4:
                setStatus(5);
                return;
            case 5:
                setStatus(6);
                return;
            case 6:
                setStatus(8);
                return;
            case 8:
                setStatus(9);
                return;
            case 9:
                setStatus(12);
                return;
            case 12:
                setStatus(0);
                return;
            default:
                return;
        }
    }
}
