/*
 * Keeps serialized draft data JSON per draft id in a map guarded by one lock. A lookup for a
 * missing id returns a freshly built default document. That default is not stored, so each miss
 * builds a new one.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue

import android.util.ArrayMap
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.SystemParam
import com.cytelix.piaoquanvideoplus.videocreate.draft.VideoMetaData

object LruSDataManager {

    private var mMap = ArrayMap<String, String>(40)
    private var mLock = Any()

    fun put(draftId: String, sdata: String) {
        synchronized(mLock) {
            mMap[draftId] = sdata
        }
    }

    operator fun get(draftId: String): String? {
        synchronized(mLock) {
            var suc: String? = mMap[draftId]
            if (suc == null) {
                suc = getDefaultSDataJson()
            }
            return suc
        }
    }

    /**
     * The default has empty video metadata, a SystemParam built from two nulls and 2, and an empty
     * section list.
     */
    private fun getDefaultSDataJson(): String {
        val sdata = SDraftData()
        sdata.videoMetaData = VideoMetaData()
        sdata.systemParam = SystemParam(null, null, 2)
        sdata.sections = ArrayList()
        return JsonUtil.t2Json2(sdata)
    }
}
