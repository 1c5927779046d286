/*
 * Holds a canvas type number with its width-to-height ratio and output size, and carries them
 * across Android components as a Parcelable.
 */
package com.cytelix.core.gles.drawer

import android.os.Parcel
import android.os.Parcelable

/**
 * Defaults give a square 1080x1080 output with ratio 1.
 */
data class CreateGlobalInfo(
    var canvasType: Int = 1,
    var widthHeightRatio: Float = 1f,
    var outputWidth: Int = 1080,
    var outputHeight: Int = 1080
) : Parcelable {

    /**
     * Fields are written in constructor order; createFromParcel reads them back in the same order,
     * so reordering either side swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(canvasType)
        parcel.writeFloat(widthHeightRatio)
        parcel.writeInt(outputWidth)
        parcel.writeInt(outputHeight)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Parcelable framework finds it as the static creator field.
     */
    companion object CREATOR : Parcelable.Creator<CreateGlobalInfo> {
        override fun createFromParcel(parcel: Parcel): CreateGlobalInfo {
            return CreateGlobalInfo(
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        /**
         * The framework uses this to size arrays when reading parcelled arrays; every slot starts
         * null.
         */
        override fun newArray(size: Int): Array<CreateGlobalInfo?> {
            return arrayOfNulls(size)
        }
    }
}
