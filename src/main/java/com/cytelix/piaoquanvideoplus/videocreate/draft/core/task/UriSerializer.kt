/*
 * Gson serializer that writes a Uri as a single JSON string from toString, so UriDeserializer can
 * rebuild it with Uri.parse.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import android.net.Uri
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * 草稿 json 中 Uri 写成它的字符串形式。
 */
class UriSerializer : JsonSerializer<Uri> {
    override fun serialize(src: Uri, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toString())
}
