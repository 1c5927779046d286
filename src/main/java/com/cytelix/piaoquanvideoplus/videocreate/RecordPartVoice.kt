/*
 * Holds one recorded audio segment: its file path, its duration, a list of DBData samples, the
 * text recognized from it and a flag for whether recognition succeeded. It can move between
 * components as a Parcelable or through Java serialization. The parcel layout is path, duration, a
 * count followed by that many DBData, a 0/1 flag, then a count followed by that many
 * RecordVoiceTranslateText, and createFromParcel must read in exactly this order.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.view.wave.DBData
import java.io.Serializable

data class RecordPartVoice(
    var path: String,
    var duration: Long,
    var dbDatas: MutableList<DBData> = mutableListOf(),
    //音频对应的文字识别结果
    var partRecordVoiceTranslateSuccess: Boolean = false,
    var partRecordVoiceTranslateText: MutableList<RecordVoiceTranslateText> = mutableListOf(),
): Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<RecordPartVoice> {
        override fun createFromParcel(parcel: Parcel): RecordPartVoice {
            return RecordPartVoice(
                path = parcel.readString()!!,
                duration = parcel.readLong(),
                dbDatas = MutableList(parcel.readInt()) {
                    DBData.CREATOR.createFromParcel(parcel)
                },
                partRecordVoiceTranslateSuccess = parcel.readInt() != 0,
                partRecordVoiceTranslateText = MutableList(parcel.readInt()) {
                    RecordVoiceTranslateText.CREATOR.createFromParcel(parcel)
                }
            )
        }

        override fun newArray(size: Int): Array<RecordPartVoice?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeLong(duration)
        parcel.writeInt(dbDatas.size)
        dbDatas.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(if (partRecordVoiceTranslateSuccess) 1 else 0)
        parcel.writeInt(partRecordVoiceTranslateText.size)
        partRecordVoiceTranslateText.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

}
