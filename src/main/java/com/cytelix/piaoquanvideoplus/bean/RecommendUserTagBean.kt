/*
 * Carries a tag as an id and name pair, and can be passed through an Android Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order, and CREATOR calls that constructor to
 * rebuild beans.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class RecommendUserTagBean(
    var tagId: Int,
    var tagName: String
) : Parcelable {

    /**
     * Reads tagId and then tagName, the order writeToParcel writes them; the non-null assertion
     * throws if the parcel holds a null string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as RecommendUserTagBean
        // Two beans are equal only when both tagId and tagName match, for example (3, "news")
        // equals (3, "news") but not (4, "news").
        return other.tagName == tagName && other.tagId == tagId
    }

    override fun hashCode(): Int {
        return tagName.hashCode() * 31 + (tagId xor (tagId ushr 32))
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tagId)
        parcel.writeString(tagName)
    }

    /**
     * The companion is named CREATOR, so Android can find it when unparcelling; newArray returns
     * an array with every slot null.
     */
    companion object CREATOR : Parcelable.Creator<RecommendUserTagBean> {
        override fun createFromParcel(parcel: Parcel): RecommendUserTagBean {
            return RecommendUserTagBean(parcel)
        }

        override fun newArray(size: Int): Array<RecommendUserTagBean?> {
            return arrayOfNulls(size)
        }
    }

}
