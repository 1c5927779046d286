/*
 * Stand-in for the app's API server: the endpoints of MessageApi (pq/api/MessageApi.kt), reached through
 * MessageService's base URLs (path / and /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object MessageApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- messages (issue 9) --

        // -- feed (issue 7) --

        // -- push (issue 17) --

    }
}
