/*
 * Holds the data for a user's main header (profile, counts, follow, subscription and VIP state,
 * extra info) and moves it through an Android Parcel. writeToParcel and the Parcel constructor
 * must handle the fields in one shared order, with the nested UserExtInfoVO last, and the CREATOR
 * companion rebuilds instances from a Parcel.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class UserMainHeaderBean(
    /**
     * 作者头像url
     */
    var avatarUrl: String = "",
    /**
     * 粉丝数
     */
    var fans: Int = 0,
    /**
     * 关注数
     */
    var idols: Int = 0,
    /**
     * 是否已关注
     */
    var isFollowed: Boolean = false,
    /**
     * 用户昵称
     */
    var nickName: String = "加载失败，请重试",
    /**
     * 用户id
     */
    var uid: Int = 0,
    /**
     * 视频数
     */
    var videos: Int = 0,

    /**
     * 我的订阅数
     */
    var mySubscribes: Int = 0,
    /**
     * 他人订阅数
     */
    var otherSubscribes: Int = 0,

    /**
     * VIP状态
     */
    var vipStatus: Int = 0,

    /**
     * 是否互相关注
     */
    var isBothFollow: Boolean = false,

    /**
     * 订阅状态
     */
    var subscribeStatus: Int = 0,

    /**
     *累计播放数
     */
    var playCountFormatStr: String = "0",

    var userExtInfoVO: UserExtInfoVO = UserExtInfoVO()

) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them, so adding or reordering a field
     * on one side only shifts every later value. The !! makes a null string in the parcel throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString()!!,
        UserExtInfoVO.CREATOR.createFromParcel(parcel) as UserExtInfoVO
    ) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatarUrl)
        parcel.writeInt(fans)
        parcel.writeInt(idols)
        // Booleans travel as ints: true writes 1 and false writes 0, and the reader takes any
        // non-zero value as true.
        parcel.writeInt(if (isFollowed) 1 else 0)
        parcel.writeString(nickName)
        parcel.writeInt(uid)
        parcel.writeInt(videos)
        parcel.writeInt(mySubscribes)
        parcel.writeInt(otherSubscribes)
        parcel.writeInt(vipStatus)
        parcel.writeInt(if (isBothFollow) 1 else 0)
        parcel.writeInt(subscribeStatus)
        parcel.writeString(playCountFormatStr)
        userExtInfoVO.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<UserMainHeaderBean> {
        override fun createFromParcel(parcel: Parcel): UserMainHeaderBean {
            return UserMainHeaderBean(parcel)
        }

        override fun newArray(size: Int): Array<UserMainHeaderBean?> {
            return arrayOfNulls(size)
        }
    }
}
