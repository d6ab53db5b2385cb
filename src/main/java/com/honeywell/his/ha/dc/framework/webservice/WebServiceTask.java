/*
 * Runs request on AsyncTask's background thread and wraps either its value or the exception it
 * throws in a ServiceResult. On the main thread it then calls onSuccess or onError, logging errors
 * at WARN, and calls onFinished in both cases. doInBackground and onPostExecute are final, so
 * subclasses supply only request and the callbacks.
 */
package com.honeywell.his.ha.dc.framework.webservice;

import android.os.AsyncTask;

import com.honeywell.his.ha.dc.util.Log;

public abstract class WebServiceTask<Params, Progress, Result> extends AsyncTask<Params, Progress, ServiceResult<Result>> {
    private static final String TAG = "DC" + WebServiceTask.class.getSimpleName();

    @Override
    protected final ServiceResult<Result> doInBackground(Params... params) {
        ServiceResult<Result> result = new ServiceResult<>();

        try {
            result.setData(request(params));
        } catch (Exception e) {
            result.setError(e);
        }

        return result;
    }

    @Override
    protected void onCancelled(ServiceResult<Result> result) {
        // Cancelled tasks skip onSuccess and onError but still get onFinished.
        onFinished();
    }

    @Override
    protected final void onPostExecute(ServiceResult<Result> result) {
        if (result.getError() == null) {
            onSuccess(result.getData());
        } else {
            Log.log(Log.LogLevel.WARN, TAG, result.getError().toString());
            onError(result.getError());
        }

        onFinished();
    }

    protected abstract Result request(Params... params) throws Exception;

    protected abstract void onSuccess(Result result);

    protected abstract void onError(Exception e);

    protected void onFinished() { }
}
