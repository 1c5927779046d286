/*
 * Holds a video creator's profile as mutable fields with defaults, and implements Parcelable by
 * hand. writeToParcel and the CREATOR companion must agree field for field: both walk the same
 * order, store booleans as ints, and keep each timestamp in the Int or Long width it is declared
 * with. realAvatar and realNickName call getCurrentUser on every read, so their result follows
 * whoever is logged in at that moment.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.util.getCurrentUser

class VideoCreatorBean(var accessToken: String? = null, var avatarUrl: String? = null, var bothFollow: Boolean = false, var fans: Int = 0, var followed: Boolean = false, var followedTimestamp: Int = 0, var forbidden: Boolean = false,
                       var form: Int = 0, var gmtCreate: String? = null, var gmtCreateTimestamp: Long = 0, var gmtModified: String? = null, var gmtModifiedTimestamp: Long = 0, var id: Int = 0,
                       var idols: Int = 0, var lastLoginDatetime: String? = null, var lastLoginTimestamp: Long = 0, var nickName: String? = null, var openId: String? = null, var status: Int = 0,
                       var vipStatus: Int = 0, var subscribeStatus: Int = 0, var uid: Int = 0, var unionId: String? = null, var videos: Int = 0
) : Parcelable {

    // The logged-in user's own profile takes precedence over the cached creator data
    val realAvatar: String?
        get() = if (getCurrentUser()?.uid == uid) getCurrentUser()?.avatarUrl else avatarUrl

    /**
     * Like realAvatar, when the current user's uid equals this uid, the current user's nickname
     * wins, even if it is null; with no current user, the null uid never equals an Int, so
     * nickName is returned.
     */
    val realNickName: String?
        get() = if (getCurrentUser()?.uid == uid) getCurrentUser()?.nickName else nickName

    /**
     * Any field added, removed or reordered here must be changed the same way in createFromParcel,
     * or every later read takes the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(avatarUrl)
        // Booleans go out as 1 or 0, and createFromParcel turns any non-zero int back into true.
        parcel.writeInt(if (bothFollow) 1 else 0)
        parcel.writeInt(fans)
        parcel.writeInt(if (followed) 1 else 0)
        parcel.writeInt(followedTimestamp)
        parcel.writeInt(if (forbidden) 1 else 0)
        parcel.writeInt(form)
        parcel.writeString(gmtCreate)
        parcel.writeLong(gmtCreateTimestamp)
        parcel.writeString(gmtModified)
        parcel.writeLong(gmtModifiedTimestamp)
        parcel.writeInt(id)
        parcel.writeInt(idols)
        parcel.writeString(lastLoginDatetime)
        parcel.writeLong(lastLoginTimestamp)
        parcel.writeString(nickName)
        parcel.writeString(openId)
        parcel.writeInt(status)
        parcel.writeInt(vipStatus)
        parcel.writeInt(subscribeStatus)
        parcel.writeInt(uid)
        parcel.writeString(unionId)
        parcel.writeInt(videos)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoCreatorBean> {
        override fun createFromParcel(parcel: Parcel): VideoCreatorBean {
            // Arguments are positional and follow the constructor's declaration order, which
            // matches the write order; for example, the third read is bothFollow and the fifth is
            // followed.
            return VideoCreatorBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt())
        }

        override fun newArray(size: Int): Array<VideoCreatorBean?> {
            return arrayOfNulls(size)
        }
    }
}
