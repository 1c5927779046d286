/*
 * Caches decoded frames by string key. Each frame's byte buffer is written to a file under the
 * cache directory, and a copy made with clone(false) goes into an in-memory map. A read puts the
 * file's bytes back onto the map entry and then deletes the file. init must run first, because
 * every path is built from mDirPath.
 */
package com.cytelix.core.cache

import android.content.Context
import com.blankj.utilcode.util.FileUtils
import com.cytelix.core.player.DecodeData
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object ACacheHelper {
    var mDirPath: String? = null
    var diskLruCacheHelper: DiskLruCacheHelper? = null
    var mCacheMap = ConcurrentHashMap<String, DecodeData>()
    fun init(context: Context, cacheDir: File, max_zise: Long, max_count: Int) {
        mDirPath = cacheDir.absolutePath
    }

    fun getCacheDirPath():String?{
        return  mDirPath
    }

    private fun getCacheInstance() = diskLruCacheHelper

    fun putDecodeData(key: String, data: DecodeData) {
        data.buf?.let {
            VideoDataCache.write("$mDirPath/$key",it)
        }
        mCacheMap[key] = data.clone(false)
    }

    fun getDecodeData(key: String): DecodeData? {

        // Reading a missing file gives null, so a second read of the same key sets the entry's buf
        // to null.
        var buffer: ByteArray? =  VideoDataCache.read("$mDirPath/$key")

        var data = mCacheMap[key]
        // The buffer is set on the map's own object, so the stored entry keeps it after this call.
        data?.let {
            it.buf = buffer
        }
        //读取完成删除掉缓存数据
        FileUtils.delete("$mDirPath/$key")

        // This is null if the key was never put or was removed, even when a file exists for it.
        return data
    }

    fun removeCache(key:String){
        getCacheInstance()?.remove(key)
        mCacheMap.remove(key)
    }

    fun release(){
        mCacheMap.clear()
    }
}
