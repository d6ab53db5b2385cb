// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): one React instance: it loads the packages' modules and view managers and follows its host
// activity. No JS engine runs here, so callNativeMethod and createView are the JS side's calls into
// native code, and a back press that JS would take goes to the host's default handler.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;

    public ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    /**
     * In this stub the context exists from construction onward; React Native returns null here
     * until the React context has been created in the background.
     */
    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        this.currentActivity = activity;
        this.defaultBackButtonHandler = defaultBackButtonHandler;
    }

    /**
     * The empty body sends no pause to the context's lifecycle listeners, unlike React Native,
     * where onHostPause moves the instance out of the resumed state and notifies them.
     */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            defaultBackButtonHandler = null;
        }
    }

    public void onBackPressed() {
        if (defaultBackButtonHandler != null) {
            defaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    /** JS calling moduleName.methodName(args): only a @ReactMethod of a loaded module answers. */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = modules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && method.getParameterCount() == args.length) {
                try {
                    method.invoke(module, args);
                    return;
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No @ReactMethod " + moduleName + "." + methodName);
    }

    /** JS placing the native component viewName with its props. */
    @SuppressWarnings("unchecked")
    public View createView(Context context, String viewName, ReadableMap props) {
        ViewManager manager = viewManagers.get(viewName);
        if (manager == null) {
            throw new IllegalArgumentException("No view manager " + viewName);
        }
        View view = manager.createView(new ThemedReactContext(reactContext, context));
        manager.updateProperties(view, props);
        return view;
    }
}
