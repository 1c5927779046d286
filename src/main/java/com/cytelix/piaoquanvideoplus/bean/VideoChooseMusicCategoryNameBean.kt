/*
 * Holds a background-music category as an int id and an optional name, and implements Parcelable
 * by hand so it can be passed through a Parcel.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 视频背景音乐标签
 */
data class VideoChooseMusicCategoryNameBean(val cateId: Int, var cateName: String?) : Parcelable {


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoChooseMusicCategoryNameBean> = object : Parcelable.Creator<VideoChooseMusicCategoryNameBean> {
            // Reads the fields in the order writeToParcel writes them: the int id first, then the
            // nullable name.
            override fun createFromParcel(source: Parcel): VideoChooseMusicCategoryNameBean = VideoChooseMusicCategoryNameBean(source.readInt(), source.readString())
            override fun newArray(size: Int): Array<VideoChooseMusicCategoryNameBean?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cateId)
        dest.writeString(cateName)
    }
}
