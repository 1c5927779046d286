/*
 * Holds one draft part's text, sentence, voice and media state, and flattens it into an Android
 * Parcel. writeToParcel writes the fields in declaration order, with booleans as ints and each
 * list as its size followed by its entries. The Parcel constructor reads them back in that same
 * order, so the two must always change together. The named companion CREATOR is what Android calls
 * to rebuild an instance.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.SentenceText
import com.cytelix.piaoquanvideoplus.videocreate.VoiceConfig
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity

data class DraftPartItem(
    var partId: Int = 0,
    var selected: Boolean = false,
    var hasText: Boolean = false,
    var originalText: String = "",
    var sentenceTexts: MutableList<SentenceText> = ArrayList(),
    var sentenceVoiceCompleted: Boolean = false,
    var voiceName: String = "Ruoxi",
    var voiceConfig: VoiceConfig = VoiceConfig(),
    var voiceAvatar: String = "",
    var hasUseVoice: Boolean = false,
    var voiceSpeakerGender: Int = 1,
    var mediaItemEntities: List<MediaItemEntity>
) : Parcelable {

    /**
     * Each read must match writeToParcel in order and type, because a Parcel has no field names.
     * One missing or extra read shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        // size-prefixed list, each entry read by its own creator
        MutableList(parcel.readInt()) { SentenceText.CREATOR.createFromParcel(parcel) },
        parcel.readInt() != 0,
        parcel.readString()!!,
        VoiceConfig.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt(),
        MutableList(parcel.readInt()) { parcel.readSerializable() as MediaItemEntity }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(partId)
        // Booleans are stored as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeInt(if (hasText) 1 else 0)
        parcel.writeString(originalText)
        parcel.writeInt(sentenceTexts.size)
        // Each SentenceText writes itself inline, so its CREATOR must consume exactly what its
        // writeToParcel produced.
        for (text in sentenceTexts) text.writeToParcel(parcel, 0)
        parcel.writeInt(if (sentenceVoiceCompleted) 1 else 0)
        parcel.writeString(voiceName)
        voiceConfig.writeToParcel(parcel, 0)
        parcel.writeString(voiceAvatar)
        parcel.writeInt(if (hasUseVoice) 1 else 0)
        parcel.writeInt(voiceSpeakerGender)
        parcel.writeInt(mediaItemEntities.size)
        // Media entities use Java serialization, and the reader casts each one back to
        // MediaItemEntity.
        for (entity in mediaItemEntities) parcel.writeSerializable(entity)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<DraftPartItem> {
        override fun createFromParcel(parcel: Parcel): DraftPartItem {
            return DraftPartItem(parcel)
        }

        override fun newArray(size: Int): Array<DraftPartItem?> {
            return arrayOfNulls(size)
        }
    }

}
