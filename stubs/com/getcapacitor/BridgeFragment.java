// Stand-in for Capacitor 2.x's BridgeFragment: a fragment showing one WebView (id "webview") that builds the
// Bridge with the plugins added before it is placed, and the start folder given in its "startDir" argument.
package com.getcapacitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class BridgeFragment extends Fragment {
    private static final String ARG_START_DIR = "startDir";

    protected Bridge bridge;
    private final List<Class<? extends Plugin>> initialPlugins = new ArrayList<>();

    public void addPlugin(Class<? extends Plugin> plugin) {
        initialPlugins.add(plugin);
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike Capacitor, which inflates its bridge_fragment layout, this stub builds the
        // FrameLayout and WebView in code.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        WebView webView = new WebView(inflater.getContext());
        webView.setId(getResources().getIdentifier("webview", "id", inflater.getContext().getPackageName()));
        layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load(savedInstanceState);
    }

    protected void load(Bundle savedInstanceState) {
        WebView webView = (WebView) ((ViewGroup) getView()).getChildAt(0);
        bridge = new Bridge(getActivity(), webView, initialPlugins);
        Bundle args = getArguments();
        if (args != null && args.getString(ARG_START_DIR) != null) {
            bridge.setServerAssetPath(args.getString(ARG_START_DIR));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bridge != null) {
            bridge.onDestroy();
        }
    }
}
