/*
 * Holds one recognized text span with its begin and end times and an edit hint. It can be used as
 * a Parcelable, through Java serialization, and as an item in a multi-type list. Fields go into
 * the parcel as text, beginTime, endTime and editHint, and createFromParcel reads them back in
 * that same order.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class RecordVoiceTranslateText(
    var text: String,
    var beginTime: Long,
    var endTime: Long,
    val editHint: String = "",
) : Parcelable, Serializable, MultiItemEntity {
    companion object CREATOR : Parcelable.Creator<RecordVoiceTranslateText> {
        override fun createFromParcel(parcel: Parcel): RecordVoiceTranslateText {
            return RecordVoiceTranslateText(
                text = parcel.readString()!!,
                beginTime = parcel.readLong(),
                endTime = parcel.readLong(),
                editHint = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RecordVoiceTranslateText?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Leaves out editHint, so two instances that differ only in their hint print the same.
     */
    override fun toString(): String {
        return "RecordVoiceTranslateText(text='$text', beginTime=$beginTime, endTime=$endTime)"
    }

    /**
     * Every instance reports type 3, the value a multi-type adapter matches against its registered
     * item types.
     */
    override val itemType: Int get() {
        return 3
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeLong(beginTime)
        parcel.writeLong(endTime)
        parcel.writeString(editHint)
    }
}
