/*
 * One waveform bar: its height, color, marker, selection flag and a stored earlier height, which
 * can be written to and rebuilt from a Parcel. The height is always written; each nullable field
 * is preceded by a presence flag.
 */
package com.cytelix.piaoquanvideoplus.view.wave

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

data class DBData(
    var fft: Int,
    var color: Int? = Color.WHITE,
    var marker: Int? = 1,
    var isSelected: Boolean? = false,
    var oldHeight: Int? = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<DBData> {
        /**
         * Reads in exactly the order writeToParcel writes: a flag of 0 means the value was absent
         * and becomes null without another read.
         */
        override fun createFromParcel(parcel: Parcel): DBData = DBData(
            parcel.readInt(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
        )

        override fun newArray(size: Int): Array<DBData?> =
            arrayOfNulls(size)
    }

    override fun describeContents() = 0

    /**
     * Example: a bar with a null color writes fft, then 0 for color, then 1 and the marker value.
     * isSelected is stored as 1 or 0 after its own flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(fft)
        color?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)

        marker?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)

        isSelected?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)

        oldHeight?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
    }
}
