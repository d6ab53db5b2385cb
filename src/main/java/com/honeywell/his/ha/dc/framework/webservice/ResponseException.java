/*
 * Checked exception holding a message only, with no cause.
 */
package com.honeywell.his.ha.dc.framework.webservice;

public class ResponseException extends Exception {
    public ResponseException(String message) {
        super(message);
    }
}
