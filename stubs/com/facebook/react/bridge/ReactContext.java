// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): the context of a running React instance. No JS engine runs here: calls that native code makes
// into JS modules (e.g. RCTDeviceEventEmitter.emit) are recorded, in order, for the JS side to read.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<Object[]> jsCalls = new ArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                    call[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, call, 1, args.length);
                    }
                    synchronized (jsCalls) {
                        jsCalls.add(call);
                    }
                    return null;
                });
    }

    /** What JS received: each entry is the JS module method's name followed by its arguments. */
    public List<Object[]> getJSCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }
}
