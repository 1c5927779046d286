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

    fun register(r: Routes): Unit = with(r) {
        // -- community (issue 15) --
        on(LONG + "community/recommend/list") { c ->
            RequestApiRoutes.page(c, RequestApiRoutes.feed(), c.int("pageNum", 1), c.int("pageSize", 10))
        }
        // Topics are those created through community/topic/create, most joined first.
        on(LONG + "community/topic/hotlist") { c ->
            ok(topicPage(topics().sortedByDescending { it.get("participantNum").asInt }, c))
        }
        on(LONG + "community/topic/search") { c ->
            val word = c.str("topicName")?.trim().orEmpty()
            ok(topicPage(topics().filter { word.isNotEmpty() && it.get("name").asString.contains(word, true) }, c))
        }
        on(LONG + "community/topic/detail") { c ->
            topics().firstOrNull { it.get("id").asInt == c.int("topicId") }?.let { ok(it) } ?: fail(10006, "话题不存在")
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

        // -- comments, share, follow (issue 10) --

    }
}
