/*
 * Runtime-retained method annotation with a single boolean that defaults to false and can be read
 * by reflection.
 */
package com.cytelix.module.http.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Monitor {

    boolean value() default false;

}
