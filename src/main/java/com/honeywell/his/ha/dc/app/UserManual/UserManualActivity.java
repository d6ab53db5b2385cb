/*
 * Shows the bundled HTML user manual in a WebView under the navigation bar. onCreate inflates the
 * layout, sets the title and configures the WebView. onResume then loads the manual from the app's
 * assets, so the page reloads each time the screen comes back to the front. The inner client keeps
 * links inside the same WebView and calls the page's getData script after each load.
 */
package com.honeywell.his.ha.dc.app.UserManual;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.framework.app.NavigationBarActivity;

public class UserManualActivity extends NavigationBarActivity {
    private WebView webView;

    private void initWebView() {
        this.webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new ManualWebViewClient());
        // Built-in zoom with the display controls hidden gives pinch zoom without on-screen
        // buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        WebView.setWebContentsDebuggingEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_manual);
        setupResideMenu();
        setTitleWithNavigation(activity.getResources().getString(R.string.user_manual), getResources().getColor(R.color.navigation_title_color));
        initWebView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.webView.loadUrl("file:///android_asset/manual/Default.htm");
    }

    private class ManualWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished load, including followed links, so getData is called on
            // each page the view shows.
            UserManualActivity.this.webView.loadUrl("javascript:getData(json)");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
