/*
 * Stand-in for the app's API server: the endpoints of CommunityApi (pq/api/CommunityApi.kt), reached through
 * CommunityService's base URL (path /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonObject

object CommunityApiRoutes {

    private fun topics(): List<JsonObject> = synchronized(Store) { Store.table("topics").toList() }

    private fun topicPage(all: List<JsonObject>, c: Call): List<JsonObject> {
        val pageSize = c.int("pageSize", 10).coerceAtLeast(0)
        val from = ((c.int("pageNum", 1).coerceAtLeast(1) - 1) * pageSize).coerceAtMost(all.size)
        return all.subList(from, (from + pageSize).coerceAtMost(all.size))
    }

    /** The viewer's topic subscriptions: rows {uid, topicId} in the table "topicSubscribes". */
    private fun subscribed(uid: Int): Set<Int> = synchronized(Store) {
        Store.table("topicSubscribes").filter { it.get("uid").asInt == uid }.map { it.get("topicId").asInt }.toSet()
    }

    /** A topic as the viewer sees it (isSubscribed is the viewer's). */
    private fun topicFor(c: Call, t: JsonObject): JsonObject =
        t.deepCopy().apply { addProperty("isSubscribed", if (t.get("id").asInt in subscribed(c.uid)) 1 else 0) }

    /** The videos of a topic (published with its topicId, or carrying it as topicInfo). */
    private fun topicVideos(topicId: Int): List<JsonObject> = RequestApiRoutes.feed().filter {
        it.get("topicId")?.asInt == topicId || it.getAsJsonObject("topicInfo")?.get("id")?.asInt == topicId
    }

    private fun subscribe(c: Call, on: Boolean): Reply = synchronized(Store) {
        val ids = c.str("topicId").orEmpty().split(',').mapNotNull { it.trim().toIntOrNull() }
        val rows = Store.table("topicSubscribes")
        for (id in ids) {
            val topic = Store.table("topics").firstOrNull { it.get("id").asInt == id } ?: continue
            val had = rows.any { it.get("uid").asInt == c.uid && it.get("topicId").asInt == id }
            if (on && !had) {
                rows.add(JsonObject().apply { addProperty("uid", c.uid); addProperty("topicId", id) })
                topic.addProperty("participantNum", topic.get("participantNum").asInt + 1)
            } else if (!on && had) {
                rows.removeIf { it.get("uid").asInt == c.uid && it.get("topicId").asInt == id }
                topic.addProperty("participantNum", (topic.get("participantNum").asInt - 1).coerceAtLeast(0))
            }
        }
        ok("")
    }

    fun register(r: Routes): Unit = with(r) {
        // -- community --
        on(LONG + "community/recommend/list") { c ->
            RequestApiRoutes.page(c, RequestApiRoutes.feed(), c.int("pageNum", 1), c.int("pageSize", 10))
        }
        // Topics are those created through community/topic/create, most joined first.
        on(LONG + "community/topic/hotlist") { c ->
            ok(topicPage(topics().sortedByDescending { it.get("participantNum").asInt }, c).map { topicFor(c, it) })
        }
        on(LONG + "community/topic/recommend") { c ->
            ok(topics().sortedByDescending { it.get("participantNum").asInt }.take(6).map { topicFor(c, it) })
        }
        on(LONG + "community/topic/recommendForPublish") { c ->
            ok(topicPage(topics().sortedByDescending { it.get("participantNum").asInt }, c).map { topicFor(c, it) })
        }
        on(LONG + "community/topic/subscribe") { c -> subscribe(c, true) }
        on(LONG + "community/topic/unsubscribe") { c -> subscribe(c, false) }
        // The videos of the viewer's topics, newest first.
        on(LONG + "community/topic/mySubscribedList") { c ->
            val mine = subscribed(c.uid)
            val all = RequestApiRoutes.feed().filter { v -> mine.any { v.get("topicId")?.asInt == it || v.getAsJsonObject("topicInfo")?.get("id")?.asInt == it } }
            RequestApiRoutes.page(c, all, c.int("pageNum", 1), c.int("pageSize", 10))
        }
        on(LONG + "community/topic/content/hotlist") { c ->
            RequestApiRoutes.page(c, topicVideos(c.int("topicId")).sortedByDescending { it.get("playCount")?.asInt ?: 0 }, c.int("pageNum", 1), c.int("pageSize", 10))
        }
        on(LONG + "community/topic/content/newlist") { c ->
            RequestApiRoutes.page(c, topicVideos(c.int("topicId")), c.int("pageNum", 1), c.int("pageSize", 10))
        }
        // The videos of the users the viewer follows (rows {from, to} of "follows"), newest first.
        on(LONG + "community/following/list") { c ->
            val followed = synchronized(Store) { Store.table("follows").filter { it.get("from").asInt == c.uid }.map { it.get("to").asInt }.toSet() }
            RequestApiRoutes.page(c, RequestApiRoutes.feed().filter { it.get("uid").asInt in followed }, c.int("pageNum", 1), c.int("pageSize", 10))
        }
        // Below a video: the other videos of its topic first, then the rest of the feed.
        on(LONG + "community/recommend/relatedList") { c ->
            val videoId = c.int("videoId")
            val others = RequestApiRoutes.feed().filter { it.get("id").asInt != videoId }
            val topicId = c.str("topicId")?.toIntOrNull()
            val sorted = if (topicId == null) others else others.sortedByDescending { v -> if (topicVideos(topicId).any { it.get("id") == v.get("id") }) 1 else 0 }
            RequestApiRoutes.page(c, sorted, 1, 10)
        }
        on(LONG + "community/init/feed") { ok("") }
        // Gender and age asked on the first start: kept as the profile's sex (1 男, 2 女) and age bracket.
        on(LONG + "community/user/personalized/saveUserPersonalizedInfo") { c ->
            synchronized(Store) {
                val user = Store.user(c.uid) ?: return@on fail(10007, "用户不存在")
                user.addProperty("sex", c.int("gender")); user.addProperty("ageRegionCode", CommonApiRoutes.ageRegionCode(c.int("age")))
            }
            ok("")
        }
        on(LONG + "community/tips/updateNumber") { ok(JsonObject().apply { addProperty("count", 0); addProperty("countStr", "") }) }
        on(LONG + "community/share/getTopicH5Link") { c -> ok("http://${c.headers["host"] ?: "localhost"}${LONG}community/share/topic?topicId=${c.int("topicId")}") }
        on(LONG + "community/share/getVideoH5Link") { c -> ok("http://${c.headers["host"] ?: "localhost"}${LONG}community/share/video?videoId=${c.int("videoId")}") }
        on(LONG + "community/topic/search") { c ->
            val word = c.str("topicName")?.trim().orEmpty()
            ok(topicPage(topics().filter { word.isNotEmpty() && it.get("name").asString.contains(word, true) }, c).map { topicFor(c, it) })
        }
        on(LONG + "community/topic/detail") { c ->
            topics().firstOrNull { it.get("id").asInt == c.int("topicId") }?.let { ok(topicFor(c, it)) } ?: fail(10006, "话题不存在")
        }
        on(LONG + "community/topic/create") { c ->
            val name = c.str("topicName")?.trim().orEmpty()
            if (name.isEmpty()) return@on fail(10001, "话题名称不能为空")
            val topic = JsonObject().apply {
                addProperty("id", Store.nextId())
                addProperty("createUid", c.uid)
                addProperty("name", name)
                addProperty("introduction", "")
                addProperty("image11Path", "")
                addProperty("image169Path", "")
                addProperty("image916Path", "")
                addProperty("isParticipatory", 1)
                addProperty("isSubscribed", 0)
                addProperty("participantNum", 0)
                addProperty("auditStatus", 1)
                addProperty("distributionState", 1)
            }
            synchronized(Store) { Store.table("topics").add(topic) }
            ok(topic)
        }

        // -- comments, share, follow --

    }
}
