// Stand-in for Capacitor 2.x's @NativePlugin: marks a Plugin class; name defaults to the class's simple name.
package com.getcapacitor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NativePlugin {
    /**
     * Capacitor's annotation also has permissions and requestCodes.
     */
    String name() default "";
}
