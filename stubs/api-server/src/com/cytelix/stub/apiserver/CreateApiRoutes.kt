/*
 * Stand-in for the app's API server: the endpoints of CreateApi (pq/api/CreateApi.kt), reached through
 * CreateService's base URLs (path /longvideoapi/ and /). Add your part's endpoints under its marker.
 */
package com.cytelix.stub.apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object CreateApiRoutes {

    fun register(r: Routes): Unit = with(r) {
        // -- create --
        // Net materials (v1/search/flow, v1/recommend/flow at search host /): the server's videos as
        // materials, each an image (its cover) and a video; search keeps those whose title holds the query.
        fun materials(c: Call, search: Boolean): Reply {
            val data = c.json?.asJsonObject?.getAsJsonObject("data")
            val query = data?.get("query")?.asString ?: ""
            val pageNum = data?.get("pageNum")?.asInt ?: 1
            val pageSize = data?.get("pageSize")?.asInt ?: 10
            val found = synchronized(Store) { Store.videos.values.toList() }
                .filter { !search || it.get("title").asString.contains(query) || query.contains(it.get("title").asString) }
            val page = found.drop((pageNum - 1) * pageSize).take(pageSize)
            val images = JsonArray()
            val videos = JsonArray()
            page.forEach { v ->
                val cover = v.getAsJsonObject("coverImg").get("coverImgPath").asString
                images.add(JsonObject().apply {
                    addProperty("imageUrl", cover)
                    addProperty("width", v.get("width").asInt); addProperty("height", v.get("height").asInt)
                })
                videos.add(JsonObject().apply {
                    addProperty("videoUrl", v.get("videoPath").asString)
                    addProperty("coversImageUrl", cover)
                    addProperty("width", v.get("width").asInt); addProperty("height", v.get("height").asInt)
                    addProperty("duration", v.get("totalTime").asLong * 1000)
                })
            }
            return ok(JsonObject().apply {
                add("imageResult", images); add("videoResult", videos); add("gifResult", JsonArray())
            })
        }
        on(ROOT + "v1/search/flow") { c -> materials(c, true) }
        on(ROOT + "v1/recommend/flow") { c -> materials(c, false) }

        // Audio the server makes (voices, music): GET /create/audio/<key>.mp3
        prefix("/create/audio/") { c ->
            val bytes = Store.objects["create-audio/" + c.path.removePrefix("/create/audio/")]
            if (bytes == null) Reply(404, "text/plain", ByteArray(0)) else Media.bytesReply(c, bytes, "audio/mpeg")
        }

        // Cloud voice: one mp3 a sentence of the text (a tone as long as the sentence takes to read).
        on(LONG + "producevideo/sectionTextSpeechSynthesize") { c ->
            val text = c.str("sectionText") ?: ""
            if (text.isBlank()) return@on fail(1, "sectionText is empty")
            val sentences = JsonArray()
            text.split(Regex("(?<=[。！？!?；;\\n])")).map { it.trim() }.filter { it.isNotEmpty() }.forEachIndexed { i, s ->
                val ms = (s.length * 250).coerceAtLeast(1000)
                val key = "voice/" + Store.nextId() + ".mp3"
                Store.objects["create-audio/$key"] = CreateAudio.tone(ms, 440 + 40 * (i % 5))
                sentences.add(JsonObject().apply {
                    addProperty("index", i); addProperty("sentenceText", s); addProperty("duration", ms)
                    addProperty("mediaUrl", Store.base + "/create/audio/" + key); addProperty("produceStatus", 1)
                })
            }
            ok(JsonObject().apply { addProperty("phraseText", text); addProperty("produceStatus", 1); add("sentences", sentences) })
        }

        // Voices (timbres) of the synthesizer panel, one a channel the app keeps, and the user's favorites.
        fun voices(): JsonArray = JsonArray().apply {
            listOf("aliyun" to "xiaoyun", "microsoft" to "zh-CN-XiaoxiaoNeural").forEachIndexed { i, (channel, voice) ->
                add(JsonObject().apply {
                    addProperty("name", if (i == 0) "小云" else "晓晓"); addProperty("avatarUrl", Store.base + "/media/cover.png")
                    addProperty("cateId", "1"); addProperty("channel", channel); addProperty("voice", voice)
                    addProperty("qualityFlag", i); addProperty("gender", 2); addProperty("azureStyleConfig", "")
                })
            }
        }
        on(LONG + "producevideo/voice/listAllVoices") { _ -> ok(voices()) }
        on(LONG + "producevideo/voice/listUserfavoriteVoices") { _ -> ok(Store.table("favoriteVoices").let { t -> synchronized(t) { t.toList() } }) }
        on(LONG + "producevideo/voice/favoriteVoice") { c ->
            val voiceData = voices().map { it.asJsonObject }.firstOrNull { it.get("voice").asString == c.str("voice") }
                ?: return@on fail(1, "no such voice")
            val id = Store.nextId().toLong()
            Store.table("favoriteVoices").let { t -> synchronized(t) {
                t.add(JsonObject().apply {
                    addProperty("favoriteId", id); addProperty("name", c.str("name") ?: ""); addProperty("voiceConfig", c.str("voiceConfig") ?: "")
                    add("voiceData", voiceData)
                })
            } }
            ok(id)
        }
        on(LONG + "producevideo/voice/unFavoriteVoice") { c ->
            Store.table("favoriteVoices").let { t -> synchronized(t) { t.removeAll { it.get("favoriteId").asLong == c.long("favoriteId") } } }
            ok("")
        }

        // Music: the categories and musics the server holds (made once, with audio of its own).
        fun bgms(): MutableList<JsonObject> = Store.table("bgms").also { t ->
            synchronized(t) {
                if (t.isEmpty()) {
                    Store.table("bgmCates").add(JsonObject().apply { addProperty("cateId", 1); addProperty("cateName", "轻快") })
                    listOf("晨光", "慢步", "晚风").forEachIndexed { i, name ->
                        val key = "music/${i + 1}.mp3"
                        Store.objects["create-audio/$key"] = CreateAudio.tone(3000, 330 + 110 * i)
                        t.add(JsonObject().apply {
                            addProperty("id", "${i + 1}"); addProperty("musicId", "${i + 1}"); addProperty("bgmId", "${i + 1}")
                            addProperty("cateId", 1); addProperty("musicName", name)
                            addProperty("musicPath", Store.base + "/create/audio/" + key)
                            addProperty("coverUrl", Store.base + "/media/cover.png")
                            addProperty("duration", "3000000"); addProperty("favoriteStatus", 0); addProperty("isPlaying", false)
                            addProperty("originType", 2)
                        })
                    }
                }
            }
        }
        on(LONG + "producevideo/bgm/app/getAllBgmCates") { _ -> bgms(); ok(Store.table("bgmCates")) }
        fun bgmPage(list: List<JsonObject>, pageNum: Int, pageSize: Int): Reply {
            val page = list.drop((pageNum - 1) * pageSize).take(pageSize)
            return ok(JsonObject().apply {
                add("objs", gson.toJsonTree(page)); add("entityList", gson.toJsonTree(page))
                addProperty("totalSize", list.size); addProperty("currentPage", pageNum); addProperty("pageSize", pageSize)
                addProperty("nextPage", if (pageNum * pageSize < list.size) pageNum + 1 else pageNum)
                addProperty("curPageFirstRecNum", 0); addProperty("curPageLastRecNum", 0); addProperty("offset", 0); addProperty("prePage", 0)
            })
        }
        on(LONG + "producevideo/bgm/pageCateBgm") { c ->
            bgmPage(bgms().filter { it.get("cateId").asInt == c.int("cateId") }, c.int("pageNum", 1), c.int("pageSize", 10))
        }
        on(ROOT + "music/search") { c ->
            val body = c.json?.asJsonObject
            val key = body?.get("keyWord")?.asString ?: ""
            bgmPage(bgms().filter { it.get("musicName").asString.contains(key) }, body?.get("pageNo")?.asInt ?: 1, body?.get("pageSize")?.asInt ?: 10)
        }

        // -- muxer, drafts --
        // Materials a draft uploads (DraftUploadTask): found by content md5, or saved after the put to the OSS stand-in.
        on(LONG + "producevideo/material/getMaterialByContentMd5") { c ->
            ok(Store.table("materials").let { t -> synchronized(t) { t.firstOrNull { it.get("contentMd5").asString == c.str("contentMd5") } } })
        }
        on(LONG + "producevideo/material/saveMaterial") { c ->
            val key = c.str("ossObjectKey") ?: return@on fail(1, "ossObjectKey is empty")
            val m = JsonObject().apply {
                val id = Store.nextId()
                addProperty("id", id); addProperty("materialId", id.toLong())
                listOf("materialType", "name", "fileExtension", "contentMd5").forEach { addProperty(it, c.str(it) ?: "") }
                listOf("materialSource", "width", "height", "frameNumber").forEach { addProperty(it, c.int(it)) }
                addProperty("duration", c.long("duration"))
                addProperty("materialUrl", Store.base + "/" + key)
            }
            Store.table("materials").let { t -> synchronized(t) { t.add(m) } }
            ok(m)
        }

        // -- card point --
        // Rhythm (beat) music: a tag tree (root 0 -> tags) and musics with their beat points, in µs
        // like the music durations above; the audio is a tone as long as the music.
        fun rhythmMusics(): MutableList<JsonObject> = Store.table("rhythmMusics").also { t ->
            synchronized(t) {
                if (t.isEmpty()) {
                    val tags = Store.table("rhythmTags")
                    tags.add(JsonObject().apply { addProperty("tagId", 1); addProperty("parentTagId", 0); addProperty("tagName", "热门") })
                    tags.add(JsonObject().apply { addProperty("tagId", 2); addProperty("parentTagId", 1); addProperty("tagName", "动感") })
                    listOf("节拍一", "节拍二").forEachIndexed { i, name ->
                        val seconds = 15
                        val key = "rhythm/${i + 1}.mp3"
                        Store.objects["create-audio/$key"] = CreateAudio.tone(seconds * 1000, 440 + 110 * i)
                        val step = 500_000L * (i + 1)
                        val points = (1..(seconds * 1_000_000L / step).toInt()).map { it * step }
                        t.add(JsonObject().apply {
                            addProperty("id", 200 + i); addProperty("musicId", "r${i + 1}"); addProperty("musicName", name)
                            addProperty("musicPath", Store.base + "/create/audio/" + key)
                            addProperty("coverUrl", Store.base + "/media/cover.png")
                            addProperty("duration", seconds * 1_000_000L); addProperty("originType", 1)
                            addProperty("suggestRhythmStart", 0); addProperty("suggestRhythmEnd", seconds * 1_000_000L)
                            addProperty("suggestStart", 0); addProperty("suggestEnd", seconds * 1_000_000L); addProperty("speed", 1)
                            addProperty("tagId", 2)
                            addProperty("rhythmSdata", gson.toJson(listOf(mapOf("rhythmType" to 1, "pointTimes" to points))))
                        })
                    }
                }
            }
        }
        on(LONG + "producevideo/music/listRhythmMusicTag") { c ->
            rhythmMusics(); ok(Store.table("rhythmTags").filter { it.get("parentTagId").asLong == c.long("parentTagId") })
        }
        on(LONG + "producevideo/music/listRhythmMusic") { c ->
            val tagId = c.long("tagId"); val pageNum = c.int("pageNum", 1); val pageSize = c.int("pageSize", 20)
            val childTags = Store.table("rhythmTags").filter { it.get("parentTagId").asLong == tagId }.map { it.get("tagId").asLong }
            val found = rhythmMusics().filter { it.get("tagId").asLong == tagId || it.get("tagId").asLong in childTags }
            ok(found.drop((pageNum - 1) * pageSize).take(pageSize))
        }
        on(LONG + "producevideo/music/getRhythmMusicData") { c ->
            val id = c.str("musicId") ?: ""
            rhythmMusics().find { it.get("musicId").asString == id }?.let { return@on ok(it) }
            // A searched music: its beat points every half second over its length.
            val bgm = bgms().find { it.get("musicId").asString == id } ?: return@on fail(1, "music not found")
            val duration = bgm.get("duration").asString.toLong()
            ok(bgm.deepCopy().apply {
                remove("duration"); addProperty("duration", duration)
                addProperty("suggestRhythmStart", 0); addProperty("suggestRhythmEnd", duration)
                addProperty("suggestStart", 0); addProperty("suggestEnd", duration); addProperty("speed", 1)
                addProperty("rhythmSdata", gson.toJson(listOf(mapOf("rhythmType" to 1,
                    "pointTimes" to (1..(duration / 500_000L).toInt()).map { it * 500_000L }))))
            })
        }
        // 做同款: the beat music of the video whose project it is (its produceProjectDataV2.rhythmMusicId).
        on(LONG + "producevideo/getProjectRhythmMusicInfo") { c ->
            val project = synchronized(Store) { Store.videos.values.toList() }.mapNotNull { it.getAsJsonObject("produceProjectDataV2") }
                .firstOrNull { it.get("projectId")?.asString == c.str("projectId") } ?: return@on fail(1, "project not found")
            val music = rhythmMusics().find { it.get("musicId").asString == project.get("rhythmMusicId")?.asString }
                ?: return@on fail(1, "music not found")
            ok(JsonObject().apply {
                add("rhythmMusicData", music); addProperty("rhythmMusicIn", music.get("suggestRhythmStart").asInt)
                addProperty("rhythmMusicOut", music.get("suggestRhythmEnd").asInt); addProperty("rhythmMusicSpeed", music.get("speed").asInt)
            })
        }

        // -- upload --

        // -- feed, player --

        // -- 同款 cases: the videos made from a project (produceProjectDataV2.parentProjectId),
        // orderBy 1 the most played first, 2 the newest first --
        on(LONG + "producevideo/listReproduceVideo") { c ->
            val cases = RequestApiRoutes.feed().filter { it.getAsJsonObject("produceProjectDataV2")?.get("parentProjectId")?.asString == c.str("projectId") }
            RequestApiRoutes.page(c, cases.sortedByDescending { it.get(if (c.int("orderBy", 1) == 2) "gmtCreateTimestamp" else "playCount").asLong },
                c.int("pageNum", 1), c.int("pageSize", 10))
        }

    }
}

/** Audio the create endpoints hand out: a sine tone encoded as mp3 by Debian's ffmpeg. */
object CreateAudio {
    fun tone(durationMs: Int, frequency: Int): ByteArray {
        val out = java.io.File.createTempFile("tone", ".mp3")
        try {
            val p = ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=$frequency:duration=${durationMs / 1000.0}", "-ac", "1", "-ar", "16000", out.absolutePath)
                .redirectErrorStream(true).start()
            p.inputStream.readBytes()
            p.waitFor()
            return out.readBytes()
        } finally {
            out.delete()
        }
    }
}
