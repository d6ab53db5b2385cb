package com.honeywell.his.ha.dc.c.event;

/**
 * The type Retry counter.
 */
public class RetryCounter {
    /**
     * Instantiates a new Retry counter.
     *
     * @param count the count
     */
    public RetryCounter(int count) {
    }
}
