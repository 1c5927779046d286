/*
 * Stores cached video lists per user through an ORMLite DAO that each method fetches from
 * AppDatabaseHelper on every call. Insert tries createIfNotExists and, if that throws, falls back
 * to refreshing and updating the current user's newest entry. Query and delete select rows whose
 * "user" column matches, ordered by "id" descending, so the first row has the highest id.
 * Exceptions raised inside the try blocks are logged and turned into false or an empty
 * VideoListCache instead of being rethrown.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.db

import com.j256.ormlite.dao.Dao
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoListCache
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.currentUser

import java.sql.SQLException

object VideoListsDataDao:ICache {
    private var TAG = javaClass.simpleName

    /**
     * Returns true once createIfNotExists completes; otherwise it returns whatever the fallback
     * update returns.
     */
    override fun insertVideoListData(videoListCache: VideoListCache):Boolean {
        val dao = AppDatabaseHelper.getHelper().getDao(VideoListCache::class.java) as Dao<VideoListCache, Int>
        try {
            dao.createIfNotExists(videoListCache)
            LogUtils.d(TAG, "insertVideoData $videoListCache")
        } catch (e: Exception) {
            e.message?.let { LogUtils.d("insertVideoData error", it) }
            // Fall back to updating the current user's cached entry
            val mCacheList = queryVideoListByCurUserId()
            // Only createTime (set to Utils.getCurDate()) and lists change on the stored entry;
            // every other field of the argument is dropped, and the entry updated belongs to the
            // current user rather than to the argument.
            mCacheList.createTime = Utils.getCurDate()
            mCacheList.lists = videoListCache.lists
            return updateVideoListData(mCacheList)
        }
        return true
    }

    @Throws(SQLException::class)
    override fun updateVideoListData(videoListCache: VideoListCache):Boolean {
        val dao = AppDatabaseHelper.getHelper().getDao(VideoListCache::class.java) as Dao<VideoListCache, Int>
        var isOk = false
        try {
          // dao.update returns the number of rows changed, so an entity whose id matches no row
          // gives 0 and a false result.
          val row =  dao.update(videoListCache)
            LogUtils.e("updateVideoListData ok",row.toString())
            if (row > 0)
            isOk = true
        } catch (e: Exception) {
            LogUtils.e("updateVideoListData error",e.toString())
        }
        return isOk
    }

    @Throws(SQLException::class)
    override fun deleteVideoListData(id: Int):Boolean {
        val dao = AppDatabaseHelper.getHelper().getDao(VideoListCache::class.java) as Dao<VideoListCache, Int>
        val queryBuilder = dao.queryBuilder()
        // Every row whose user column equals id is queried and then deleted as a collection; an
        // exception from either step returns false.
        queryBuilder.orderBy("id", false).where().eq("user", id)
        try {
            dao.delete(queryBuilder.query())
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    fun queryVideoListByCurUserId(): VideoListCache {
        // With no current user, the lookup uses user id 0.
        return queryVideoListByUserId(currentUser?.uid ?: 0)
    }

    override fun queryVideoListByUserId(id: Int): VideoListCache {
        try {
            val dao = AppDatabaseHelper.getHelper().getDao(VideoListCache::class.java) as Dao<VideoListCache, Int>
            val queryBuilder = dao.queryBuilder()
            // Descending id order puts the newest row first; for example, rows with ids 3 and 7
            // for the same user return the row with id 7.
            queryBuilder.orderBy("id", false).where().eq("user", id)
            val targetEntries = queryBuilder.query()
            LogUtils.d("queryVideoListByUserId", targetEntries.toString())
            // An empty result makes index 0 throw; the exception is caught and execution falls
            // through to return a fresh, unsaved VideoListCache.
            return targetEntries[0]
        } catch (e: Exception) {
            LogUtils.d("queryVideoListByUserId", e.message.toString())
        }
        return VideoListCache()
    }
}
