/*
 * Receives the result of accepting one disclaimer page and moves RTMLegalDisclaimerActivity
 * forward. On success it drops the accepted page from the head of the activity's queue, then
 * either shows the next page or completes the disclaimer. On failure it offers exiting the app or
 * retrying the same page.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.view.View;

import com.getcapacitor.android.R;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.auth.callback.ApiCallback;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

class DisclaimerCallback implements ApiCallback<Boolean> {
    final RTMLegalDisclaimerActivity activity;
    final String pageName;

    DisclaimerCallback(RTMLegalDisclaimerActivity activity, String pageName) {
        this.activity = activity;
        this.pageName = pageName;
    }

    @Override
    public void onFailure(int code, String reason, Throwable throwable) {
        Log.log(Log.LogLevel.ERROR, "kkkk", "reason: "+reason);
        // Clears the shared loading dialog before the error dialog appears, so it is not left
        // showing underneath.
        if(activity.dialog!=null){
            activity.dialog.dismiss();
            activity.dialog = null;
        }
        // Cancel exits the whole app. Retry shows the progress dialog again and resubmits the same
        // page name through acceptPage.
        DialogUtils.showConfirmDialog(activity.activity,activity.activity.getString(R.string.warming), reason, activity.activity.getString(R.string.btn_cancel), (view)->{
            AppHolder.INSTANCE.exitApp();
        }, activity.activity.getString(R.string.str_action_retry), (view)->{
            this.retryPage(this.pageName, view);
        });


    }

    private void retryPage(String pageName, View view) {
        this.activity.showProgressDialog();
        this.activity.acceptPage(pageName);
    }

    @Override
    public void onSuccess(Boolean result) {
        if(activity.dialog!=null){
            activity.dialog.dismiss();
            activity.dialog = null;
        }
        // The page is removed only here, after it was accepted, so a failed page stays at the head
        // for retry. For example, queue [A, B] becomes [B] and B is shown, while [A] becomes empty
        // and the flow completes.
        activity.pollNextPage();
        if (activity.hasPages()) {
            activity.showNextPage();
        } else {
            activity.completeDisclaimer();
        }

    }
}
