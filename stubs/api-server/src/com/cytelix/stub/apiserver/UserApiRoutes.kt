/*
 * Stand-in for the app's API server: the endpoints of UserApi (pq/api/UserApi.kt), reached through
 * UserService's base URLs (path /longvideoapi/ and /). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object UserApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- user, login, profile (issue 8) --

        // -- start, feed (issue 7) --

        // -- messages (issue 9) --

        // -- comments, share, follow (issue 10) --
        on(LONG + "comment/updelete") { c ->
            RequestApiRoutes.deleteComment(c.str("commentId"), c.uid, Store.videos[c.int("videoId")]?.get("uid")?.asInt?.takeIf { it == c.uid } ?: -1)
        }

        // -- community (issue 15) --

    }
}
