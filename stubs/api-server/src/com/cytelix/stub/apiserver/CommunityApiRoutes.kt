/*
 * Stand-in for the app's API server: the endpoints of CommunityApi (pq/api/CommunityApi.kt), reached through
 * CommunityService's base URL (path /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object CommunityApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- community (issue 15) --

        // -- comments, share, follow (issue 10) --

    }
}
