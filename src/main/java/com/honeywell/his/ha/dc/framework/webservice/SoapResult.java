/*
 * Pairs a numeric result code with a message.
 */
package com.honeywell.his.ha.dc.framework.webservice;

public class SoapResult {
    private int code = 0;
    private String message;

    public SoapResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only codes 200 to 499 count as success, so LiveRequestExecutor's 200 passes and its 1000 to
     * 1005 codes fail.
     */
    public boolean isSuccess() {
        return code >= 200 && code < 500;
    }
}
