/*
 * Runtime-visible method annotation whose value marks a request as needing a logged-in user; it
 * defaults to false.
 */
package com.cytelix.piaoquanvideoplus.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Monitor {

    /**
     * 是否需要用户登录后才能请求
     */
    boolean value() default false;
}
