/*
 * Maps the three SOAP operation names to constants; getValue gives the exact name that is sent.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import com.honeywell.his.ha.dc.util.StringUtil;

public enum SoapMethod {
    START_SESSION("StartSession"),
    SEND_MESSAGE("SendMessage"),
    STOP_SESSION("StopSession");

    private String mMethodNameValue;

    SoapMethod(String value) {
        mMethodNameValue = value;
    }

    /**
     * Matching ignores case, so "sendmessage" gives SEND_MESSAGE. An empty or unknown name also
     * falls back to SEND_MESSAGE, so the result is never null.
     */
    public static SoapMethod fromValue(String value) {
        if (StringUtil.isEmpty(value)) {
            return SEND_MESSAGE;
        }

        SoapMethod[] methods = SoapMethod.values();

        for (SoapMethod method : methods) {
            if (method.mMethodNameValue.compareToIgnoreCase(value) == 0) {
                return method;
            }
        }

        return SEND_MESSAGE;
    }

    public String getValue() {
        return mMethodNameValue;
    }
}
