/*
 * Holds the metadata of one stored material (content hash, duration, frame count, size, ids,
 * source, type, URL and name) and lets it cross Android Parcel boundaries. writeToParcel and the
 * Parcel constructor read and write the same fields in the same order, with each nullable number
 * behind a presence flag. CREATOR creates new instances through that constructor, so any field
 * added, removed or reordered must change both sides together.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equality and hashCode cover all twelve properties, id included; the 0 and ""
 * defaults apply only when an argument is left out, and the Parcel constructor can still pass
 * null.
 */
data class OssMaterial(
    val id: Int? = 0,
    val contentMd5: String? = "",
    val duration: Long? = 0,
    val fileExtension: String? = "",
    val frameNumber: Int? = 0,
    val height: Int? = 0,
    val width: Int? = 0,
    val materialId: Long? = 0,
    val materialSource: Int? = 0,
    val materialType: String? = "",
    val materialUrl: String? = "",
    val name: String? = ""
) : Parcelable {
    // Each nullable number is preceded by a presence flag (1 = value follows, 0 = null)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Prints every property except id, so two materials that differ only in id print the same
     * text.
     */
    override fun toString(): String {
        return "OssMaterial(contentMd5='$contentMd5', duration=$duration, fileExtension='$fileExtension', " +
                "frameNumber=$frameNumber, height=$height, width=$width, materialId=$materialId, " +
                "materialSource=$materialSource, materialType='$materialType', materialUrl='$materialUrl', " +
                "name='$name')"
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is id, contentMd5, duration, fileExtension, frameNumber, height, width, materialId,
     * materialSource, materialType, materialUrl, name; for example, id = 5 writes 1 then 5, while
     * a null id writes only 0, so the reader must not read a value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        // Strings carry no presence flag, because Parcel.writeString accepts null and readString
        // gives it back as null.
        parcel.writeString(contentMd5)
        if (duration != null) {
            parcel.writeInt(1)
            parcel.writeLong(duration)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(fileExtension)
        if (frameNumber != null) {
            parcel.writeInt(1)
            parcel.writeInt(frameNumber)
        } else {
            parcel.writeInt(0)
        }
        if (height != null) {
            parcel.writeInt(1)
            parcel.writeInt(height)
        } else {
            parcel.writeInt(0)
        }
        if (width != null) {
            parcel.writeInt(1)
            parcel.writeInt(width)
        } else {
            parcel.writeInt(0)
        }
        if (materialId != null) {
            parcel.writeInt(1)
            parcel.writeLong(materialId)
        } else {
            parcel.writeInt(0)
        }
        if (materialSource != null) {
            parcel.writeInt(1)
            parcel.writeInt(materialSource)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(materialType)
        parcel.writeString(materialUrl)
        parcel.writeString(name)
    }


    /**
     * The companion is named CREATOR so that Parcel unmarshalling, and the nested read in
     * RecordMergedVoice, can find this creator by that name.
     */
    companion object CREATOR : Parcelable.Creator<OssMaterial> {
        override fun createFromParcel(parcel: Parcel): OssMaterial {
            return OssMaterial(parcel)
        }

        /**
         * Gives an array of the requested size, filled with nulls for the caller to fill.
         */
        override fun newArray(size: Int): Array<OssMaterial?> {
            return arrayOfNulls(size)
        }
    }

}
