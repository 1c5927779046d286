/*
 * Holds network work back while a permission request is in progress, keeping it in a shared queue
 * to replay later, and also sets up TLS on an OkHttp builder. Callers go through
 * waitMidIfNecessary, which either runs the work at once on the calling thread or wraps it in a
 * RequestAction and queues it; executeWaitMidRequests later replays the queue.
 */
package com.cytelix.module.http.http

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * Pending requests held until permission handling finishes; only the private accessors are synchronized.
 */
private val sWaitMidRequest = mutableListOf<RequestAction>()

/**
 * Runs queued tasks in insertion order, then removes them from the queue; if a task throws, they are
 * never removed.
 */
fun executeWaitMidRequests() {
    // Tasks run on a copy, outside the lock, so a task can queue more work without changing the
    // list being iterated.
    val requests = snapshotWaitMidRequests()
    requests.forEach { it.task() }
    removeWaitMidRequests(requests)
}

@Synchronized
private fun snapshotWaitMidRequests(): List<RequestAction> = sWaitMidRequest.toList()

@Synchronized
private fun removeWaitMidRequests(done: List<RequestAction>) {
    // Matches by identity, so tasks queued while the snapshot was running stay in the queue for
    // the next replay.
    sWaitMidRequest.removeAll { action -> done.any { it === action } }
}

fun clearWaitMidRequest() {
    sWaitMidRequest.clear()
}

@Synchronized
private fun add(requestAction: RequestAction) {
    sWaitMidRequest.add(requestAction)
}

fun addWaitMidRequest(request: () -> Unit) {
    add(RequestAction().also { it.task = request })
}

fun waitMidIfNecessary(isRequestingPermissions: Boolean, request: () -> Unit) {
    if (isRequestingPermissions) {
        addWaitMidRequest(request)
    } else {
        request()
    }
}


fun OkHttpClient.Builder.ignoreHttpsSSL(): OkHttpClient.Builder {
    val trustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory use the platform's default trusted certificates.
    trustManagerFactory.init(null as KeyStore?)
    val trustManager =
        trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, arrayOf(trustManager), null)
    this.sslSocketFactory(sslContext.socketFactory, trustManager)
    return this
}
