/*
 * Defines IDLE, an UpdateState created with code 0 and used as the default state.
 */
package com.honeywell.his.ha.dc.update;

public class UpdateState {

    /**
     * Default state
     */
    public static final UpdateState IDLE = new UpdateState(0);

    public UpdateState(int code) {
    }
}
