/*
 * Holds either a result value or the exception raised instead. Both start null, and WebServiceTask
 * decides success by checking the error, not the data.
 */
package com.honeywell.his.ha.dc.framework.webservice;

public class ServiceResult<Result> {
    private Exception error;
    private Result data;

    public ServiceResult() {
        this(null, null);
    }

    public ServiceResult(Result data, Exception error) {
        this.data = data;
        this.error = error;
    }

    public Exception getError() {
        return error;
    }

    public Result getData() {
        return data;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public void setData(Result data) {
        this.data = data;
    }
}
