/*
 * Reads and writes whole files as byte arrays by full path, for ACacheHelper's frame buffers.
 */
package com.cytelix.core.cache

import com.blankj.utilcode.util.FileIOUtils
import java.io.File

object VideoDataCache {

    /**
     * Returns false when the write fails.
     */
    fun write(path: String,byteArray: ByteArray): Boolean {
        return FileIOUtils.writeFileFromBytesByStream(File(path),byteArray)
    }

    // 文件不存在时返回 null
    fun read(path: String): ByteArray? {
        val bytes = FileIOUtils.readFile2BytesByStream(path)
        return bytes
    }
}
