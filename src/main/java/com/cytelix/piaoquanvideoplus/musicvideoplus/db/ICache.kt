/*
 * Declares the cache operations for per-user video lists: insert, update and delete return a
 * success flag, and the query returns one cached entry.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.db

import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoListCache

import java.sql.SQLException

interface ICache {
    fun insertVideoListData(draftBean: VideoListCache):Boolean

    @Throws(SQLException::class)
    fun updateVideoListData(draftBean: VideoListCache):Boolean

    @Throws(SQLException::class)
    fun deleteVideoListData(id: Int):Boolean

    fun queryVideoListByUserId(id: Int):VideoListCache

}
