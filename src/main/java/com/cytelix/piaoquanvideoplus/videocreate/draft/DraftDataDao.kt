/*
 * Reads and writes DraftBean rows through an OrmLite DAO that every method fetches anew from
 * AppDatabaseHelper. The companion object implements IDraftLocalCache, so callers reach it through
 * the class name without an instance. Apart from the insert, update and delete-all methods, each
 * query matches createId against the current user's uid, and the single-draft methods also match
 * draftId. Insert and update refresh the bean's app version info before writing. Most database
 * errors are caught and turned into false or null.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.j256.ormlite.dao.Dao
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.IDraftLocalCache
import java.sql.SQLException

/**
 * @描述  草稿箱数据库操作
 */
class DraftDataDao {

    /**
     * DraftDataDao.insertDraftData(...) and similar calls resolve to these members.
     */
    companion object DraftLocalCacheImp : IDraftLocalCache {
        private var TAG = DraftLocalCacheImp::class.java.simpleName
        /**
         * Returns true whenever createIfNotExists finishes without throwing, whether or not a new
         * row was written.
         */
        override fun insertDraftData(draftBean: DraftBean?): Boolean {
            val dao =
                AppDatabaseHelper.getHelper().getDao(DraftBean::class.java) as Dao<DraftBean, Int>
            try {
                // Runs before the write so the stored row carries the current app info.
                draftBean?.updateAppVersionInfo()// 更新app信息
                dao.createIfNotExists(draftBean)
                LogUtils.d(TAG, "insertDraftData ${draftBean.toString()}")
                return true
            } catch (e: java.lang.Exception) {
                e.message?.let { LogUtils.d("insertDraftData", it) }
                return false
            }
        }

        /**
         * The DAO and where clause are built outside the try, so their SQLException reaches the
         * caller; only errors during the query or delete become false.
         */
        @Throws(SQLException::class)
        override fun deleteDraftData(draftId: String?): Boolean {
            val dao =
                AppDatabaseHelper.getHelper().getDao(DraftBean::class.java) as Dao<DraftBean, Int>
            val statement = dao.queryBuilder()
            // Deletes every row of the current user that has this draftId, not just one.
            statement.orderBy("id", false).where().eq("createId", getCurrentUser()?.uid)
                .and().eq("draftId", draftId)
            try {
                dao.delete(statement.query())
                return true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return false
            }
        }

        @Throws(SQLException::class)
        override fun deleteAllDraftData(): Boolean {
            val dao =
                AppDatabaseHelper.getHelper().getDao(DraftBean::class.java) as Dao<DraftBean, Int>
            val statement = dao.queryBuilder()
            try {
                dao.delete(statement.query())
                return true
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                return false
            }
        }

        /**
         * Returns the current user's drafts, highest id first, or null if the query throws
         * SQLException; other exceptions are not caught.
         */
        override fun queryDraftLists(): List<DraftBean>? {
            return try {
                val dao =
                    AppDatabaseHelper.getHelper().getDao(DraftBean::class.java) as Dao<DraftBean, Int>
                val statement = dao.queryBuilder()
                statement.orderBy("id", false).where().eq("createId", getCurrentUser()?.uid)
                val draftLists: List<DraftBean> = statement.query()
                LogUtils.d(TAG, "queryDraftLists $draftLists")
                return draftLists
            } catch (e: SQLException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * If several rows match, the one with the highest id is returned, because of the
         * descending order.
         */
        override fun queryDraftByMessageId(draftId: String?): DraftBean? {
            try {
                val dao =
                    AppDatabaseHelper.getHelper().getDao(DraftBean::class.java) as Dao<DraftBean, Int>
                val statement = dao.queryBuilder()
                statement.orderBy("id", false).where().eq("createId", getCurrentUser()?.uid)
                    .and().eq("draftId", draftId)
                val draftLists: List<DraftBean> = statement.query()
                LogUtils.d("queryDraftLists", draftLists.toString())
                // An empty result throws here, and the catch turns that into null.
                return draftLists[0]
            } catch (e: java.lang.Exception) {
                return null
            }
        }

        @Throws(SQLException::class)
        override fun isDraftExist(draftId: String?): Boolean {
            val dao =
                AppDatabaseHelper.getHelper().getDao(DraftBean::class.java) as Dao<DraftBean, Int>
            val statement = dao.queryBuilder()
            statement.orderBy("id", false).where().eq("createId", getCurrentUser()?.uid)
                .and().eq("draftId", draftId)
            try {
                val draftLists: List<DraftBean> = statement.query()
                LogUtils.d("queryDraftLists", draftLists.toString())
                // True when at least one row matches this user and draftId.
                return draftLists != null && draftLists.size > 0
            } catch (e: java.lang.Exception) {
                return false
            }
        }

        /**
         * Returns true only when update reports at least one changed row; a thrown error is logged
         * and gives false.
         */
        override fun updateDraft(draftBean: DraftBean?): Boolean {
            val dao =
                AppDatabaseHelper.getHelper().getDao(DraftBean::class.java) as Dao<DraftBean, Int>
            var flag = false
            try {
                draftBean?.updateAppVersionInfo()
                val rows = dao.update(draftBean)
                flag = rows > 0
            } catch (e: java.lang.Exception) {
                LogUtils.e(TAG, e.toString())
            }
            return flag
        }
    }
}
