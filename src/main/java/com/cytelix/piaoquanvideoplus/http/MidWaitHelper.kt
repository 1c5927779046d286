package com.cytelix.piaoquanvideoplus.http

import com.cytelix.piaoquanvideoplus.App

private val sWaitMidRequest = ArrayList<RequestAction>()

/**
 * Runs every queued request in insertion order, then removes them from the queue so each runs at
 * most once.
 */
fun executeWaitMidRequests() {
  val requests = snapshotWaitMidRequests()
  requests.forEach {
    it.task()
  }

  removeWaitMidRequests(requests)
}

@Synchronized
private fun snapshotWaitMidRequests(): List<RequestAction> = sWaitMidRequest.toList()

@Synchronized
private fun removeWaitMidRequests(done: List<RequestAction>) {
  sWaitMidRequest.removeAll { action -> done.any { it === action } }
}

fun clearWaitMidRequest() = sWaitMidRequest.clear()

/**
 * Adding, and executeWaitMidRequests' copy and removal, are synchronized; clearWaitMidRequest
 * touches the same list without the lock.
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
