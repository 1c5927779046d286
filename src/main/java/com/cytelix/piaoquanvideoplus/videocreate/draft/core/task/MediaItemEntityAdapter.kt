/*
 * Gson serializer and deserializer for the abstract MediaItemEntity. serialize writes the fields
 * of the concrete class plus a type property, and deserialize reads that property back to choose
 * the class it rebuilds.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * MediaItemEntity 是抽象类：写入时记下实际类型（itemType：1 相册素材，2 网络素材），读回时按它还原。
 */
class MediaItemEntityAdapter : JsonSerializer<MediaItemEntity>, JsonDeserializer<MediaItemEntity> {

    override fun serialize(src: MediaItemEntity, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        // Serializing with src.javaClass writes the fields of the concrete class, not only those
        // of MediaItemEntity.
        val json = context.serialize(src, src.javaClass).asJsonObject
        json.addProperty(TYPE, src.itemType)
        return json
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): MediaItemEntity {
        val obj: JsonObject = json.asJsonObject
        // Only the value 2 selects MaterialMediaItem. Any other value, or a missing key, rebuilds
        // an AlbumMediaItem.
        val clazz = if (obj.get(TYPE)?.asInt == MATERIAL) MaterialMediaItem::class.java else AlbumMediaItem::class.java
        return context.deserialize(obj, clazz)
    }

    companion object {
        private const val TYPE = "mediaItemType"
        private const val MATERIAL = 2
    }
}
