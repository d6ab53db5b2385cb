// Stand-in for Capacitor 2.x's Bridge: holds the web view and the registered plugins, and takes a page's
// calls. The web pages are not in the tree, so callPluginMethod is the page's side: it hands the
// options of a call such as sendCommand({cmd, data}) to the plugin's @PluginMethod and returns the
// PluginCall that records what the plugin answers.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final Activity context;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private String serverAssetPath = "public";

    /**
     * Only stores the activity and web view and registers the plugins; Capacitor's bridge also
     * sets up the web view and loads the app into it.
     */
    public Bridge(Activity context, WebView webView, List<Class<? extends Plugin>> initialPlugins) {
        this.context = context;
        this.webView = webView;
        for (Class<? extends Plugin> pluginClass : initialPlugins) {
            registerPlugin(pluginClass);
        }
    }

    public void registerPlugin(Class<? extends Plugin> pluginClass) {
        NativePlugin annotation = pluginClass.getAnnotation(NativePlugin.class);
        if (annotation == null) {
            throw new IllegalArgumentException(pluginClass.getName() + " has no @NativePlugin");
        }
        String name = annotation.name().isEmpty() ? pluginClass.getSimpleName() : annotation.name();
        try {
            Plugin plugin = pluginClass.getDeclaredConstructor().newInstance();
            plugin.setBridge(this);
            plugins.put(name, plugin);
            plugin.load();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load plugin " + name, e);
        }
    }

    /**
     * A page's call of pluginName.methodName(options). A missing plugin or a method without
     * @PluginMethod rejects the call.
     */
    public PluginCall callPluginMethod(String pluginName, String methodName, JSObject options) {
        // Runs the plugin method on the caller's thread before returning; Capacitor's bridge posts
        // each call to its plugin thread.
        PluginCall call = new PluginCall(methodName, options);
        Plugin plugin = plugins.get(pluginName);
        Method method = null;
        if (plugin != null) {
            try {
                method = plugin.getClass().getMethod(methodName, PluginCall.class);
            } catch (NoSuchMethodException e) {
                method = null;
            }
        }
        if (method == null || !method.isAnnotationPresent(PluginMethod.class)) {
            call.error("No method " + methodName + " on plugin " + pluginName);
            return call;
        }
        try {
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            call.error(cause.toString(), null, cause instanceof Exception ? (Exception) cause : null);
        }
        return call;
    }

    public Activity getActivity() {
        return context;
    }

    public Context getContext() {
        return context;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setServerAssetPath(String path) {
        serverAssetPath = path;
    }

    public String getServerAssetPath() {
        return serverAssetPath;
    }

    /**
     * Always goes back in the web view; Capacitor's bridge first offers the press to the App
     * plugin's backButton listeners.
     */
    public void onBackPressed() {
        webView.goBack();
    }

    public void onNewIntent(Intent intent) {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnNewIntent(intent);
        }
    }

    public void onDestroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
    }
}
