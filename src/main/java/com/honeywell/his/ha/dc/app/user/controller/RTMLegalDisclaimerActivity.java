/*
 * Shows a queue of legal disclaimer pages one at a time as PDFs and needs each one accepted before
 * authorization completes. The page names arrive as the "page_names" intent extra, and the head of
 * the list is the page on screen. Accepting sends that name through AuthManager.checkPassword with
 * a DisclaimerCallback. That callback removes the head on success and calls back into showNextPage
 * or completeDisclaimer. Cancelling, the toolbar back arrow and an expired-legal state all exit
 * the app instead.
 */
package com.honeywell.his.ha.dc.app.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.getcapacitor.android.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.honeywell.his.ha.dc.app.rtm.RtmManager;
import com.honeywell.his.ha.dc.auth.controller.AuthManager;
import com.honeywell.his.ha.dc.framework.app.AppHolder;
import com.honeywell.his.ha.dc.framework.app.AppManager;
import com.honeywell.his.ha.dc.framework.app.BaseActivity;
import com.honeywell.his.ha.dc.framework.view.dialog.LoadingDialog;
import com.honeywell.his.ha.dc.framework.view.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class RTMLegalDisclaimerActivity extends BaseActivity {
    private PDFView pdfView;
    private AuthManager authManager;
    private View.OnClickListener cancelListener;
    private View.OnClickListener acceptListener;
    private List<String> pageNames = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtm_legal_disclaimer);
        this.setupToolbar(getString(R.string.str_legal_disclaimer), AppHolder.INSTANCE.getColor(R.color.colorPrimary), R.mipmap.ic_arrow_back_24px);
        initListeners();
        toolbar.setNavigationOnClickListener((view) -> AppHolder.INSTANCE.exitApp());
        this.pdfView = (PDFView) this.findViewById(R.id.pdfView);
        Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this.cancelListener);
        Button btnAccept = (Button) this.findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this.acceptListener);
        this.authManager = AppManager.getInstance(this).getAuthManager();
        this.readPageNames(this.getIntent());
        // When expired, no page is rendered and the only way out is exiting the app.
        if (RtmManager.sharedAccess.getInstance().hasExpiredLegal()) {
            DialogUtils.showSingleButtonDialog(this.activity, activity.getString(R.string.warming), getString(R.string.str_legal_disclaimer_expired), activity.getString(R.string.ok), (view) -> AppHolder.INSTANCE.exitApp());
        } else {
            this.showNextPage();
        }

    }

    /**
     * Dismisses any dialog still showing before replacing the shared dialog field, so an older
     * loading dialog is not left open behind the new one.
     */
    public void showProgressDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = LoadingDialog.showMessage(activity, getString(R.string.str_alert_legal_disclaimer));
    }

    /**
     * Renders the head page without removing it; an empty queue leaves the view unchanged.
     */
    final void showNextPage() {
        if (this.pageNames.size() > 0) {
            String name = this.pageNames.get(0);
            byte[] data = this.loadPageBytes(name);
            // Falls back to the bundled asset when no bytes are available or they cannot be rendered
            if (data != null) {
                try {
                    this.pdfView.fromBytes(data).load();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.pdfView.fromAsset(name).load();
                }
            } else {
                this.pdfView.fromAsset(name).load();
            }

        }
    }

    /**
     * Returns the removed head name, or an empty string when the queue is already empty, so
     * calling it on an empty queue is harmless.
     */
    final String pollNextPage() {
        return this.pageNames.size() > 0 ? this.pageNames.remove(0) : "";
    }

    private byte[] loadPageBytes(String name) {
        return this.authManager.buildRtmPayload(name);
    }

    final boolean hasPages() {
        return this.pageNames.size() > 0;
    }

    /**
     * Called by DisclaimerCallback once the queue is empty; notifies AuthManager and then closes
     * the activity.
     */
    final void completeDisclaimer() {
        this.authManager.onAuthorized();
        this.finish();
    }

    private void initListeners() {
        this.cancelListener = (view) -> AppHolder.INSTANCE.exitApp();
        this.acceptListener = (view) -> {
            this.onAcceptClicked(view);
        };
    }

    /**
     * Does nothing when no pages remain, for example when the intent carried no page list.
     */
    private void onAcceptClicked(View view) {
        if (this.pageNames.size() > 0) {
            this.showProgressDialog();
            String pageName = this.pageNames.get(0);
            this.acceptPage(pageName);
        }

    }

    /**
     * The page name travels into the callback so a failure can retry exactly this page.
     */
    final void acceptPage(String pageName) {
        this.authManager.checkPassword(pageName, new DisclaimerCallback(this, pageName));
    }

    /**
     * Replaces any previous queue; a missing extra leaves it empty.
     */
    private void readPageNames(Intent intent) {
        this.pageNames.clear();
        ArrayList<String> pageList = intent.getStringArrayListExtra("page_names");
        intent.getStringArrayListExtra("page_names");
        if (pageList != null) {
            this.pageNames.addAll(pageList);
        }

    }
}
