/*
 * Keeps a per-device cache of video rows in an ORMLite table, scoped by the value from
 * MidUtils.getUniqueID and by category id. Writers replace matching rows and then insert new ones,
 * while readers return the newest rows by add_time and set preview to 1 so they are not served
 * again. resetPreviewAndClear sets preview back to 0 on every row and trims category 55 to its
 * three newest entries. Every method catches all exceptions. Writers fail silently, and readers
 * return null or an empty list.
 */
package com.cytelix.piaoquanvideoplus.database.dao

import android.util.Log
import com.j256.ormlite.dao.Dao
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper
import com.cytelix.piaoquanvideoplus.database.model.VideoCacheModel
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.Utils

object VideoCacheDao {

    const val TAG = "VideoCacheDao"
    /**
     * 24 * 60 * 60 * 1000   1天
     */
    const val MAX_CACHED_TIME = 1000 * 3600 * 24

    fun insertVideoCache(videoList: List<VideoBean>, pageCategoryId: Int = 0) {
        try {
            val dao = AppDatabaseHelper.getHelper().getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val queryBuilder = dao.queryBuilder()
            // Only mid is filtered in SQL. The category and video id match is done in memory
            // against every row this device owns.
            queryBuilder.where().eq("mid", MidUtils.getUniqueID(App.get()))
            val queryList = queryBuilder.query()

            // 先按 videoId + pageCategoryId 全量删除同一 分类 的已存在的缓存视频
            queryList.forEach {
                // A row is deleted only when its video id appears in the incoming list and its
                // category equals pageCategoryId. Rows for the same video under other categories
                // are left in place.
                videoList.firstOrNull { el -> (it.videoId == el.id && pageCategoryId == it.categoryId) }?.let { _ ->
                    Log.e(TAG, "insertVideoCache 找到一条已经存在的视频${it.videoId}")
                    dao.delete(it)
                }
            }
            // 逆序, 按照 addTime 的顺序插入进数据库
            for (index in videoList.size - 1 downTo 0) {
                // Walking backwards means the list's first element is created last, so it is the
                // last row written for this batch.
                val video = videoList[index]
                // This mutates the caller's bean, so the category travels into the model built by
                // VideoCacheModel.from.
                video.pageCategoryId = pageCategoryId
                val model = VideoCacheModel.from(video)
                // If any earlier delete or create throws, the remaining rows are skipped without
                // notice, and the rows already written stay in the table.
                dao.create(model)
                Log.e(TAG, "insertVideoCache 插入新的缓存视频${video.id} , addTime = ${model.addTime} 分类id=$pageCategoryId")
            }
        } catch (e: Exception) {
            // ignore e
        }
    }
    fun insertVideoCache(videoBean: VideoBean,pageCategoryId: Int){
        insertVideoCache(mutableListOf<VideoBean>().apply {
            add(videoBean)
        },pageCategoryId)
    }

    fun removeVideoCache(videoList: List<VideoBean>) {
        try {
            val helper = AppDatabaseHelper.getHelper()
            val dao = helper.getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val deleteBuilder = dao.deleteBuilder()

            val where = deleteBuilder.where()

            where.eq("mid", MidUtils.getUniqueID(App.get()))
                .and()//不区分category, 根据 videoId 精确删除就行了
            // ORMLite's argument-free and()/or() join the previous clause with the next one. For
            // ids [7, 9] the chain reads mid = X AND video_id = 7 OR video_id = 9.
            videoList.forEachIndexed { index, video ->
                where.eq("video_id", video.id)
                if (index != videoList.lastIndex) {
                    //这里如果不调用 where().or(), 那么默认就是 where().and()
                    where.or()
                }
            }
            // Returns how many rows were removed, which is only logged.
            val deleteCount = deleteBuilder.delete()
            Log.e(TAG, "曝光${Utils.getVideoIds(videoList)}   删除$deleteCount")
        } catch (e: Exception) {
            // ignore e
        }
    }
    fun removeVideoCache(videoBean: VideoBean){
        removeVideoCache(mutableListOf<VideoBean>().apply {
            add(videoBean)
        })
    }
    /**
     * 删除单个 videoId 的缓存
     */
    private fun removeVideoCacheById(videoId: Int) {
        removeVideoCacheById(mutableListOf<Int>().apply { add(videoId) })
    }

    private fun removeVideoCacheById(videoIds: List<Int>) {
        // An empty list would leave the trailing and() without a right-hand clause, so the method
        // returns before building any query.
        if (videoIds.isEmpty()) {
            Log.e(TAG, "removeVideoCacheById count = ${videoIds.size} ")
            return
        }
        try {
            val dao = AppDatabaseHelper.getHelper().getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val deleteBuilder = dao.deleteBuilder()
            val where = deleteBuilder.where()
            where.eq("mid", MidUtils.getUniqueID(App.get()))
                .and()//不区分category, 根据 videoId 精确删除就行了
            // The clause chain here is built the same way as in removeVideoCache, but from bare
            // ids.
            videoIds.forEachIndexed { index, videoId ->
                where.eq("video_id", videoId)
                if (index != videoIds.lastIndex) {
                    //这里如果不调用 where().or(), 那么默认就是 where().and()
                    where.or()
                }
            }
            val deleteCount = deleteBuilder.delete()
            Log.e(TAG, "removeVideoCacheById count = ${videoIds.size}  删除$deleteCount")
        } catch (e: Exception) {
            // ignore e
        }
    }
    /**
     * 获取该分类下最新的一条缓存, 并标记为 preview = 1
     *
     * @param categoryId 分类id
     */
    fun getSingleVideoCache(categoryId: Int): VideoCacheModel? {
        return try {
            val dao = AppDatabaseHelper.getHelper().getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val queryBuilder = dao.queryBuilder()
            val where = queryBuilder.where()
            var videoCache: VideoCacheModel? = null
            where.eq("mid", MidUtils.getUniqueID(App.get()))
                .and()
                .eq("category_id", categoryId)
            // With add_time descending, queryForFirst returns the most recently added row for this
            // device and category.
            queryBuilder.orderBy("add_time", false)
            videoCache = queryBuilder.queryForFirst()
            // Unlike getBatchCachedVideos, this does not filter on preview, so a row already
            // marked 1 can be returned again.
            videoCache?.apply {
                preview = 1
                dao.update(this)
            }
            Log.e(TAG, "getSingleVideoCache ${videoCache?.videoId} , cached time = ${Utils.formatTime(videoCache?.addTime ?: 0)} mid = ${MidUtils.getUniqueID(App.get())}")
            videoCache
        } catch (e: Exception) {
            // A failure in the query, the update or the log line all come back as null, the same
            // result as an empty category.
            return null
        }
    }
    /**
     *  获取该分类下最新的至多 count 条 preview = 0 的缓存, 并标记为 preview = 1
     *
     *  @param categoryId 分类id
     */
    fun getBatchCachedVideos(categoryId: Int = 0, count: Int = 10): List<VideoCacheModel> {

        return try {
            val dao = AppDatabaseHelper.getHelper().getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where()
                .eq("mid", MidUtils.getUniqueID(App.get()))
                .and()
                .eq("category_id", categoryId)
                .and()
                .eq("preview", 0)

            // limit caps the rows, and the order takes the newest ones. With 15 unpreviewed rows
            // and count = 10, the first call returns the newest 10 and the next call returns the
            // remaining 5.
            queryBuilder.limit(count.toLong())
            queryBuilder.orderBy("add_time", false)
            val videoCaches = queryBuilder.query()
            Log.e(TAG, "getBatchCachedVideos ${Utils.getVideoIdsFromCache(videoCaches)}")
            // Each row is updated on its own. If one update throws, the caller gets an empty list
            // even though earlier rows are already marked 1.
            videoCaches?.forEach {
                it.preview = 1
                dao.update(it)
            }
            videoCaches
        } catch (e: Exception) {
            mutableListOf()
        }

    }

    fun resetPreviewAndClear() {
        try {
            val dao = AppDatabaseHelper.getHelper().getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val updateBuilder = dao.updateBuilder()
            // The builder has no where clause, so preview is set to 0 on every row, whatever its
            // mid or category.
            updateBuilder.updateColumnValue("preview", 0)
            val updateCount = updateBuilder.update()
            Log.e(TAG, "resetPreview updateCount = $updateCount")
            //清理分类 55 下多余的缓存
            removeOldCaches(55)
        } catch (e: Exception) {
            // ignore e
        }
    }

    /**
     * 删除掉分类id下面的超过3条的缓存
     */
    private fun removeOldCaches(categoryId: Int) {
        try {
            val dao = AppDatabaseHelper.getHelper().getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val queryBuilder = dao.queryBuilder()

            queryBuilder.where()
                .eq("mid", MidUtils.getUniqueID(App.get()))
                .and()
                .eq("category_id", categoryId)
            queryBuilder.orderBy("add_time", false)
            // Rows come back newest first, so index order matches recency.
            val videoCaches = queryBuilder.query()
            val removeList = mutableListOf<Int>()
            Log.e(TAG, "当前缓存条数 = ${videoCaches.size}")
            videoCaches.forEachIndexed { index, videoCache ->
                Log.e(TAG, "videoId = ${videoCache.videoId} , addTime = ${videoCache.addTime}")
                // With five rows, indices 3 and 4 (the two oldest) are collected.
                if (index >= 3) {//只要前3条缓存
                    removeList.add(videoCache.videoId)
                }
            }
            Log.e(TAG, "需要删除条数 = ${removeList.size}")

            //删除前3条之外的缓存
            removeVideoCacheById(removeList)
        } catch (e: Exception) {
            // ignore e
        }
    }

    /**
     * 删除当前时间之前添加的全部缓存
     */
    fun clearCache() {
        try {
            val dao = AppDatabaseHelper.getHelper().getDao<Dao<VideoCacheModel, Int>, VideoCacheModel>(VideoCacheModel::class.java)
            val deleteBuilder = dao.deleteBuilder()
            val where = deleteBuilder.where()
            where.between("add_time", 0, System.currentTimeMillis())
            val deleteCount = deleteBuilder.delete()
            Log.e(TAG, "clearCache deleteCount = $deleteCount")
        } catch (e: Exception) {
            // ignore e
        }
    }
}
