/*
 * Carries an idol's avatar URL, nickname and uid through Android Parcels; writeToParcel and
 * Creator must agree on field order, since Parcel values carry no names.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Fields are var, so a copy can be changed after construction.
 */
data class UserIdolVO(var avatarUrl: String = "",
                      var nickName: String = "",
                      var uid: Int = 0) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatarUrl)
        parcel.writeString(nickName)
        parcel.writeInt(uid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UserIdolVO> = Creator()
    }

    class Creator : Parcelable.Creator<UserIdolVO> {
        override fun createFromParcel(parcel: Parcel): UserIdolVO {
            // Reads avatarUrl, nickName and then uid, matching the write order; a null string for
            // either name throws.
            return UserIdolVO(parcel.readString()!!, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<UserIdolVO?> {
            return arrayOfNulls(size)
        }
    }
}
