package com.cytelix.piaoquanvideoplus.http

import com.cytelix.piaoquanvideoplus.App

private val sWaitMidRequest = ArrayList<RequestAction>()

/**
 * Runs every queued request in insertion order, then empties the queue so each runs at most once.
 */
fun executeWaitMidRequests() {
  sWaitMidRequest.forEach {
    it.task()
  }

  sWaitMidRequest.clear()
}

fun clearWaitMidRequest() = sWaitMidRequest.clear()

/**
 * Only adding is synchronized; executeWaitMidRequests and clearWaitMidRequest touch the same list
 * without the lock.
 */
@Synchronized
private fun add(requestAction: RequestAction) {
  sWaitMidRequest.add(requestAction)
}

fun addWaitMidRequest(request: () -> Unit) {
  val requestAction = RequestAction()
  requestAction.task = request
  add(requestAction)
}

/**
 * While permissions are being requested the request is queued instead of run.
 */
fun waitMidIfNecessary(request: () -> Unit) {
  if (App.get().isRequestingPermissions) {
    addWaitMidRequest(request)
  } else {
    request()
  }
}
