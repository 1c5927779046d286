/*
 * Stand-in for the app's API server: the endpoints of UserApi (pq/api/UserApi.kt), reached through
 * UserService's base URLs (path /longvideoapi/ and /). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Random
import java.util.UUID

object UserApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- user, login, profile --
        // WeChat's sign-in API (UserService.WECHAT_API_BASE_URL, path /sns/): a code is swapped for a token
        // naming the WeChat account; that account's profile is made on first use.
        on(ROOT + "sns/oauth2/access_token") { c ->
            val code = c.str("code").orEmpty()
            // Any code is taken here, even an empty one or one used before, and appid, secret and
            // grant_type are never read. WeChat instead answers an unknown, expired or reused code
            // with an errcode reply rather than a token.
            val openid = "wx-openid-" + code
            synchronized(Store) {
                val token = JsonObject().apply {
                    addProperty("access_token", UUID.randomUUID().toString()); addProperty("expires_in", 7200)
                    addProperty("refresh_token", UUID.randomUUID().toString()); addProperty("openid", openid)
                    addProperty("scope", "snsapi_userinfo"); addProperty("unionid", "wx-union-" + code)
                }
                Store.table("wxTokens").add(token)
                bare(token)
            }
        }
        on(ROOT + "sns/userinfo") { c ->
            val token = synchronized(Store) {
                // A stored token stays valid for good, although the token reply says expires_in
                // 7200, and the request's openid is never compared with the token's. WeChat
                // instead refuses an expired access token with an errcode reply.
                Store.table("wxTokens").firstOrNull { it.get("access_token").asString == c.str("access_token") }
            } ?: return@on bare(JsonObject().apply { addProperty("errcode", 40001); addProperty("errmsg", "invalid credential") })
            bare(JsonObject().apply {
                addProperty("openid", token.get("openid").asString); addProperty("unionid", token.get("unionid").asString)
                addProperty("nickname", "微信用户" + token.get("openid").asString.takeLast(4)); addProperty("sex", 0)
                addProperty("province", ""); addProperty("city", ""); addProperty("country", "")
                addProperty("headimgurl", Store.base + "/media/cover.png")
            })
        }
        on(LONG + "login/app") { c ->
            synchronized(Store) {
                val unionid = c.str("unionid").orEmpty()
                val user = Store.users.values.firstOrNull { it.get("unionid")?.asString == unionid } ?: JsonObject().apply {
                    val uid = Store.nextId()
                    addProperty("uid", uid); addProperty("id", uid); addProperty("unionid", unionid)
                    addProperty("nickName", c.str("nickName").orEmpty()); addProperty("avatarUrl", c.str("avatarUrl").orEmpty())
                    addProperty("fans", 0); addProperty("idols", 0); addProperty("videos", 0)
                    addProperty("gmtCreateTimestamp", System.currentTimeMillis()); addProperty("status", 1)
                    Store.users[uid] = this
                }
                user.addProperty("accessToken", UUID.randomUUID().toString())
                ok(user)
            }
        }
        on(LONG + "logout/app") { ok("") }
        // 注销 (LoginUtil.clearLogout): mockType UNION_ID sets the signed-in account's (loginToken's) WeChat
        // union id aside for mockedValue, kept with the request's values in the table "mockData", so that the
        // next sign-in with that WeChat account makes a new user.
        on(LONG + "user/info/addMockData") { c ->
            synchronized(Store) {
                val user = Store.users.values.firstOrNull { it.get("accessToken")?.asString == c.str("loginToken") }
                    ?: return@on fail(10009, "请先登录")
                Store.table("mockData").add(JsonObject().apply {
                    listOf("mockType", "originValue", "mockedValue").forEach { addProperty(it, c.str(it).orEmpty()) }
                    addProperty("mockBeginTime", c.long("mockBeginTime")); addProperty("mockEndTime", c.long("mockEndTime"))
                    addProperty("uid", user.get("uid").asInt); add("unionid", user.get("unionid"))
                })
                if (c.str("mockType") == "UNION_ID") user.addProperty("unionid", c.str("mockedValue").orEmpty())
            }
            ok(true)
        }
        // The agreement pages (AppConstants' softAgreement, userAgreement): a plain page titled with the protocol's name.
        mapOf("software" to "服务协议", "user" to "隐私政策").forEach { (page, title) ->
            on(ROOT + "agreement/$page.html") {
                val html = "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>"
                Reply(200, "text/html; charset=utf-8", html.toByteArray(Charsets.UTF_8))
            }
        }
        on(LONG + "user/info/getBaseUserInfo") { c -> Store.user(c.int("targetUid"))?.let { ok(it) } ?: fail(10007, "用户不存在") }
        on(LONG + "user/info/getUserStatus") { c -> ok(Store.user(c.int("uid"))?.get("status")?.asInt ?: 1) }
        on(LONG + "user/info/homepageHead") { c -> Store.user(c.int("targetUid"))?.let { ok(header(c, it)) } ?: fail(10007, "用户不存在") }
        on(LONG + "user/info/getUserInfoExt") { c ->
            val uid = c.int("targetUid")
            ok(JsonObject().apply {
                addProperty("uid", uid); addProperty("videoCount", videosOf(uid).size)
                addProperty("favoriteCount", Store.favorites["u$uid"]?.size ?: 0)
                addProperty("shareCount", synchronized(Store) { Store.table("shareRecords").count { it.get("uid").asInt == uid } })
            })
        }
        on(LONG + "user/info/update") { c ->
            synchronized(Store) {
                val user = Store.user(c.uid) ?: return@on fail(10007, "用户不存在")
                c.str("nickName")?.let { user.addProperty("nickName", it) }
                // An uploaded avatar comes as its OSS key and is kept as the object's URL.
                c.str("avatarUrl")?.let { user.addProperty("avatarUrl", if (it.startsWith("http")) it else Store.base + "/" + it) }
            }
            ok("")
        }
        on(LONG + "user/info/saveExtInfo") { c ->
            synchronized(Store) { Store.user(c.uid)?.addProperty("introduction", c.str("introduction").orEmpty()) }
            ok("")
        }
        // SMS codes: the stand-in for the SMS gateway prints the code it would send.
        on(LONG + "sendIndetifyCode") { c ->
            val code = JsonObject().apply {
                addProperty("codeId", Store.nextId()); addProperty("uid", c.int("uid"))
                addProperty("phoneNumber", c.str("phoneNumber").orEmpty()); addProperty("code", "%04d".format(Random().nextInt(10000)))
            }
            synchronized(Store) { Store.table("smsCodes").add(code) }
            System.err.println("[api-server] SMS to ${code.get("phoneNumber").asString}: ${code.get("code").asString}")
            ok(code.get("codeId").asInt)
        }
        on(LONG + "checkIndetifyCode") { c ->
            synchronized(Store) {
                val code = Store.table("smsCodes").firstOrNull {
                    it.get("codeId").asInt == c.int("codeId") && it.get("code").asString == c.str("indetifyCode")
                } ?: return@on fail(10008, "验证码错误")
                Store.table("smsCodes").remove(code)
                Store.user(c.int("uid"))?.addProperty("phoneNumber", code.get("phoneNumber").asString)
            }
            ok("")
        }
        on(LONG + "videoCollection/loadUserVideoCollections") { c ->
            ok(JsonArray().apply { add(JsonObject().apply {
                addProperty("collectionName", "全部视频"); addProperty("id", 0); addProperty("videos", videosOf(c.int("targetUid")).size)
            }) })
        }
        on(LONG + "video/v2/loadHotVideosByCollectionId") { c ->
            RequestApiRoutes.page(c, videosOf(c.int("targetUid")).sortedByDescending { it.get("playCount").asInt }, c.int("pageNo", 1), c.int("pageSize", 10))
        }
        on(LONG + "video/v2/loadLatelyVideosByCollectionId") { c ->
            ok(cursorPage(c, videosOf(c.int("targetUid")).map { it.get("id").asInt to it.get("gmtCreateTimestamp").asLong }))
        }
        // Follows and subscriptions: rows {from, to, ts} in the tables "follows" and "subscribes".
        on(LONG + "user/follow") { c -> relate(c, "follows", true) }
        on(LONG + "user/unfollow") { c -> relate(c, "follows", false) }
        on(LONG + "user/subscribe") { c -> relate(c, "subscribes", true) }
        on(LONG + "user/unsubscribe") { c -> relate(c, "subscribes", false) }
        on(LONG + "user/idols") { c -> ok(users(c, "follows", mine = true)) }
        on(LONG + "user/fans") { c -> ok(users(c, "follows", mine = false)) }
        on(LONG + "user/mySubscribes") { c -> ok(users(c, "subscribes", mine = true)) }
        on(LONG + "user/otherSubscribes") { c -> ok(users(c, "subscribes", mine = false)) }
        // Users the viewer does not follow; cardType 1 (the follow card) puts the target's own card first,
        // 2 recommends others beside it. A row of others is handed as the feed's videos are (RequestApiRoutes.handOut):
        // each user once to a viewer (page "user"), so a refill after 不感兴趣 or 关注 brings a user not yet in the row,
        // whichever user it names as related.
        // Each card holds the user's newest video covers, picSize of them, and the plays of all the user's videos.
        on(LONG + "user/info/getRecommendUserCard") { c ->
            val target = c.int("targetUid")
            val own = c.int("cardType", 1) == 1
            ok(synchronized(Store) {
                val users = Store.users.values.filter { val uid = it.get("uid").asInt; (own || uid != target) && uid != c.uid && !related("follows", c.uid, uid) && !related("unInterests", c.uid, uid) }
                    .sortedBy { it.get("uid").asInt != target }
                val n = c.int("recommendSize", 3)
                (if (users.firstOrNull()?.get("uid")?.asInt == target) users.take(n) else RequestApiRoutes.handOut(c.viewer, "user", users, n) { it.get("uid").asInt })
                    .map { u ->
                        val videos = videosOf(u.get("uid").asInt)
                        JsonObject().apply {
                            listOf("uid", "nickName", "avatarUrl").forEach { add(it, u.get(it)) }
                            addProperty("fans", count("follows", "to", u.get("uid").asInt)); addProperty("videos", videos.size)
                            addProperty("playCountTotal", videos.sumOf { it.get("playCountTotal").asInt })
                            add("picPathList", JsonArray().apply { videos.take(c.int("picSize", 3)).forEach { add(it.get("coverImg")) } })
                        }
                    }
            })
        }

        // -- start, feed --
        // the splash's base config: the card point title suggestions, none held
        on(LONG + "frontConfig/getBaseConfig") { ok(JsonObject().apply { add("rhythmVideoTitles", JsonArray()) }) }

        // -- messages --

        // -- comments, share, follow --
        on(LONG + "comment/updelete") { c ->
            RequestApiRoutes.deleteComment(c.str("commentId"), c.uid, Store.videos[c.int("videoId")]?.get("uid")?.asInt?.takeIf { it == c.uid } ?: -1)
        }
        // 不感兴趣 on a recommended user: a row {from, to, ts} in the table "unInterests"; that user is no longer recommended to the asker.
        on(LONG + "user/info/unFollowUid") { c -> relate(c, "unInterests", true, "unFollowUid") }

        // -- follow tab --
        // The follows with their update state (videos put up since the follower last opened theirs), the
        // followed users' videos newest first, and one followed user's videos (opening them clears the state).
        fun idols(uid: Int) = Store.table("follows").filter { it.get("from").asInt == uid }.map { it.get("to").asInt }
        fun follow(from: Int, to: Int) = Store.table("follows").firstOrNull { it.get("from").asInt == from && it.get("to").asInt == to }
        fun updated(from: Int, to: Int): Int = synchronized(Store) {
            val row = follow(from, to) ?: return@synchronized 0
            videosOf(to).count { it.get("gmtCreateTimestamp").asLong > (row.get("seen") ?: row.get("ts")).asLong }
        }
        on(LONG + "user/idolsUpdated") { c ->
            ok(users(c, "follows", mine = true).onEach { val u = it.asJsonObject; u.addProperty("updated", updated(c.uid, u.get("uid").asInt)) })
        }
        on(LONG + "user/followed/info") { c ->
            val count = synchronized(Store) { idols(c.uid).sumOf { updated(c.uid, it) } }
            ok(JsonObject().apply { addProperty("showPoint", count > 0); addProperty("countIdolsUploadNewVideo", count) })
        }
        on(LONG + "user/followed/list") { c ->
            val videos = synchronized(Store) { idols(c.uid).flatMap { videosOf(it) } }.sortedByDescending { it.get("gmtCreateTimestamp").asLong }
            ok(cursorPage(c, videos.map { it.get("id").asInt to it.get("gmtCreateTimestamp").asLong })
                .onEach { it.asJsonObject.getAsJsonObject("user")?.addProperty("followed", true) })
        }
        on(LONG + "user/followed/single") { c ->
            val target = c.int("targetUid")
            synchronized(Store) {
                val count = updated(c.uid, target)
                follow(c.uid, target)?.addProperty("seen", System.currentTimeMillis())
                ok(JsonObject().apply {
                    add("videoVOList", cursorPage(c, videosOf(target).map { it.get("id").asInt to it.get("gmtCreateTimestamp").asLong }))
                    addProperty("updatedCount", count)
                })
            }
        }

        // -- community --

        // -- push, ads, reports --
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

    /** A JSON reply without the app's envelope (WeChat's own API). */
    private fun bare(o: JsonObject) = Reply(200, "application/json; charset=utf-8", gson.toJson(o).toByteArray(Charsets.UTF_8))

    /** A user's videos, newest first. */
    fun videosOf(uid: Int): List<JsonObject> = synchronized(Store) {
        Store.videos.values.filter { it.get("uid").asInt == uid }.sortedByDescending { it.get("gmtCreateTimestamp").asLong }
    }

    /** The plays of all of a user's videos, as the user page's header and the search's user card show them. */
    fun playCountOf(uid: Int): String = videosOf(uid).sumOf { it.get("playCountTotal").asInt }.toString()

    /**
     * pageSize videos (as the viewer sees them) of (id, timestamp) pairs in the order given, after the cursor
     * lastTimestamp (0: from the start); each carries its timestamp as lastTimestamp, the next cursor.
     */
    fun cursorPage(c: Call, items: List<Pair<Int, Long>>): JsonArray {
        val cursor = c.long("lastTimestamp")
        val out = JsonArray()
        items.filter { cursor == 0L || it.second < cursor }.take(c.int("pageSize", 10)).forEach { (id, ts) ->
            Store.videoFor(id, c.viewer)?.let { it.addProperty("lastTimestamp", ts); out.add(it) }
        }
        return out
    }

    private fun related(table: String, from: Int, to: Int) =
        Store.table(table).any { it.get("from").asInt == from && it.get("to").asInt == to }

    private fun count(table: String, side: String, uid: Int) = Store.table(table).count { it.get(side).asInt == uid }

    private fun relate(c: Call, table: String, on: Boolean, targetKey: String = "targetUid"): Reply {
        val target = c.int(targetKey)
        if (c.uid == 0) return fail(10009, "请先登录")
        if (Store.user(target) == null) return fail(10007, "用户不存在")
        synchronized(Store) {
            Store.table(table).removeIf { it.get("from").asInt == c.uid && it.get("to").asInt == target }
            if (on) Store.table(table).add(JsonObject().apply {
                addProperty("from", c.uid); addProperty("to", target); addProperty("ts", System.currentTimeMillis())
            })
        }
        return ok("")
    }

    /** The signed-in user's follows / subscriptions (mine) or fans / subscribers, newest first, by lastTimestamp. */
    private fun users(c: Call, table: String, mine: Boolean): JsonArray = synchronized(Store) {
        val cursor = c.long("lastTimestamp")
        val out = JsonArray()
        Store.table(table).filter { it.get(if (mine) "from" else "to").asInt == c.uid }
            .sortedByDescending { it.get("ts").asLong }
            .filter { cursor == 0L || it.get("ts").asLong < cursor }
            .take(c.int("pageSize", 20)).forEach { row ->
                val uid = row.get(if (mine) "to" else "from").asInt
                val u = Store.user(uid) ?: return@forEach
                out.add(JsonObject().apply {
                    listOf("uid", "nickName", "avatarUrl").forEach { add(it, u.get(it)) }
                    addProperty("vipStatus", u.get("vipStatus")?.asInt ?: 0)
                    addProperty("isFollowed", related("follows", c.uid, uid))
                    addProperty("isBothFollow", related("follows", c.uid, uid) && related("follows", uid, c.uid))
                    addProperty("subscribeStatus", if (related("subscribes", c.uid, uid)) 1 else 0)
                    addProperty("lastTimestamp", row.get("ts").asLong)
                })
            }
        out
    }

    /** UserMainHeaderBean of a user, as the asking user sees it. */
    private fun header(c: Call, u: JsonObject): JsonObject = synchronized(Store) {
        val uid = u.get("uid").asInt
        val videos = videosOf(uid)
        JsonObject().apply {
            listOf("uid", "nickName", "avatarUrl").forEach { add(it, u.get(it)) }
            addProperty("fans", count("follows", "to", uid)); addProperty("idols", count("follows", "from", uid))
            addProperty("mySubscribes", count("subscribes", "from", uid)); addProperty("otherSubscribes", count("subscribes", "to", uid))
            addProperty("isFollowed", related("follows", c.uid, uid))
            addProperty("isBothFollow", related("follows", c.uid, uid) && related("follows", uid, c.uid))
            addProperty("subscribeStatus", if (related("subscribes", c.uid, uid)) 1 else 0)
            addProperty("videos", videos.size); addProperty("vipStatus", u.get("vipStatus")?.asInt ?: 0)
            addProperty("playCountFormatStr", playCountOf(uid))
            add("userExtInfoVO", JsonObject().apply {
                addProperty("sex", u.get("sex")?.asInt ?: 1); addProperty("ageRegionCode", u.get("ageRegionCode")?.asInt ?: 1)
                addProperty("introduction", u.get("introduction")?.asString ?: "")
            })
        }
    }
}
