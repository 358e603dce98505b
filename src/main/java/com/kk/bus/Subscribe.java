package com.kk.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for methods that subscribe to events that occur on the bus.
 *
 * Classes with one or more subscribe methods must use {@link com.kk.bus.Bus#register}
 * and the corresponding {@link com.kk.bus.Bus#unregister}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
