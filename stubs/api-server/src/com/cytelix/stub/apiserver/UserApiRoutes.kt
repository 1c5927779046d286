/*
 * Stand-in for the app's API server: the endpoints of UserApi (pq/api/UserApi.kt), reached through
 * UserService's base URLs (path /longvideoapi/ and /). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

object UserApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- upload (issue 11): the user's own videos, newest first (UserApi.loadLatelyVideosByCollectionId) --
        on(LONG + "video/v2/loadLatelyVideosByCollectionId") { c ->
            val target = c.int("targetUid")
            val last = c.long("lastTimestamp")
            val mine = synchronized(Store) {
                Store.videos.values.filter { it.get("uid").asInt == target && (target == c.uid || it.get("viewStatus")?.asInt != 2) }
                    .filter { last <= 0 || it.get("gmtCreateTimestamp").asLong < last }
                    .sortedByDescending { it.get("gmtCreateTimestamp").asLong }
                    .take(c.int("pageSize", 20).coerceAtLeast(1))
            }
            ok(Store.videosFor(mine.map { it.get("id").asInt }, c.viewer))
        }

        // -- user, login, profile (issue 8) --

        // -- start, feed (issue 7) --

        // -- messages (issue 9) --

        // -- comments, share, follow (issue 10) --
        on(LONG + "comment/updelete") { c ->
            RequestApiRoutes.deleteComment(c.str("commentId"), c.uid, Store.videos[c.int("videoId")]?.get("uid")?.asInt?.takeIf { it == c.uid } ?: -1)
        }

        // -- community (issue 15) --

        // -- push, ads, reports (issue 17) --
        // UserService.deviceInfo goes to the push center's own host: the body is RequestBody's
        // {"baseInfo":{..},"params":{"brand","registerId","deviceToken"}}; the last one per brand stands.
        on(ROOT + "push/collect/deviceInfo") { c ->
            val params = c.json?.asJsonObject?.getAsJsonObject("params") ?: return@on fail(1, "no params")
            val devices = Store.table("pushDevices")
            synchronized(devices) {
                devices.removeAll { it.get("brand") == params.get("brand") }
                devices.add(params)
            }
            ok("")
        }

    }
}
