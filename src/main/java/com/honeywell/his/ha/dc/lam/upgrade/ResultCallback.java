/*
 * A one-method callback that delivers a single asynchronous result of the given type.
 */
package com.honeywell.his.ha.dc.lam.upgrade;

public interface ResultCallback<Result> {
    void onResult(Result result);
}
