/*
 * Outcome codes for configuration transfers. Each carries a fixed English message that getReason
 * returns as a listener's failure text.
 */
package com.honeywell.his.ha.dc.c.p.model;

public enum TransferResult {

    NO_VALUE_CHANGED("No values changed"),
    DATA_TRANSFER_ERROR("Data transfer error"),
    UPGRADE_SUCCESS("Upload successful");

    private String mReason;

    TransferResult(String reason) {
        this.mReason = reason;
    }

    public String getReason() {
        return mReason;
    }
}
