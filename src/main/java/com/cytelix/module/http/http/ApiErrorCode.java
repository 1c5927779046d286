/*
 * Empty marker interface that declares no constants and no methods.
 */
package com.cytelix.module.http.http;

public interface ApiErrorCode {

}
