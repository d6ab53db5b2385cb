/*
 * A Capacitor bridge fragment that serves the web app from "public". It lets the host activity
 * delegate back presses and new intents to the bridge. After loading, it finds the web view and
 * passes pause, resume and destroy on to it.
 */
package com.honeywell.his.ha.dc.app.setup.controller;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.BridgeFragment;
import com.google.maps.android.R;

public class WebBridgeFragment extends BridgeFragment {
    /**
     * The "startDir" argument names the web asset directory the bridge loads from.
     */
    public static WebBridgeFragment newInstance() {
        WebBridgeFragment fragment = new WebBridgeFragment();
        Bundle args = new Bundle();
        args.putString("startDir", "public");
        fragment.setArguments(args);
        return fragment;
    }

    // Navigates back inside the web view when it has history; returns whether it did.
    public boolean handleBackPressed() {
        // Before the bridge exists, this reports false so the host falls back to its default back
        // handling.
        if (bridge == null) return false;
        if (this.bridge.getWebView().canGoBack()) {
            this.bridge.onBackPressed();
            return true;
        }
        return false;
    }

    protected void handleNewIntent(Intent intent) {
        // Does nothing while the bridge is not yet created or when the intent is null.
        if (bridge != null && intent != null) {
            this.bridge.onNewIntent(intent);
        }
    }


    private WebView webView;

    @Override
    protected void load(Bundle savedInstanceState) {
        super.load(savedInstanceState);

        // The launch intent is delivered here because calls made before the bridge existed were
        // skipped. The web view stays null without a fragment view, and then the lifecycle
        // forwarding below does nothing.
        handleNewIntent(getActivity().getIntent());
        if (getView() != null) {
            webView = getView().findViewById(R.id.webview);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(webView != null){
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
