/*
 * Rhythm-music settings for a project, carried between components as a Parcelable: the chosen
 * Music, the in, out and speed values, the project id and an optional mode. getRhyData parses the
 * Music's rhythmSdata JSON into RhythmSdata entries, and getlastButTwoAudioPoint reads a point
 * from the first of them. writeToParcel and CREATOR.createFromParcel must keep the same field
 * order, with a 1/0 flag before each nullable field.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

data class RtythmMusicData(var rhythmMusicData: Music? = null,
                           val rhythmMusicIn: Int = 0,
                           val rhythmMusicOut: Int = 0,
                           val rhythmMusicSpeed: Int = 0,
                           var projectId: String? = "",
                           var rhythmMode: Int? = null
) : IBaseModelEntity(), Parcelable {
    /**
     * Overrides the item type from IBaseModelEntity; it is not written to the parcel, so a
     * restored copy has 0.
     */
    override var itemType: Int = 0
    /**
     * Calls JsonUtil on every invocation, passing null when there is no Music.
     */
    fun getRhyData(): List<RhythmSdata>? {
        return JsonUtil.getListFromJson(rhythmMusicData?.rhythmSdata, Array<RhythmSdata>::class.java)
    }

    // Second-to-last point of the first rhythm entry, or Long.MAX_VALUE when there is none
    fun getlastButTwoAudioPoint() : Long {
        // Example: pointTimes [100, 250, 400] gives index 1, so 250; the default one-element array
        // gives index -1, which getOrNull turns into null.
        var result : Long? = getRhyData()?.getOrNull(0)?.pointTimes?.let { it.getOrNull(it.size - 2) }
        if (result == null){
            result = Long.MAX_VALUE
        }
        return result
    }

    override fun toString(): String {
        return "RtythmMusicData(rhythmMusicData=$rhythmMusicData, rhythmMusicIn=$rhythmMusicIn, rhythmMusicOut=$rhythmMusicOut, rhythmMusicSpeed=$rhythmMusicSpeed, projectId=$projectId, rhythmMode=$rhythmMode, itemType=$itemType)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The 1/0 marker comes first so that createFromParcel knows whether Music data follows.
        if (rhythmMusicData != null) {
            parcel.writeInt(1)
            rhythmMusicData!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(rhythmMusicIn)
        parcel.writeInt(rhythmMusicOut)
        parcel.writeInt(rhythmMusicSpeed)
        // A null projectId needs no marker, because Parcel's writeString and readString carry null
        // themselves.
        parcel.writeString(projectId)
        if (rhythmMode != null) {
            parcel.writeInt(1)
            parcel.writeInt(rhythmMode!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RtythmMusicData> {
        override fun createFromParcel(parcel: Parcel): RtythmMusicData {
            // Reads the arguments in exactly the order writeToParcel wrote them; any mismatch
            // shifts every later field.
            return RtythmMusicData(
                    if (parcel.readInt() != 0) {
                        Music.CREATOR.createFromParcel(parcel) as Music
                    } else {
                        null
                    },
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        parcel.readInt()
                    } else {
                        null
                    })
        }

        override fun newArray(size: Int): Array<RtythmMusicData?> {
            return arrayOfNulls(size)
        }
    }
}
