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
        // -- start, feed, detail, search --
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
            // a recommendation list: the next videos this viewer was not yet handed (the app asks a network
            // load-more with the same pageNo), each handed out once; the video of a share copied to the
            // clipboard (h5MsgVid) comes first, whatever its category
            val shared = { v: JsonObject -> v.get("id").asInt == c.int("h5MsgVid") }
            val fresh = synchronized(Store) {
                handOut(c.viewer, "feed", feed().filter { v -> shared(v) || ids.isEmpty() || v.get("categoryId")?.asInt in ids }
                    .sortedByDescending(shared), c.int("pageSize", 10)) { it.get("id").asInt }
            }
            page(c, fresh, 1, c.int("pageSize", 10))
        }
        // a video's recommendations: the next videos this viewer was not yet recommended, each handed out once
        // (page "recommend"); the video they are asked for counts as handed, so it is not recommended after it
        on(LONG + "video/recommend/app/recommandPage/list") { c ->
            val current = c.int("currentVideoId")
            val fresh = synchronized(Store) {
                handOut(c.viewer, "recommend", feed().filter { it.get("id").asInt == current }, 1) { it.get("id").asInt }
                handOut(c.viewer, "recommend", feed(), c.int("pageSize", 10)) { it.get("id").asInt }
            }
            page(c, fresh, 1, c.int("pageSize", 10))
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
        on(listOf(LONG + "video/realPlayed", LONG + "video/view", LONG + "video/videoActionReport")) { c -> report(c) }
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

        // -- user --
        on(LONG + "video/v2/app/loadHotsAndCountByCollectionId") { c ->
            val uid = c.int("targetUid")
            val videos = UserApiRoutes.videosOf(uid).let { v -> if (c.int("sortFiled") == 1) v.sortedByDescending { it.get("playCount").asInt } else v }
            val favorites = favoritesOf("u$uid")
            ok(JsonObject().apply {
                addProperty("videos", videos.size); addProperty("favoriteCount", favorites.size)
                // each with its lastTimestamp, the cursor the load-more asks after (as the lists' own pages)
                add("videoList", UserApiRoutes.cursorPage(c, videos.map { it.get("id").asInt to it.get("gmtCreateTimestamp").asLong }))
                add("favoriteList", UserApiRoutes.cursorPage(c, favorites.map { id -> id to (Store.videos[id]?.get("gmtCreateTimestamp")?.asLong ?: 0L) }))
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

        // -- messages --

        // -- comments, share, follow --
        // Comments: rows of the table "comments" in CommentBean / SecondCommentBean fields, plus "top" (the top
        // comment's id, "" for a top comment); praises and stamps are rows {viewer, commentId} in "commentPraises" /
        // "commentStamps". Newest first.
        on(LONG + "comment/app/page") { c ->
            val tops = synchronized(Store) { comments().filter { it.get("top").asString.isEmpty() && it.get("videoId").asInt == c.int("videoId") } }
            val twoLayerNum = c.int("twoLayerNum", 3)
            ok(JsonObject().apply {
                add("objs", JsonArray().apply {
                    pageOf(tops, c.int("pageNum", 1), c.int("pageSize", 10)).forEach { t ->
                        add(commentFor(c, t).apply {
                            add("secondVOs", JsonArray().apply { secondsOf(t).take(twoLayerNum).forEach { add(commentFor(c, it)) } })
                        })
                    }
                })
            })
        }
        on(LONG + "comment/second/page") { c ->
            val top = synchronized(Store) { comments().find { it.get("id").asString == c.str("topCommentId") } }
                ?: return@on fail(10010, "评论不存在")
            ok(JsonObject().apply {
                add("objs", JsonArray().apply {
                    pageOf(secondsOf(top), c.int("pageNum", 1), c.int("pageSize", 10)).forEach { add(commentFor(c, it)) }
                })
            })
        }
        on(LONG + "comment/top/save") { c ->
            val videoId = c.int("videoId")
            if (Store.videos[videoId] == null) return@on fail(10006, "视频不存在")
            val row = newComment(c, videoId, "")
            synchronized(Store) { Store.videos[videoId]?.let { it.addProperty("commentCount", it.get("commentCount").asInt + 1) } }
            ok(commentFor(c, row))
        }
        on(LONG + "comment/second/save") { c ->
            val top = synchronized(Store) { comments().find { it.get("id").asString == c.str("topCommentId") } }
                ?: return@on fail(10010, "评论不存在")
            val videoId = top.get("videoId").asInt
            val row = newComment(c, videoId, top.get("id").asString)
            synchronized(Store) {
                comments().find { it.get("id").asString == c.str("repliedCommentId") }?.let {
                    row.addProperty("repliedNickName", it.get("nickName").asString)
                    row.addProperty("repliedUid", it.get("uid").asInt)
                }
                Store.videos[videoId]?.let { it.addProperty("commentCount", it.get("commentCount").asInt + 1) }
            }
            ok(commentFor(c, row))
        }
        // own comments (comment/delete); the video's author deletes others' through comment/updelete (UserApiRoutes)
        on(LONG + "comment/delete") { c -> deleteComment(c.str("commentId"), c.uid, 0) }
        on(LONG + "comment/praise") { c -> mark(c, "commentPraises", "praiseNumber") }
        on(LONG + "comment/stamp") { c -> mark(c, "commentStamps", "stampNumber") }
        on(LONG + "comment/report") { c -> report(c) }
        // Share reports raise the video's counts; the share data point back at this server.
        on(LONG + "video/shared/weixin/friend") { c -> shared(c, "shareCountFriend") }
        on(LONG + "video/shared/h5") { c -> shared(c, "shareCount") }
        on(LONG + "user/share/report") { c -> report(c) }
        on(LONG + "video/app/share/getVideoAppShareWxFriendData") { c ->
            val v = Store.videoFor(c.int("videoId"), c.viewer) ?: return@on fail(10006, "视频不存在")
            ok(JsonObject().apply {
                addProperty("shareImgPath", v.get("shareImgPath")?.takeIf { !it.isJsonNull }?.asString ?: "")
                addProperty("shareTitle", v.get("title").asString)
                addProperty("shareWeappRawId", "")
            })
        }
        on(LONG + "video/app/share/getVideoH5ShareLink") { c ->
            if (Store.videos[c.int("videoId")] == null) fail(10006, "视频不存在")
            else ok(Store.base + "/share/video?videoId=" + c.int("videoId") + "&pageSource=" + c.str("pageSource").orEmpty())
        }

        // -- upload --
        // video/send (VideoBean): the uploaded object becomes a video of the poster, newest first in its lists
        on(LONG + "video/send") { c ->
            if (c.uid == 0) return@on fail(10001, "未登录")
            val key = c.str("videoPath") ?: return@on fail(10002, "videoPath为空")
            if (!Store.objects.containsKey(key)) return@on fail(10003, "视频文件不存在")
            val id = Store.nextId()
            val now = System.currentTimeMillis()
            val cover = c.str("coverImgPath")?.takeIf { it.isNotEmpty() }?.let { OssStore.url(it) } ?: "${Store.base}/media/cover.png"
            val v = JsonObject().apply {
                addProperty("id", id); addProperty("uid", c.uid)
                addProperty("title", c.str("title") ?: ""); addProperty("descr", c.str("descr") ?: "")
                addProperty("videoPath", OssStore.url(key)); addProperty("fileExtensions", c.str("fileExtensions") ?: "mp4")
                add("coverImg", JsonObject().apply {
                    addProperty("coverImgPath", cover); addProperty("width", c.int("coverImgWidth")); addProperty("height", c.int("coverImgHeight"))
                    addProperty("thumbnailImagePath", cover)
                })
                addProperty("thumbnailImagePath", cover); addProperty("shareImgPath", cover)
                addProperty("width", c.int("width")); addProperty("height", c.int("height")); addProperty("rotate", c.str("rotate") ?: "0")
                addProperty("totalTime", c.int("totalTime")); addProperty("playCount", 0); addProperty("playCountTotal", 0)
                addProperty("favoriteds", 0); addProperty("shareCount", 0); addProperty("commentCount", 0)
                addProperty("status", 1); addProperty("transcodeStatus", 3); addProperty("auditStatus", 0)
                addProperty("viewStatus", c.int("viewStatus", 1)); c.str("topicId")?.toIntOrNull()?.let { addProperty("topicId", it) }
                addProperty("gmtCreateTimestamp", now); addProperty("lastTimestamp", now)
            }
            synchronized(Store) { Store.videos[id] = v; Store.user(c.uid)?.let { u -> u.addProperty("videos", (u.get("videos")?.asInt ?: 0) + 1) } }
            ok(Store.videoFor(id, c.viewer))
        }
        // video/updateVideo: the poster changes cover, title, description, visibility or topic of its video
        on(LONG + "video/updateVideo") { c ->
            val v = Store.videos[c.int("videoId")]?.takeIf { it.get("uid").asInt == c.uid } ?: return@on fail(10006, "视频不存在")
            synchronized(Store) {
                c.str("title")?.let { v.addProperty("title", it) }
                c.str("descr")?.let { v.addProperty("descr", it) }
                c.str("viewStatus")?.toIntOrNull()?.let { v.addProperty("viewStatus", it) }
                c.str("topicId")?.toIntOrNull()?.let { v.addProperty("topicId", it) }
                c.str("coverImgPath")?.takeIf { it.isNotEmpty() }?.let { path ->
                    val url = if (path.startsWith("http")) path else OssStore.url(path)
                    v.getAsJsonObject("coverImg")?.addProperty("coverImgPath", url)
                    v.addProperty("thumbnailImagePath", url)
                }
            }
            ok(Store.videoFor(v.get("id").asInt, c.viewer))
        }
        on(LONG + "producevideo/reportSendVideo") { c -> report(c) }

        // -- create --

        // -- card point --

        // -- community --

        // -- H5, payment --
        // The running red-packet activity the server holds (ActivityInfo fields; none until one is set);
        // its page is the small bridge page below, served by this server.
        on(LONG + "app/activity/getActivityInfo") { c ->
            ok(H5Activity.current?.deepCopy()?.apply {
                if (get("h5Url")?.asString.isNullOrEmpty()) {
                    val host = c.headers["Host"] ?: c.headers["host"] ?: "localhost"
                    addProperty("h5Url", "http://$host${LONG}app/activity/page")
                }
            })
        }
        on(LONG + "app/activity/page") { _ ->
            Reply(200, "text/html; charset=utf-8", H5Activity.PAGE.toByteArray(Charsets.UTF_8))
        }
        on(LONG + "app/activity/inviteFriendJoin") { c ->
            ok(JsonObject().apply {
                addProperty("h5ShareUrl", "http://${c.headers["host"] ?: "localhost"}${LONG}app/activity/page?appActivityId=${c.int("appActivityId")}")
                addProperty("shareTitle", "红包活动"); addProperty("shareDesc", ""); addProperty("shareImagePath", Store.base + "/media/cover.png")
            })
        }
        // An order for the activity's entry money: rows of "orders" {businessOrderId, payStatus (Payment's
        // order status, 0 until paid), prepayId}. Nothing here pays it: WeChat Pay is a stand-in.
        on(LONG + "order/payActivityMoney") { c ->
            val orderId = "o" + Store.nextId()
            val prepayId = "wx" + Store.nextId()
            synchronized(Store) {
                Store.table("orders").add(JsonObject().apply {
                    addProperty("businessOrderId", orderId); addProperty("payStatus", 0); addProperty("prepayId", prepayId)
                    addProperty("uid", c.uid); addProperty("amount", c.long("appActivityAmount"))
                })
            }
            ok(JsonObject().apply {
                addProperty("businessOrderId", orderId); addProperty("payId", prepayId); addProperty("payStatus", 0)
                add("clientParams", JsonObject().apply {
                    addProperty("prepayid", prepayId); addProperty("partnerid", ""); addProperty("noncestr", orderId)
                    addProperty("timestamp", (System.currentTimeMillis() / 1000).toString())
                    addProperty("signType", ""); addProperty("sign", ""); addProperty("appid", "")
                })
            })
        }
        on(LONG + "order/orderStatus") { c ->
            synchronized(Store) { Store.table("orders").firstOrNull { it.get("businessOrderId").asString == c.str("orderNo") } }
                ?.let { ok(it.get("payStatus").asInt) } ?: fail(10006, "订单不存在")
        }

        // -- push, ads, reports --
        // The ad places (AdPositionInfoVO list) and the splash ad config (AdConfigBean) the server holds;
        // none are seeded, so the app shows no ad.
        on(LONG + "ad/position/info") { ok(synchronized(Store) { Store.table("adPositions").toList() }) }
        on(LONG + "ad/config") { ok(synchronized(Store) { Store.table("adConfig").firstOrNull() } ?: JsonObject()) }
        // 举报: the reason groups the server holds (ReportReasonGroup); a report is kept with its video and reason
        on(LONG + "video/report/reason/list") { ok(synchronized(Store) { Store.table("reportReasons").toList() }) }
        on(LONG + "video/report") { c -> report(c) }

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
                        add("wxUserInfoSimpleVO", u.deepCopy().apply {
                            addProperty("videos", covers.size); addProperty("playCountFormatStr", UserApiRoutes.playCountOf(uid))
                        })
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

    private fun comments(): MutableList<JsonObject> = Store.table("comments")

    private fun secondsOf(top: JsonObject): List<JsonObject> = synchronized(Store) {
        comments().filter { it.get("top").asString == top.get("id").asString }
    }

    /** A comment row as the viewer sees it: praise / stamp are the viewer's. */
    private fun commentFor(c: Call, row: JsonObject): JsonObject = synchronized(Store) {
        val id = row.get("id").asString
        row.deepCopy().apply {
            addProperty("praise", if (Store.table("commentPraises").any { it.get("viewer").asString == c.viewer && it.get("commentId").asString == id }) 1 else 0)
            addProperty("stamp", if (Store.table("commentStamps").any { it.get("viewer").asString == c.viewer && it.get("commentId").asString == id }) 1 else 0)
            addProperty("secondNumber", comments().count { it.get("top").asString == id })
        }
    }

    private fun newComment(c: Call, videoId: Int, top: String): JsonObject {
        val u = Store.user(c.uid)
        val row = JsonObject().apply {
            addProperty("id", Store.nextId().toString())
            addProperty("top", top)
            addProperty("topCommentId", top)
            addProperty("videoId", videoId)
            addProperty("uid", c.uid)
            addProperty("nickName", u?.get("nickName")?.asString ?: "")
            addProperty("avatarUrl", u?.get("avatarUrl")?.asString ?: "")
            addProperty("content", c.str("content").orEmpty())
            addProperty("commentType", if (top.isEmpty()) 1 else 2)
            addProperty("praiseNumber", 0)
            addProperty("stampNumber", 0)
            addProperty("sendTimeDescr", "刚刚")
        }
        synchronized(Store) { comments().add(0, row) }
        return row
    }

    /** Removes a comment (and a top comment's replies) when uid wrote it, or videoAuthor owns its video. */
    fun deleteComment(commentId: String?, uid: Int, videoAuthor: Int): Reply = synchronized(Store) {
        val row = comments().find { it.get("id").asString == commentId } ?: return fail(10010, "评论不存在")
        val owner = Store.videos[row.get("videoId").asInt]?.get("uid")?.asInt
        if (uid == 0 || (row.get("uid").asInt != uid && owner != videoAuthor)) return fail(10011, "无权删除")
        val gone = comments().filter { it === row || it.get("top").asString == commentId }
        comments().removeAll(gone)
        Store.videos[row.get("videoId").asInt]?.let { it.addProperty("commentCount", (it.get("commentCount").asInt - gone.size).coerceAtLeast(0)) }
        ok("")
    }

    /** Praise / stamp: status 0 sets the viewer's mark, 1 takes it back; the comment's count follows. */
    private fun mark(c: Call, table: String, count: String): Reply = synchronized(Store) {
        val id = c.str("commentId")
        val row = comments().find { it.get("id").asString == id } ?: return fail(10010, "评论不存在")
        val marks = Store.table(table)
        val mine = marks.find { it.get("viewer").asString == c.viewer && it.get("commentId").asString == id }
        if (c.int("status") == 0 && mine == null) {
            marks.add(JsonObject().apply { addProperty("viewer", c.viewer); addProperty("commentId", id) })
            row.addProperty(count, row.get(count).asInt + 1)
        } else if (c.int("status") == 1 && mine != null) {
            marks.remove(mine)
            row.addProperty(count, row.get(count).asInt - 1)
        }
        ok("")
    }

    private fun shared(c: Call, count: String): Reply {
        synchronized(Store) {
            val v = Store.videos[c.int("videoId")] ?: return fail(10006, "视频不存在")
            v.addProperty(count, (v.get(count)?.asInt ?: 0) + 1)
        }
        return report(c)
    }

    private fun favorite(c: Call, on: Boolean): Reply =
        if (Store.setFavorite(c.viewer, c.int("videoId"), on)) ok("") else fail(10006, "视频不存在")

    /** Ids of the videos a viewer liked, newest video first. */
    fun favoritesOf(viewer: String): List<Int> = synchronized(Store) {
        (Store.favorites[viewer] ?: emptySet<Int>()).filter { Store.videos.containsKey(it) }
            .sortedByDescending { Store.videos[it]!!.get("gmtCreateTimestamp").asLong }
    }

    /**
     * A recommendation: the first [n] of [items] not yet handed to [viewer] on [page], now recorded as handed
     * (table "recommended", rows {viewer, page, id}).
     */
    fun handOut(viewer: String, page: String, items: List<JsonObject>, n: Int, id: (JsonObject) -> Int): List<JsonObject> = synchronized(Store) {
        val handed = Store.table("recommended")
        items.filter { v -> handed.none { it.get("viewer").asString == viewer && it.get("page").asString == page && it.get("id").asInt == id(v) } }
            .take(n).onEach { v -> handed.add(JsonObject().apply { addProperty("viewer", viewer); addProperty("page", page); addProperty("id", id(v)) }) }
    }

    fun report(c: Call): Reply {
        synchronized(Store) { Store.reports.add(mapOf("path" to c.path) + c.form + c.query) }
        return ok("")
    }
}

/** The red-packet activity the server holds, and the page the app loads for it. */
object H5Activity {
    @Volatile
    var current: JsonObject? = null

    /** Asks the app for the user (appLogin) and shows the answer; share and back buttons call the app. */
    const val PAGE = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>红包活动</title></head><body>
<div id="user"></div>
<button id="share" onclick="WebViewJavascriptBridge.callHandler('appShare','',function(){})">share</button>
<button id="back" onclick="WebViewJavascriptBridge.callHandler('appGotoPlayVideo','',function(){})">back</button>
<script>
document.addEventListener('WebViewJavascriptBridgeReady', function () {
  WebViewJavascriptBridge.callHandler('appLogin', '', function (r) { document.getElementById('user').textContent = r; });
});
</script></body></html>"""
}
