/*
 * Holds one activity's figures and lets Android pass them between components inside a Parcel.
 * writeToParcel writes every field in declaration order, and Creator.createFromParcel reads them
 * back in exactly that order. The two lists must therefore change together whenever a field is
 * added, removed, retyped or moved. CREATOR publishes the Creator where the Parcelable framework
 * expects to find it.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class ActivityInfo(
    val activityDate: String,
    val activityMoney: Long,
    val activityTotalAmount: Long,
    val activityTotalPersonCount: Int,
    val appActivityId: Int,
    val finishPersonCount: Int,
    val finishPlayCount: Int,
    val finishStatus: Int,
    val guessAmount: Int,
    val hasActivityHisInt: Int,
    val hasNextActivity: Int,
    val needPayMoney: Int,
    val needPlayCount: Int,
    val preCalShareMoney: Int,
    val preShareMoney: Int,
    val personJoinStatus: Int,
    val uid: Int,
    val h5Url: String,
    val hasActivityGoing: Int,
    val newUser: Int,
    val preFinishStatus: Int
) : Parcelable {

    /**
     * Each field is written with a call matching its type: writeString for the two strings,
     * writeLong for the two money totals and writeInt for the rest. Any difference in type or
     * position from createFromParcel shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(activityDate)
        parcel.writeLong(activityMoney)
        parcel.writeLong(activityTotalAmount)
        parcel.writeInt(activityTotalPersonCount)
        parcel.writeInt(appActivityId)
        parcel.writeInt(finishPersonCount)
        parcel.writeInt(finishPlayCount)
        parcel.writeInt(finishStatus)
        parcel.writeInt(guessAmount)
        parcel.writeInt(hasActivityHisInt)
        parcel.writeInt(hasNextActivity)
        parcel.writeInt(needPayMoney)
        parcel.writeInt(needPlayCount)
        parcel.writeInt(preCalShareMoney)
        parcel.writeInt(preShareMoney)
        parcel.writeInt(personJoinStatus)
        parcel.writeInt(uid)
        parcel.writeString(h5Url)
        parcel.writeInt(hasActivityGoing)
        parcel.writeInt(newUser)
        parcel.writeInt(preFinishStatus)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ActivityInfo> {

        // Reads the fields in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): ActivityInfo {
            // The !! on both string reads throws NullPointerException if the parcel holds a null
            // at either string position.
            return ActivityInfo(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        /**
         * Returns an array of the given size filled with nulls, for the framework to fill.
         */
        override fun newArray(size: Int): Array<ActivityInfo?>{
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityInfo> = Creator()
    }
}
