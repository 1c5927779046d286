/*
 * Stand-in for the app's API server: the endpoints of RequestApi (pq/api/RequestApi.kt), reached through
 * RequestService's base URLs (path /longvideoapi/ and /). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object RequestApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- start, feed, detail, search (issues 5, 7) --
        on(LONG + "sys/config") { ok(Store.config) }
        on(LONG + "video/distribute/getAppInfo") {
            ok(JsonObject().apply {
                addProperty("appName", Store.appName)
                add("cateGoryList", JsonArray().apply { Store.categories.forEach { add(it) } })
            })
        }
        on(LONG + "video/distribute/category/videoList/v2") { c ->
            val categoryId = runCatching {
                JsonParser.parseString(c.str("categoryJson")).asJsonObject.get("categoryId").asInt
            }.getOrDefault(0)
            val ids = Store.categoryIds(categoryId)
            page(c, feed().filter { ids.isEmpty() || it.get("categoryId").asInt in ids }, c.int("pageNo", 1), c.int("pageSize", 10))
        }
        on(LONG + "video/recommend/app/recommandPage/list") { c ->
            page(c, feed().filter { it.get("id").asInt != c.int("currentVideoId") }, 1, c.int("pageSize", 10))
        }
        on(LONG + "video/v2/detail") { c ->
            Store.videoFor(c.int("videoId"), c.viewer)?.let { ok(it) } ?: fail(10006, "视频不存在")
        }
        on(LONG + "video/v2/appCache/detail") { c ->
            ok(Store.videosFor(c.str("videoIds").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }, c.viewer))
        }
        on(LONG + "video/favorite") { c -> favorite(c, true) }
        on(LONG + "video/unfavorite") { c -> favorite(c, false) }
        on(LONG + "video/played") { c ->
            synchronized(Store) {
                Store.videos[c.int("videoId")]?.let {
                    it.addProperty("playCount", it.get("playCount").asInt + 1)
                    it.addProperty("playCountTotal", it.get("playCountTotal").asInt + 1)
                }
            }
            report(c)
        }
        on(listOf(LONG + "video/realPlayed", LONG + "video/view")) { c -> report(c) }
        // hot words: the most played videos, each under its title (SearchHotVideo and HotSearchWord read the same list)
        on(LONG + "search/app/hot/videos") { c ->
            ok(JsonArray().apply {
                feed().sortedByDescending { it.get("playCount").asInt }.take(10).forEach { v ->
                    val id = v.get("id").asInt
                    add(JsonObject().apply {
                        addProperty("searchWord", v.get("title").asString)
                        addProperty("actuallySearchWord", v.get("title").asString)
                        addProperty("wordType", 0)
                        addProperty("appType", 0)
                        addProperty("hotestVideoId", id)
                        addProperty("coverImagePath", v.getAsJsonObject("coverImg")?.get("coverImgPath")?.asString ?: "")
                        add("videoEntity", Store.videoFor(id, c.viewer))
                    })
                }
            })
        }
        on(LONG + "search/app/userandvideo/list") { c ->
            val word = c.str("keyWord").orEmpty()
            ok(JsonObject().apply {
                add("videos", searchVideos(c, word, c.int("pageNo", 1), c.int("pageSize", 10)))
                add("user", searchUsers(word, c.int("pageNo", 1), c.int("pageSize", 10)))
            })
        }
        on(LONG + "search/app/video/list") { c ->
            ok(searchVideos(c, c.str("keyWord").orEmpty(), c.int("pageNo", 1), c.int("pageSize", 10)))
        }
        on(LONG + "search/app/user/list") { c ->
            ok(searchUsers(c.str("keyWord").orEmpty(), c.int("pageNo", 1), c.int("pageSize", 10)))
        }
        on(LONG + "search/app/report") { c -> report(c) }

        // -- user (issue 8) --
        on(LONG + "video/v2/app/loadHotsAndCountByCollectionId") { c ->
            val uid = c.int("targetUid")
            val videos = UserApiRoutes.videosOf(uid).let { v -> if (c.int("sortFiled") == 1) v.sortedByDescending { it.get("playCount").asInt } else v }
            val favorites = favoritesOf("u$uid")
            ok(JsonObject().apply {
                addProperty("videos", videos.size); addProperty("favoriteCount", favorites.size)
                add("videoList", Store.videosFor(videos.take(c.int("pageSize", 10)).map { it.get("id").asInt }, c.viewer))
                add("favoriteList", Store.videosFor(favorites.take(c.int("pageSize", 10)), c.viewer))
            })
        }
        on(LONG + "video/v2/favorite/list") { c ->
            ok(UserApiRoutes.cursorPage(c, favoritesOf(c.viewer).map { id -> id to (Store.videos[id]?.get("gmtCreateTimestamp")?.asLong ?: 0L) }))
        }
        on(LONG + "videoFavorite/loadUserVideoFavorites") { c ->
            ok(JsonArray().apply { add(JsonObject().apply {
                addProperty("collectionName", "喜欢"); addProperty("id", 0); addProperty("videos", favoritesOf("u" + c.int("loginUid")).size)
            }) })
        }
        // Share records {uid, videoId, shareId, ts}, newest first.
        on(LONG + "video/shareRecordList") { c ->
            val rows = synchronized(Store) { Store.table("shareRecords").filter { it.get("uid").asInt == c.uid }.sortedByDescending { it.get("ts").asLong } }
            ok(UserApiRoutes.cursorPage(c, rows.map { it.get("videoId").asInt to it.get("ts").asLong }))
        }
        on(LONG + "datashow/allow") { ok(false) }
        // The creator incentive: nobody has applied here, so its entrance stays hidden.
        on(ROOT + "incentive/creator/applyStatus") { ok(JsonObject().apply { addProperty("status", -1); addProperty("isShow", 0) }) }

        // -- messages (issue 9) --

        // -- comments, share, follow (issue 10) --

        // -- upload (issue 11) --

        // -- create (issue 12) --

        // -- card point (issue 14) --

        // -- community (issue 15) --

        // -- H5, payment (issue 16) --

        // -- push, ads, reports (issue 17) --

    }

    /** Public, usable videos, newest first. */
    fun feed(): List<JsonObject> = synchronized(Store) {
        Store.videos.values.filter { it.get("viewStatus")?.asInt != 2 }
            .sortedByDescending { it.get("gmtCreateTimestamp").asLong }
    }

    /** Page pageNo (from 1) of pageSize, as the viewer sees each video. */
    fun page(c: Call, all: List<JsonObject>, pageNo: Int, pageSize: Int): Reply {
        val from = ((pageNo.coerceAtLeast(1) - 1) * pageSize).coerceAtMost(all.size)
        val to = (from + pageSize.coerceAtLeast(0)).coerceAtMost(all.size)
        return ok(Store.videosFor(all.subList(from, to).map { it.get("id").asInt }, c.viewer))
    }

    private fun <T> pageOf(all: List<T>, pageNo: Int, pageSize: Int): List<T> {
        val from = ((pageNo.coerceAtLeast(1) - 1) * pageSize).coerceAtMost(all.size)
        return all.subList(from, (from + pageSize.coerceAtLeast(0)).coerceAtMost(all.size))
    }

    /** SearchVideoResultBean: the videos whose title or description holds the word. */
    private fun searchVideos(c: Call, word: String, pageNo: Int, pageSize: Int): JsonObject {
        val found = feed().filter {
            word.isNotEmpty() && (it.get("title").asString.contains(word, true) || it.get("descr")?.asString?.contains(word, true) == true)
        }
        return JsonObject().apply {
            addProperty("count", found.size)
            add("videos", Store.videosFor(pageOf(found, pageNo, pageSize).map { it.get("id").asInt }, c.viewer))
        }
    }

    /** SearchUserResultBean: the users whose nickname holds the word, with their video covers. */
    private fun searchUsers(word: String, pageNo: Int, pageSize: Int): JsonObject {
        val found = synchronized(Store) { Store.users.values.filter { word.isNotEmpty() && it.get("nickName").asString.contains(word, true) } }
        return JsonObject().apply {
            addProperty("count", found.size)
            add("users", JsonArray().apply {
                pageOf(found, pageNo, pageSize).forEach { u ->
                    val uid = u.get("uid").asInt
                    val covers = feed().filter { it.get("uid").asInt == uid }
                    add(JsonObject().apply {
                        add("wxUserInfoSimpleVO", u.deepCopy().apply { addProperty("videos", covers.size) })
                        add("videoCoverVOs", JsonArray().apply {
                            covers.take(3).forEach { v ->
                                add(JsonObject().apply {
                                    addProperty("coverImgPath", v.getAsJsonObject("coverImg")?.get("coverImgPath")?.asString ?: "")
                                    addProperty("uid", uid)
                                    addProperty("videoId", v.get("id").asInt)
                                })
                            }
                        })
                    })
                }
            })
        }
    }

    private fun favorite(c: Call, on: Boolean): Reply =
        if (Store.setFavorite(c.viewer, c.int("videoId"), on)) ok("") else fail(10006, "视频不存在")

    /** Ids of the videos a viewer liked, newest video first. */
    fun favoritesOf(viewer: String): List<Int> = synchronized(Store) {
        (Store.favorites[viewer] ?: emptySet<Int>()).filter { Store.videos.containsKey(it) }
            .sortedByDescending { Store.videos[it]!!.get("gmtCreateTimestamp").asLong }
    }

    fun report(c: Call): Reply {
        synchronized(Store) { Store.reports.add(mapOf("path" to c.path) + c.form + c.query) }
        return ok("")
    }
}
