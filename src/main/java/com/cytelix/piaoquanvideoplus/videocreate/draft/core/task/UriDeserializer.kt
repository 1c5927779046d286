/*
 * Gson deserializer that turns a JSON string back into a Uri with Uri.parse, the reverse of
 * UriSerializer.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import android.net.Uri
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * 读回 UriSerializer 写下的字符串。
 */
class UriDeserializer : JsonDeserializer<Uri> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Uri =
        Uri.parse(json.asString)
}
