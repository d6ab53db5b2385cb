// Stand-in for React Native (com.facebook.react; react-android is not served by a reachable registry): marks a view manager's setter for a JS prop: setter(view, value).
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
    /**
     * React Native's annotation also carries defaults such as defaultBoolean and defaultInt.
     */
    String name();
}
