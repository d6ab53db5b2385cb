/*
 * Hosts the Capacitor web bridge in a navigation-bar screen and turns requests from the web page
 * into native actions. onCreate applies the theme, inflates the layout and adds a
 * WebBridgeFragment carrying the CMAPBridge plugin. While the activity is registered on the event
 * bus, it receives CMAPRequest commands and the page-load event. The data URI of the launch intent
 * or of any new intent is sent to the page as an "sbc_router" notification. A PDF review opens
 * PdfReviewActivity for a result and keeps the request in pendingRequest until onActivityResult
 * answers it.
 */
package com.honeywell.his.ha.dc.app.setup.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getcapacitor.JSObject;
import com.honeywell.cmap.CMAPBridge;
import com.honeywell.cmap.cmapbridge.R;
import com.honeywell.his.ha.dc.MCSApplication;
import com.honeywell.his.ha.dc.app.remote_cal.controller.PdfReviewActivity;
import com.honeywell.his.ha.dc.util.Log;
import com.honeywell.his.ha.dc.cmap.CMAPConnector;
import com.honeywell.his.ha.dc.d.eventbus.EventBusUtils;
import com.honeywell.his.ha.dc.core.pdf.PdfGenerator;
import com.honeywell.his.ha.dc.core.pdf.PdfTask;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainBridgeActivity extends NavigationBarActivity implements View.OnClickListener {

    /**
     * Set in setupBridgeFragment during onCreate; back presses and new intents are handed to it,
     * and each use checks it for null.
     */
    WebBridgeFragment bridgeFragment;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick it up.
        applyTheme();
        setContentView(R.layout.main_layout);
        setupResideMenu();
        setupBridgeFragment();
    }

    /**
     * A launch URI is routed once, when this screen's page has loaded (its bridge does not exist
     * yet in onCreate); later URIs arrive through onNewIntent.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPageLoaded(CMAPBridge.CMAPOnLoad event) {
        sendRouteEvent(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so bus events reach this screen only between
        // onResume and onPause.
        EventBusUtils.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusUtils.registerIfAbsent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bridgeFragment != null) {
            Log.print(Log.LogLevel.ERROR, tag, "onDestroy");
            bridgeFragment.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (bridgeFragment != null) {
            // The web view's history is used first; the activity's default back handling runs only
            // when the page cannot go back.
            if (!bridgeFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new URI is routed to the page, and the intent is then handed to the bridge so its
        // plugins also receive it.
        sendRouteEvent(intent);
        hideMenuAndKeyboard();

        if (bridgeFragment != null) bridgeFragment.handleNewIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handleEventBus(final CMAPBridge.CMAPRequest request) {
        String cmd = request.cmd;
        if (cmd.equals("cmd_menu_toggle")) {
            runOnUiThread(this::hideMenuAndKeyboard);
        } else if (cmd.equals("cmd_backToNative")) {
            runOnUiThread(this::onBackPressed);
        } else if (cmd.equals("cmd_history_cellClick")) {
            runOnUiThread(() -> forwardHistoryData(request));
        } else if (cmd.equals("cmd_general_calibration_pdf")) {
            // PDF generation starts on the posting thread with the payload under request.data's
            // "data" key, and its callback answers the web call with the result object or the
            // error message.
            new PdfGenerator(MCSApplication.getInstance().getBaseContext()).generate(request.data.getJSObject("data"), new PdfTask.Callback() {
                @Override
                public void onSuccess(JSObject obj) {
                    request.call.success(obj);
                }

                @Override
                public void onError(String msg) {
                    request.call.error(msg);
                }
            });

        } else if (cmd.equals("cmd_calibration_review_pdf")) {
            runOnUiThread(() -> startPdfReview(request));
        } else if (cmd.equals("cmd_logToNative")) {
            Log.print(Log.LogLevel.ERROR, tag, request.data.toString());
        }
    }


    private void forwardHistoryData(CMAPBridge.CMAPRequest request) {
        handlePushMessage(request.data);
    }

    private void sendRouteEvent(Intent intent) {
        // An intent without a data URI still notifies the page, with an empty url; state is always
        // "SideBar".
        String target = "";
        if (intent.getData() != null) {
            Uri uri = intent.getData();
            target = uri.toString();
        }
        JSObject obj = new JSObject();
        obj.put("url", target);
        obj.put("state", "SideBar");
        CMAPConnector.getInstance().sendNotify("sbc_router", obj);
    }

    private void applyTheme() {
        // The style is looked up by name in this app's package and set on both the application and
        // the activity; the last call then sets the activity theme from the bridge library's
        // resource constant.
        int appTheme = getResources().getIdentifier("AppTheme_NoActionBar", "style", getPackageName());

        getApplication().setTheme(appTheme);
        setTheme(appTheme);
        setTheme(R.style.AppTheme_NoActionBar);
    }

    private void setupBridgeFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        bridgeFragment = WebBridgeFragment.newInstance();
        bridgeFragment.addPlugin(CMAPBridge.class);
        // The container id comes from Capacitor's resources; committing this transaction attaches
        // the bridge fragment there.
        fragmentTransaction.add(com.getcapacitor.android.R.id.container, bridgeFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stored review request is always answered: result true for a result code of 20000,
        // result false for any other.
        if (requestCode == 20000 && pendingRequest != null) {
            JSObject ret = new JSObject();
            ret.put("result", resultCode == 20000);
            pendingRequest.call.success(ret);
            pendingRequest = null;
        }
    }

    /**
     * Holds at most one review request; a new review replaces it, and onActivityResult clears it
     * after replying.
     */
    private CMAPBridge.CMAPRequest pendingRequest;

    private void startPdfReview(CMAPBridge.CMAPRequest request) {
        // When the request has no data.path entry, nothing is started and no reply is sent.
        if (request.data.has("data") && request.data.getJSObject("data").has("path")) {
            Intent intent = new Intent(this, PdfReviewActivity.class);
            intent.putExtra("PDF_FILEPATH", request.data.getJSObject("data").getString("path"));
            pendingRequest = request;
            startActivityForResult(intent, 20000);
        }
    }
}
