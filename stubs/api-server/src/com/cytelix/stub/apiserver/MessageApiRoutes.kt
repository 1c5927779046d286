/*
 * Stand-in for the app's API server: the endpoints of MessageApi (pq/api/MessageApi.kt), reached through
 * MessageService's base URLs (path / and /longvideoapi/). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object MessageApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- messages --
        // Tables (NormalMessage, ShareSpaceMessage and ShareSpaceSubMessage fields, each with targetUid):
        // "messages", "shareSpaceMessages", "shareSpaceSubMessages". Requests are RequestBody JSON:
        // {"baseInfo": {..., "loginUid": "..."}, "params": {...}}.
        on(ROOT + "message/normal/list") { c ->
            val p = params(c)
            val list = mine(c, "messages").filter { it.get("msgType").asInt == p.int("msgType") }
            ok(page(list, p.int("pageNum", 1), p.int("pageSize", 10)))
        }
        on(ROOT + "message/getUnReadInfo") { c ->
            val unread = mine(c, "messages").filter { it.get("readStatus").asInt == 0 }
            fun count(msgType: Int) = unread.count { it.get("msgType").asInt == msgType }
            ok(JsonObject().apply {
                addProperty("fansCount", count(1))
                addProperty("enjoyCount", count(2))
                addProperty("shareCount", count(3))
                addProperty("commentCount", count(4))
                addProperty("noticeCount", count(5))
                addProperty("sharespaceCount", mine(c, "shareSpaceMessages").count { it.get("readStatus").asInt != 1 })
            })
        }
        on(ROOT + "message/normal/readAllByMsgType") { c ->
            val msgType = params(c).int("msgType")
            synchronized(Store) { mine(c, "messages").filter { it.get("msgType").asInt == msgType }.forEach { it.addProperty("readStatus", 1) } }
            ok(JsonArray())
        }
        on(ROOT + "message/normal/read") { c ->
            val id = params(c).int("messageId")
            synchronized(Store) { mine(c, "messages").filter { it.get("id").asInt == id }.forEach { it.addProperty("readStatus", 1) } }
            ok(JsonArray())
        }
        on(ROOT + "message/delete") { c ->
            val id = params(c).int("messageId")
            val uid = uid(c)
            synchronized(Store) { Store.table("messages").removeIf { it.get("id").asInt == id && it.get("targetUid").asInt == uid } }
            ok(JsonArray())
        }

        on(ROOT + "message/sharespace/list") { c ->
            val p = params(c)
            ok(page(mine(c, "shareSpaceMessages"), p.int("pageNum", 1), p.int("pageSize", 20)))
        }
        on(ROOT + "message/sharespace/readAll") { c ->
            val unread = synchronized(Store) {
                mine(c, "shareSpaceMessages").filter { it.get("readStatus").asInt != 1 }.onEach { it.addProperty("readStatus", 1) }
            }
            ok(unread.size)
        }
        on(ROOT + "message/sharespace/deleteRecord") { c ->
            val shareId = params(c).str("shareId")
            val uid = uid(c)
            synchronized(Store) {
                Store.table("shareSpaceMessages").removeIf { it.get("shareId").asString == shareId && it.get("targetUid").asInt == uid }
            }
            ok("")
        }
        on(ROOT + "message/sharespace/sub/list") { c ->
            val p = params(c)
            val list = subs(c, p.str("shareId")).filter { it.get("msgSubType").asInt == p.int("msgSubType") }
            ok(page(list, p.int("pageNum", 1), p.int("pageSize", 20)))
        }
        on(ROOT + "message/sharespace/getSubCountInfo") { c ->
            val list = subs(c, params(c).str("shareId"))
            ok(JsonObject().apply {
                SUB_TYPES.forEach { (name, type) -> addProperty(name + "TotalCount", list.count { it.get("msgSubType").asInt == type }) }
            })
        }
        on(ROOT + "message/sharespace/getUnReadInfo") { c ->
            val unread = subs(c, params(c).str("shareId")).filter { it.get("readStatus").asInt == 0 }
            ok(JsonObject().apply {
                listOf("playCount" to 604, "shareCount" to 601, "favoriteCount" to 602, "commentCount" to 603).forEach { (name, type) ->
                    addProperty(name, unread.count { it.get("msgSubType").asInt == type })
                }
            })
        }
        on(ROOT + "message/sharespace/readAllBySubMsgType") { c ->
            val p = params(c)
            synchronized(Store) {
                subs(c, p.str("shareId")).filter { it.get("msgSubType").asInt == p.int("subMsgType") }.forEach { it.addProperty("readStatus", 1) }
            }
            ok("")
        }
        on(ROOT + "message/sharespace/readAllByShareId") { c ->
            val shareId = params(c).str("shareId")
            synchronized(Store) {
                subs(c, shareId).forEach { it.addProperty("readStatus", 1) }
                mine(c, "shareSpaceMessages").filter { it.get("shareId").asString == shareId }.forEach { it.addProperty("readStatus", 1) }
            }
            ok("")
        }
        on(LONG + "message/report/station") { c ->
            synchronized(Store) { Store.reports.add(c.form) }
            ok("")
        }

        // -- feed --

        // -- push --

    }

    private val SUB_TYPES = listOf("play" to 604, "share" to 601, "enjoin" to 602, "comment" to 603)

    /** The "params" of a RequestBody, as string values. */
    private class Params(val o: JsonObject?) {
        fun str(name: String): String = o?.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
        fun int(name: String, default: Int = 0): Int = str(name).toIntOrNull() ?: default
    }

    private fun params(c: Call) = Params(c.json?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonObject("params"))

    /** The signed-in user: baseInfo.loginUid of the JSON body, else the loginUid field. */
    private fun uid(c: Call): Int = c.json?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonObject("baseInfo")
        ?.get("loginUid")?.asString?.toIntOrNull() ?: c.uid

    private fun mine(c: Call, table: String): List<JsonObject> {
        val uid = uid(c)
        return synchronized(Store) { Store.table(table).filter { it.get("targetUid").asInt == uid } }
    }

    private fun subs(c: Call, shareId: String) = mine(c, "shareSpaceSubMessages").filter { it.get("shareId").asString == shareId }

    private fun page(list: List<JsonObject>, pageNum: Int, pageSize: Int): JsonArray = JsonArray().apply {
        list.drop((pageNum - 1).coerceAtLeast(0) * pageSize).take(pageSize).forEach { add(it) }
    }
}
