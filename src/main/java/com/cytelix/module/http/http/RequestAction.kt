/*
 * Holds one queued task, which is a no-op lambda until it is assigned.
 */
package com.cytelix.module.http.http

public class RequestAction {
    var task: () -> Unit = {}
}
