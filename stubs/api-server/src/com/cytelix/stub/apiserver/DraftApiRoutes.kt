/*
 * Stand-in for the app's API server: the endpoints of DraftApi (pq/api/DraftApi.kt), reached through
 * DraftService's base URL (path /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object DraftApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- muxer, drafts: the signed-in user's draft boxes (table "drafts"), their sdata json --
        fun draftOf(c: Call): JsonObject? = Store.table("drafts").firstOrNull {
            it.get("draftboxId").asString == c.str("draftboxId") && it.get("uid").asInt == c.uid
        }
        fun item(d: JsonObject) = JsonObject().apply {
            listOf("draftboxId", "title", "coverUrl", "dataVersionCode", "updateTimestamp", "duration").forEach { add(it, d.get(it)) }
        }
        fun save(c: Call): JsonObject = synchronized(Store) {
            val d = draftOf(c) ?: JsonObject().apply {
                addProperty("draftboxId", c.str("draftboxId").takeUnless { it.isNullOrEmpty() } ?: Store.nextId().toString())
                addProperty("uid", c.uid); addProperty("dataVersionCode", 0)
                Store.table("drafts").add(this)
            }
            d.addProperty("title", c.str("title").orEmpty()); d.addProperty("coverUrl", c.str("coverUrl").orEmpty())
            d.addProperty("sdata", c.str("sdata").orEmpty())
            // the draft's length, microseconds, is the sdata's videoMetaData.duration
            d.addProperty("duration", runCatching { JsonParser.parseString(c.str("sdata")).asJsonObject.getAsJsonObject("videoMetaData").get("duration").asLong }.getOrDefault(0L))
            d.addProperty("fromScene", c.int("fromScene", 2))
            d.addProperty("dataVersionCode", d.get("dataVersionCode").asInt + 1)
            d.addProperty("updateTimestamp", System.currentTimeMillis())
            d
        }
        on(LONG + "producevideo/draftbox/save") { c -> ok(save(c).get("draftboxId").asString) }
        on(LONG + "producevideo/draftbox/save/v2") { c -> ok(item(save(c))) }
        on(LONG + "producevideo/draftbox/listUserDraftbox") { c ->
            val last = c.long("lastTimestamp")
            val list = synchronized(Store) {
                Store.table("drafts").filter { it.get("uid").asInt == c.uid }
                    .filter { last <= 0 || it.get("updateTimestamp").asLong < last }
                    .sortedByDescending { it.get("updateTimestamp").asLong }
                    .take(c.int("pageSize", 20).coerceAtLeast(1)).map { item(it) }
            }
            ok(JsonArray().apply { list.forEach { add(it) } })
        }
        on(LONG + "producevideo/draftbox/countUserDraftbox") { c ->
            ok(synchronized(Store) { Store.table("drafts").count { it.get("uid").asInt == c.uid } })
        }
        on(LONG + "producevideo/draftbox/deleteMulti") { c ->
            val ids = c.str("draftboxIds").orEmpty().split(",").map { it.trim() }.toSet()
            synchronized(Store) { Store.table("drafts").removeIf { it.get("uid").asInt == c.uid && it.get("draftboxId").asString in ids } }
            ok("")
        }
        on(LONG + "producevideo/draftbox/getSdata") { c ->
            val d = synchronized(Store) { draftOf(c) } ?: return@on fail(1, "草稿不存在")
            ok(d.get("sdata").asString)
        }

        // -- 同款: a project is the draft box a video was made from (its id is the video's
        // produceProjectDataV2.projectId); copying it gives the signed-in user a new draft of the same sdata --
        on(LONG + "producevideo/draftbox/copyFromProject") { c ->
            if (c.uid == 0) return@on fail(10001, "未登录")
            val copy = synchronized(Store) {
                val project = Store.table("drafts").firstOrNull { it.get("draftboxId").asString == c.str("projectId") }
                    ?: return@on fail(1, "工程不存在")
                project.deepCopy().apply {
                    addProperty("draftboxId", Store.nextId().toString()); addProperty("uid", c.uid)
                    c.str("title")?.takeIf { it.isNotEmpty() }?.let { addProperty("title", it) }
                    addProperty("dataVersionCode", 1); addProperty("updateTimestamp", System.currentTimeMillis())
                    Store.table("drafts").add(this)
                }
            }
            ok(item(copy))
        }
        // -- card point: the video project a draft is composed into (table "projects") --
        fun projectOf(c: Call): JsonObject? = Store.table("projects").firstOrNull {
            it.get("projectId").asString == c.str("projectId") && it.get("uid").asInt == c.uid
        }
        on(LONG + "producevideo/saveProject") { c ->
            val p = synchronized(Store) {
                projectOf(c) ?: JsonObject().apply {
                    addProperty("projectId", Store.nextId().toString()); addProperty("uid", c.uid); addProperty("produceStatus", 0)
                    Store.table("projects").add(this)
                }.apply {
                    listOf("draftboxId", "ossObjectKey", "videoId", "sdata", "rhythmMode", "fromScene").forEach { k -> c.str(k)?.let { addProperty(k, it) } }
                }
            }
            ok(p.get("projectId").asString)
        }
        on(LONG + "producevideo/updateProject") { c ->
            val p = synchronized(Store) { projectOf(c)?.apply { addProperty("produceStatus", c.int("produceStatus")) } } ?: return@on fail(1, "工程不存在")
            ok(p.get("projectId").asString)
        }
        on(LONG + "producevideo/updateProjectSdata") { c ->
            val p = synchronized(Store) { projectOf(c)?.apply { addProperty("sdata", c.str("sdata").orEmpty()) } } ?: return@on fail(1, "工程不存在")
            ok(p.get("projectId").asString)
        }

        // -- create --

        // -- upload --

    }
}
