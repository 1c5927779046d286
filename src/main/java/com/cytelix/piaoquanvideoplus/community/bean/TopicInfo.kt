/*
 * Holds one topic's detail data, works out its review state from two integer flags, and travels
 * between Android components as a Parcelable. The three status checks read only auditStatus and
 * distributionState and can never be true at once. writeToParcel and the CREATOR companion must
 * keep the same field order, because the parcel is read back by position.
 */
package com.cytelix.piaoquanvideoplus.community.bean

import android.os.Parcel
import android.os.Parcelable

import com.cytelix.piaoquanvideoplus.util.ExposureBean

/**
 * 话题详细数据
 */
data class TopicInfo(
        val createUid: Int = 0,
        val id: Int = 0,
        val image11Path: String = "",
        val image169Path: String = "",
        val image916Path: String = "",
        val introduction: String = "",
        val isParticipatory: Int = 0,
        var isSubscribed: Int = 0,
        var participantNum: Int = 0,
        var auditStatus: Int = 0,
        var distributionState: Int,
        val name: String = ""
) : ExposureBean(), Parcelable {

    /**
     * True only when auditStatus is 1 and distributionState is non-zero. For example, 1 and 2
     * gives true, while 1 and 0 falls to isAuditFail instead.
     */
    fun isAvailable(): Boolean {
        return auditStatus == 1 && distributionState != 0
    }

    /**
     * auditStatus 0 counts as in progress whatever distributionState holds. An auditStatus other
     * than 0 or 1 makes all three checks false.
     */
    fun isProcessingStatus(): Boolean {
        return auditStatus == 0
    }

    fun isAuditFail(): Boolean {
        return auditStatus == 1 && distributionState == 0
    }

    // The property forms the list and detail code reads; the getters are renamed so they don't
    // clash with the functions above.
    val isAvailable: Boolean @JvmName("available") get() = isAvailable()
    val isProcessingStatus: Boolean @JvmName("processingStatus") get() = isProcessingStatus()
    val isAuditFail: Boolean @JvmName("auditFail") get() = isAuditFail()

    /**
     * Any value other than 1, including unexpected codes, counts as not subscribed.
     */
    fun hasSubscribed(): Boolean {
        return isSubscribed == 1
    }

    fun joinAvailable(): Boolean {
        return isParticipatory == 1
    }

    /**
     * Fields are written in constructor order. createFromParcel reads them back in the same order,
     * so adding or reordering a field means changing both places together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(createUid)
        parcel.writeInt(id)
        parcel.writeString(image11Path)
        parcel.writeString(image169Path)
        parcel.writeString(image916Path)
        parcel.writeString(introduction)
        parcel.writeInt(isParticipatory)
        parcel.writeInt(isSubscribed)
        parcel.writeInt(participantNum)
        parcel.writeInt(auditStatus)
        parcel.writeInt(distributionState)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
     * Parcelable lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<TopicInfo> {
        /**
         * Each string read uses !!, so a null string in the parcel throws. writeToParcel only
         * writes non-null String properties, so its own output always reads back.
         */
        override fun createFromParcel(parcel: Parcel): TopicInfo {
            return TopicInfo(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TopicInfo?> {
            return arrayOfNulls(size)
        }
    }
}
