/*
 * Stand-in for the app's API server: what it holds. Seeded from seed.json (beside this package in
 * stubs/api-server/resources), then changed by what the app posts. Objects are kept as JSON in the field names
 * of the app's beans (VideoBean, VideoCreatorBean, VideoCategoryBean, ...).
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object Store {
    lateinit var base: String
        private set
    var appName: String = ""
    var config = JsonObject()
    val users = LinkedHashMap<Int, JsonObject>()
    val categories = ArrayList<JsonObject>()
    val videos = LinkedHashMap<Int, JsonObject>()

    /** viewer ([Call.viewer]) -> ids of the videos it liked */
    val favorites = HashMap<String, MutableSet<Int>>()

    /** every report posted (common report, play/view reports): the fields as sent */
    val reports = ArrayList<Map<String, String>>()

    /** OSS object store: "bucket/key" -> bytes */
    val objects = ConcurrentHashMap<String, ByteArray>()

    /** Further collections the parts need (comments, follows, drafts...), made on first use. */
    private val tables = HashMap<String, MutableList<JsonObject>>()
    fun table(name: String): MutableList<JsonObject> = synchronized(tables) { tables.getOrPut(name) { ArrayList() } }

    private val ids = AtomicInteger(100000)
    fun nextId(): Int = ids.incrementAndGet()

    /** Back to the seed data (tests call it through ApiServer.reset). */
    @Synchronized
    fun reset(base: String) {
        this.base = base
        val text = javaClass.getResource("seed.json")!!.readText().replace("{base}", base)
        val seed = JsonParser.parseString(text).asJsonObject
        appName = seed.get("appName").asString
        config = seed.getAsJsonObject("config")
        users.clear(); categories.clear(); videos.clear(); favorites.clear(); reports.clear(); objects.clear()
        synchronized(tables) { tables.clear() }
        seed.getAsJsonArray("users").forEach { val u = it.asJsonObject; users[u.get("uid").asInt] = u }
        seed.getAsJsonArray("categories").forEach { categories.add(it.asJsonObject) }
        seed.getAsJsonArray("videos").forEach { val v = it.asJsonObject; videos[v.get("id").asInt] = v }
        seed.getAsJsonArray("reportReasons").forEach { table("reportReasons").add(it.asJsonObject) }
    }

    /** A user as VideoCreatorBean / UserModel fields. */
    fun user(uid: Int): JsonObject? = users[uid]

    /** A video as the viewer sees it (VideoBean): favorited is the viewer's, user is the author's profile, followed by the viewer or not. */
    @Synchronized
    fun videoFor(id: Int, viewer: String): JsonObject? {
        val v = videos[id]?.deepCopy() ?: return null
        v.addProperty("favorited", favorites[viewer]?.contains(id) == true)
        val author = v.get("uid").asInt
        val followed = table("follows").any { "u" + it.get("from").asInt == viewer && it.get("to").asInt == author }
        users[author]?.let { v.add("user", it.deepCopy().apply { addProperty("followed", followed) }) }
        return v
    }

    fun videosFor(ids: Iterable<Int>, viewer: String): JsonArray =
        JsonArray().apply { ids.forEach { id -> videoFor(id, viewer)?.let { add(it) } } }

    /** Like / unlike: the viewer's set and the video's favoriteds count change together. */
    @Synchronized
    fun setFavorite(viewer: String, videoId: Int, on: Boolean): Boolean {
        val v = videos[videoId] ?: return false
        val set = favorites.getOrPut(viewer) { HashSet() }
        val changed = if (on) set.add(videoId) else set.remove(videoId)
        if (changed) v.addProperty("favoriteds", v.get("favoriteds").asInt + if (on) 1 else -1)
        return true
    }

    /** Ids of a category and of its children. */
    fun categoryIds(categoryId: Int): Set<Int> {
        val out = HashSet<Int>()
        fun walk(c: JsonObject, inside: Boolean) {
            val isIt = inside || c.get("categoryId").asInt == categoryId
            if (isIt) out.add(c.get("categoryId").asInt)
            c.getAsJsonArray("childCategoryList")?.forEach { walk(it.asJsonObject, isIt) }
        }
        categories.forEach { walk(it, false) }
        return out
    }
}
