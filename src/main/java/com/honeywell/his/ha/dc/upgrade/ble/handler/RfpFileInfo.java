/*
 * Holds firmware and BLE version strings and a validity flag, each read and written through plain
 * accessors.
 */
package com.honeywell.his.ha.dc.upgrade.ble.handler;

public class RfpFileInfo {
    private String firmwareVersion;
    private String bleVersion;

    /**
     * Starts false, so an instance reports invalid until setValid(true) is called.
     */
    private boolean valid;
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getBleVersion() {
        return bleVersion;
    }

    public boolean isValid() {
        return valid;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setBleVersion(String bleVersion) {
        this.bleVersion = bleVersion;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setChecksum(String checksum) {
    }

    public void setSignature(String signature) {
    }

    public void setErrorMessage(String errorMessage) {
    }

    public void setTargetVersion(String targetVersion) {
    }
}
