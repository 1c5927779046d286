/*
 * A Parcelable pair of a rhythm type and an array of point times. writeToParcel writes the int and
 * then the long array, and CREATOR.createFromParcel reads them back in that same order, so the two
 * must change together. By default the array holds a single zero.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class RhythmSdata(val rhythmType: Int = 0,
                       val pointTimes: LongArray = LongArray(1)) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rhythmType)
        parcel.writeLongArray(pointTimes)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "RhythmSdata(rhythmType=$rhythmType, pointTimes=${pointTimes?.contentToString()})"
    }

    companion object CREATOR : Parcelable.Creator<RhythmSdata> {
        override fun createFromParcel(parcel: Parcel): RhythmSdata {
            return RhythmSdata(
                    parcel.readInt(),
                    parcel.createLongArray())
        }

        override fun newArray(size: Int): Array<RhythmSdata?> {
            return arrayOfNulls(size)
        }
    }
}
