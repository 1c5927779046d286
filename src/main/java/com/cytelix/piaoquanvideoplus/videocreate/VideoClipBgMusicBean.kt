/*
 * Holds one page of background-music choices plus its paging counters, as a parcelable model
 * entity.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parceling code from the constructor properties.
 */
@Parcelize
data class VideoClipBgMusicBean(
    val objs: List<VideoChooseMusicBean>,
    val entityList: ArrayList<VideoChooseMusicBean>,
    val totalSize: Int = 0,
    val currentPage: Int = 0,
    val nextPage: Int = 0,
    val curPageFirstRecNum: Int,
    val curPageLastRecNum: Int,
    val offset: Int,
    val prePage: Int,
    val pageSize: Int = 0,
) : IBaseModelEntity() {
    /**
     * Always returns 0, whatever the page holds.
     */
    override val itemType: Int get() {
        return 0
    }
}
