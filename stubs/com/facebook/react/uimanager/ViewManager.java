// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): makes the native view of a JS component, sets its props through the @ReactProp setters and
// takes the commands JS sends to it.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /** Sets each prop in props whose name a @ReactProp setter of this manager carries. */
    public void updateProperties(T view, ReadableMap props) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.hasKey(prop.name())) {
                // Only map, array and string values are read here, so a boolean or number setter
                // gets a String; React Native converts each prop by the setter's parameter type.
                Object value = method.getParameterTypes()[1] == ReadableMap.class ? props.getMap(prop.name())
                        : method.getParameterTypes()[1] == ReadableArray.class ? props.getArray(prop.name())
                        : props.getString(prop.name());
                try {
                    method.invoke(this, view, value);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }
}
