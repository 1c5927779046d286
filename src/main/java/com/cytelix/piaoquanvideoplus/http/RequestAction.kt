/*
 * Wraps one no-argument task, which defaults to a no-op, so it can be queued.
 */
package com.cytelix.piaoquanvideoplus.http

class RequestAction {
  var task: () -> Unit = {}
}
