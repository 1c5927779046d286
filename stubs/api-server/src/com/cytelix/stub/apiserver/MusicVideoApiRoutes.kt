/*
 * Stand-in for the app's API server: the endpoints of MusicVideoApi (pq/musicvideoplus/api/MusicVideoApi.kt), reached through
 * MusicVideoService's base URL (path /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object MusicVideoApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- card point, music-video flavour --
        // Home pager: one group a category the server's videos are in, its videos in it.
        on(LONG + "rhythmapp/homepage/getAllVideos") { c ->
            val videos = synchronized(Store) { Store.videos.keys.toList() }
            val groups = JsonArray()
            Store.categories.forEach { cat ->
                val id = cat.get("categoryId").asInt
                val ids = Store.videos.values.filter { it.get("categoryId").asInt == id }.map { it.get("id").asInt }
                    .filter { it in videos }
                if (ids.isNotEmpty()) groups.add(JsonObject().apply {
                    addProperty("categoryId", id); addProperty("categoryName", cat.get("categoryName").asString)
                    addProperty("categoryEmoji", ""); add("videos", Store.videosFor(ids, c.viewer))
                })
            }
            ok(groups)
        }
        // User home page: who the user is and how many videos they have; their videos a page at a time.
        on(LONG + "rhythmapp/user/getMypageUserInfo") { c ->
            val u = Store.user(c.int("targetUid")) ?: return@on fail(10007, "用户不存在")
            ok(JsonObject().apply {
                addProperty("uid", u.get("uid").asInt); addProperty("nickName", u.get("nickName").asString)
                addProperty("avatarUrl", u.get("avatarUrl").asString)
                addProperty("videoCount", Store.videos.values.count { it.get("uid").asInt == u.get("uid").asInt })
            })
        }
        on(LONG + "rhythmapp/user/listUserVideos") { c ->
            val pageNum = c.int("pageNum", 1); val pageSize = c.int("pageSize", 20)
            val ids = Store.videos.values.filter { it.get("uid").asInt == c.int("targetUid") }.map { it.get("id").asInt }
            ok(Store.videosFor(ids.drop((pageNum - 1) * pageSize).take(pageSize), c.viewer))
        }

    }
}
