/*
 * Stand-in for the app's API server: the endpoints of DraftApi (pq/api/DraftApi.kt), reached through
 * DraftService's base URL (path /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object DraftApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- muxer, drafts (issue 13) --

        // -- create (issue 12) --

        // -- upload (issue 11) --

    }
}
