/*
 * Stand-in for the app's API server: the endpoints of MusicVideoApi (pq/musicvideoplus/api/MusicVideoApi.kt), reached through
 * MusicVideoService's base URL (path /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object MusicVideoApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- card point, music-video flavour (issue 14) --

    }
}
