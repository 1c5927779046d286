/*
 * Pairs a sentence's text with an optional voice file, a voice duration that defaults to 2000, and
 * an optional OssMaterial. It can travel as a Parcelable or through Java serialization. The parcel
 * order is text, voicePath, voiceDuration, then a presence int and, only when that int is 1, the
 * material's own fields.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class SentenceText(
    val text: String,
    var voicePath: String = "",
    var voiceDuration: Int = 2000,
    var mMaterialInfo: OssMaterial? = null,) : Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<SentenceText> {
        override fun createFromParcel(parcel: Parcel): SentenceText {
            return SentenceText(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() != 0){
                    OssMaterial.CREATOR.createFromParcel(parcel)
                } else null
            )
        }

        override fun newArray(size: Int): Array<SentenceText?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(voicePath)
        parcel.writeInt(voiceDuration)
        // A leading 1 or 0 marks whether material data follows, so the reader knows whether to
        // parse it or return null.
        if (null != mMaterialInfo){
            parcel.writeInt(1)
            mMaterialInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }
}
