/*
 * Fixed failure and success messages for firmware upgrades. The upgrade manager sends the
 * getReason text inside its progress events, so changing a message changes what listeners receive.
 */
package com.honeywell.his.ha.dc.firmware.upgrade3;

public enum UpgradeError {

    RFP_FILE_CHECK_ERR("File check error"),
    RFP_FILE_NO_BIN_ERR("File does not has bin file error"),
    FILE_TRANSFER_ERR("Transfer file to instrument error"),
    SEND_CMD_ERR("Send command timeout"),
    UPGRADE_VERIFY_ERR("Upgrade verify error"),
    UPGRADE_SUCCESS("Upgrade successful"),
    RFP_HEAD_CHECK_ERR("RFP head check err"),
    FIRMWARE_NOT_COVER("Firmware not cover"),
    DC_PARSE_ERROR("DC parse error"),
    DC_OPEN_FAIL("Can not open DC mode"),
    UPGRADE_USER_CANCEL("User Cancel");

    UpgradeError(String reason){
        this.mReason = reason;
    }
    private String mReason;

    public String getReason() {
        return mReason;
    }
}
