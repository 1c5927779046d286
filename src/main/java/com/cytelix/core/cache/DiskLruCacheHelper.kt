/*
 * Deleting the key's file removes the entry; false means no file was deleted.
 */
package com.cytelix.core.cache

import java.io.File

/**
 * 以目录为缓存：每个 key 对应目录下的一个文件
 */
class DiskLruCacheHelper(private val dir: File) {
    fun remove(key: String): Boolean = File(dir, key).delete()
}
