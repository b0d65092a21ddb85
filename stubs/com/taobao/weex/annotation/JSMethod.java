/* Stand-in for the Weex SDK's JSMethod, which is not available here: marks a method JS may call. */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Weex's JSMethod also has an alias element, which this stub lacks.
     */
    boolean uiThread() default true;
}
