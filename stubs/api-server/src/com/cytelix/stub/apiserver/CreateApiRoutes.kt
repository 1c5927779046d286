/*
 * Stand-in for the app's API server: the endpoints of CreateApi (pq/api/CreateApi.kt), reached through
 * CreateService's base URLs (path /longvideoapi/ and /). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object CreateApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- create (issue 12) --

        // -- muxer, drafts (issue 13) --

        // -- card point (issue 14) --

        // -- upload (issue 11) --

        // -- feed, player (issue 7) --

    }
}
