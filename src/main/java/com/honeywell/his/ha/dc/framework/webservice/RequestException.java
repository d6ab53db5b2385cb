/*
 * Checked exception that carries only a message string.
 */
package com.honeywell.his.ha.dc.framework.webservice;

public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
