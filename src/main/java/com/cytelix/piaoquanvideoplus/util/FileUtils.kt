/*
 * Builds and creates the app's working folders on external storage, and offers helpers to delete,
 * copy, rename, hash and measure files and to save or rotate bitmaps. Every folder getter starts
 * from getAppPath(NAME), appends a fixed relative path, creates it with mkdirs when missing and
 * returns its absolute path, so a caller never has to create a folder first. clearCreateTempFile
 * removes two of these output folders, and the next call to their getters creates them again. Most
 * helpers catch their own exceptions and report failure as false, null, an empty string or -1
 * rather than throwing.
 */
package com.cytelix.piaoquanvideoplus.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Environment
import android.text.TextUtils
import com.blankj.utilcode.util.TimeUtils
import com.cytelix.core.utils.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import java.security.MessageDigest
import java.util.UUID
import kotlin.jvm.JvmStatic

object FileUtils {

    private val SD_PATH = Environment.getExternalStorageDirectory().path
    const val NAME = "SpeedPiaoquanVideo"
    const val DOC_NAME = "doc"
    const val CREATE_ALBUM_NAME = "mediaMaterial"
    const val OSS_DOWNLOAD_NAME = "ossMaterial"
    const val FIX_VIDEO = "fixVideo"
    const val CREATE_VIDEO_OUTPUT_NAME = "output"
    const val CREATE_TEMPO_VIDEO_OUTPUT_NAME = "tempo"

    const val CREATE_VIDEO_MP3_NAME = "videoMp3"
    const val TAG = "FileUtils"
    const val CREATE_RECORD_MP3_NAME = "record_mp3"
    const val CREATE_VIDEO_CACHE_NAME = "videoCache"

    /**
     * Plain concatenation with a trailing separator: name "x" gives SD_PATH + "/x/", and a null
     * name becomes the literal segment "null".
     */
    fun getAppPath(name: String?): String {
        return SD_PATH + File.separator + name + File.separator
    }

    /**
     * Unlike the other getters, this returns the path with its trailing separator.
     */
    fun getPath(): String {
        val newPath = getAppPath(NAME)
        val file = File(newPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return newPath
    }

    /**
     * The folder is checked, and created if needed, on every read of the property; JvmStatic
     * exposes the getter as a static method to Java callers.
     */
    @JvmStatic
    val cropDir: String
        get() {
            val path = getAppPath(NAME)
            val file = File(path, "crop")
            if (!file.exists()) {
                file.mkdirs()
            }
            return file.absolutePath
        }

    fun getUploadDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "upload/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * 单独创建一个目录用于存放录音临时文件
     */
    fun getTempSpeechDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/tempSpeech/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getMediaDownloadDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$CREATE_ALBUM_NAME")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * 拉取OSS下载的文件的缓存路径
     */
    fun getOssDownloadDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$OSS_DOWNLOAD_NAME")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getResDownloadDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/res/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getFixVideo(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$FIX_VIDEO")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getDoc(): String {
        val path = getAppPath(NAME)
        val file = File(path, DOC_NAME)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * 重新合成视频的缓存路径
     */
    fun getCreateVideoMuxerOutputDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$CREATE_VIDEO_OUTPUT_NAME/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * tempo缓存路径
     */
    fun getCreateTempoVideoOutputDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$CREATE_TEMPO_VIDEO_OUTPUT_NAME/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getCreateVideoMp3OutputDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$CREATE_VIDEO_MP3_NAME/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getCreateRecordMp3OutputDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$CREATE_RECORD_MP3_NAME/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getCreateVideoCacheOutputDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "create/$CREATE_VIDEO_CACHE_NAME/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getUploadTaskDir(uploadId: String?): String {
        val file = File(getUploadDir(), uploadId)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    fun getEditCoverDir(): String {
        val path = getAppPath(NAME)
        val file = File(path, "editScreenShot/duoshan")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * Deletes only when the path is non-empty and exists; a false result from delete and any
     * exception are ignored.
     */
    fun delteFile(path: String) {
        try {
            if (!TextUtils.isEmpty(path) && isFileExists(path)) {
                val file = File(path)
                file.delete()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 删除已有文件重新创建
     */
    fun deleteOldFileAndCreateFile(path: String?): Boolean {
        // Returns the result of createNewFile: true only when a new empty file was made. It
        // returns false for an empty path, for an IOException, or when delete could not remove the
        // old entry (for example a non-empty folder) and the path still exists.
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            return try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }

        }
        return false
    }

    /**
     * Deletes only the plain files directly inside root, so subfolders and their contents stay. If
     * root is not a folder, the listing is null and nothing happens.
     */
    fun deleteFiles(root: File) {
        val files: Array<File>? = root.listFiles()
        if (files != null) {
            for (f: File in files) {
                if (!f.isDirectory) {
                    if (f.exists()) { // 判断是否存在
                        try {
                            f.delete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every plain file in dir except the one whose absolutePath string equals input, so
     * input must be an absolute path to be kept. Nothing happens unless dir is an existing folder
     * and input exists.
     */
    fun deleteOtherAllFiles(dir: String?, input: String) {
        // The isEmpty check on dir runs first, so a null dir never reaches isDirExists, which
        // throws on null.
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(input) && isDirExists(dir) && isFileExists(
                input
            )
        ) {
            val files: Array<File>? = File(dir).listFiles()
            if (files != null) {
                for (file: File in files) {
                    if (!file.isDirectory) {
                        if (file.exists()) { // 判断是否存在
                            try {
                                if (file.absolutePath != input) {
                                    file.delete()
                                    LogUtils.d(TAG, "删除的文件为:" + file.absolutePath)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes plain files whose name contains the text: contain "tmp" removes "a_tmp.mp4", and
     * subfolders are left alone.
     */
    fun deleteAllFiles(dir: String?, contain: String) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(contain) && isDirExists(dir)) {
            val files: Array<File>? = File(dir).listFiles()
            if (files != null) {
                for (file: File in files) {
                    if (!file.isDirectory) {
                        if (file.exists()) { // 判断是否存在
                            try {
                                if (file.name.contains(contain)) {
                                    file.delete()
                                    LogUtils.d(TAG, "删除的文件为:" + file.absolutePath)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /** **保存方法 */
    fun saveBitmap(bm: Bitmap?, file: File, saveListener: SaveListener) {

        // Writes bm as a JPEG at quality 100 and then recycles it, so the caller must not use bm
        // afterwards. The listener gets the absolute path on success, or an empty string when bm
        // is null or the write fails; bm is not recycled on those paths.
        if (bm != null) {
            try {
                val out = FileOutputStream(file)
                out.use { bm.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                bm.recycle()
                saveListener.onSave(file.absolutePath)
            } catch (e: IOException) {
                e.printStackTrace()
                saveListener.onSave("")
            }

        } else {
            saveListener.onSave("")
        }
    }

    /**
     * Works like the listener version but returns the path, or null for a null bitmap or an
     * IOException.
     */
    fun saveBitmap(bm: Bitmap?, file: File): String? {
        if (bm != null) {
            try {
                val out = FileOutputStream(file)
                out.use { bm.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                bm.recycle()
                return file.absolutePath
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
        } else {
            return null
        }
    }

    /**
     * 图片转换 竖起来
     * @param alpha 旋转角度
     */
    fun rotateBitmap(origin: Bitmap?, alpha: Float): Bitmap? {
        if (origin == null) {
            return null
        }
        val width = origin.width
        val height = origin.height
        // createBitmap fits its output to the rotated bounds, so turning a 400x300 bitmap by 90
        // degrees gives 300x400.
        val matrix = Matrix()
        matrix.setRotate(alpha)
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        // createBitmap can return origin itself, for example for a 0-degree turn of an immutable
        // bitmap. Recycling it then would destroy the result, so origin is recycled only when a
        // new bitmap was made.
        if (newBM == origin) {
            return newBM
        }
        origin.recycle()
        return newBM
    }

    /**
     * 彻底删除指定目录
     */
    fun deleteDirectory(file: File?) {
        // Deletes children depth first, so each folder is empty when its own delete runs. Every
        // level catches and prints its own exceptions, so one child that fails does not stop its
        // siblings.
        if (file == null) {
            return
        }
        try {
            if (file.isDirectory) {
                val files: Array<File> = file.listFiles()
                for (file1: File in files) {
                    deleteDirectory(file1)
                }
                file.delete()
            } else {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 获取文件MD5
     */
    @JvmStatic
    fun getFileMD5(file: File): String? {
        // Returns null for a folder, a missing file or any read error. Otherwise the file is
        // streamed in 1024-byte chunks, and the 16-byte digest comes back as 32 lowercase hex
        // characters; an empty file still gets a digest.
        if (!file.isFile) {
            return null
        }
        var digest: MessageDigest?
        var `in`: FileInputStream?
        val buffer = ByteArray(1024)
        var len: Int
        try {
            digest = MessageDigest.getInstance("MD5")
            `in` = FileInputStream(file)
            // The let stores the read count in len and tests it in one expression; -1 means end of
            // stream.
            while (`in`!!.read(buffer, 0, 1024).let { len = it
                    len != -1 }) {
                digest.update(buffer, 0, len)
            }
            `in`.close()
            return bytesToHexString(digest!!.digest())
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Each byte is masked with 0xFF so a negative byte becomes 0..255, then written as two
     * lowercase hex digits: byte -1 gives "ff", and byte 10 gives "a", padded to "0a". A null or
     * empty array gives null.
     */
    fun bytesToHexString(src: ByteArray?): String? {
        val stringBuilder = StringBuilder("")
        if (src == null || src.isEmpty()) {
            return null
        }
        for (element: Byte in src) {
            val v: Int = element.toInt() and 0xFF
            val hv = v.toString(16)
            if (hv.length < 2) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hv)
        }
        return stringBuilder.toString()
    }

    /**
     * 清除转码需要的临时文件
     */
    fun clearCreateTempFile() {
        // Runs on a new thread and returns at once, so the caller cannot tell when deletion has
        // finished. Both folders are removed themselves, not only emptied.
        Thread { 
            //1 转码的mp3
            deleteDirectory(File(getCreateVideoMp3OutputDir()))
            //2 合成的视频
            deleteDirectory(File(getCreateVideoMuxerOutputDir()))
        }.start()
    }

    /**
     * Creates the target first (this has no effect if it exists), then FileOutputStream truncates
     * it and the source is copied through an 8 KB buffer. Returns desPathStr on success, or an
     * empty string on any exception, such as a missing source.
     */
    fun copy(srcPathStr: String?, desPathStr: String): String {
        try {
            val newFile = File(desPathStr)
            newFile.createNewFile()
            //读取文件
            val fis = FileInputStream(srcPathStr)
            //写入到的文件
            val fos = FileOutputStream(desPathStr)
            val datas = ByteArray(1024 * 8)
            var len = 0
            // The lambda reads into datas and yields the count, so the loop ends when read returns
            // -1.
            while ({ len = fis.read(datas);len }() != -1) {
                fos.write(datas, 0, len)
            }

            fis.close()
            fos.close()
            return desPathStr
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }


    fun isFileExists(path: String): Boolean {
        return if (path.isEmpty()) {
            false
        } else {
            val file = File(path)
            file.exists()
        }
    }

    /**
     * A null path throws a NullPointerException and an empty one gives false; the result is true
     * only for an existing folder.
     */
    fun isDirExists(dirPath: String?): Boolean {
        if (dirPath == null) {
            throw NullPointerException()
        }

        return if (dirPath.isEmpty()) {
            false
        } else {
            val dir = File(dirPath)
            dir.isDirectory()
        }
    }

    /**
     * mkdir creates a single level, so this returns false when the parent is missing or the folder
     * already exists.
     */
    fun createDir(dirPath: String?): Boolean {
        val newFile = File(dirPath)
        return newFile.mkdir()
    }

    fun rename(filePath: String?, newName: String?): Boolean {
        return rename(getFileByPath(filePath), newName)
    }

    /**
     * A null, empty or whitespace-only path gives null, which makes rename(String, String) return
     * false.
     */
    fun getFileByPath(filePath: String?): File? {
        return if (isSpace(filePath)) null else File(filePath)
    }

    fun rename(file: File?, newName: String?): Boolean {
        // file is null then return false
        if (file == null) return false
        // file doesn't exist then return false
        if (!file.exists()) return false
        // the new name is space then return false
        if (isSpace(newName)) return false
        // the new name equals old name then return true
        if (newName == file.name) return true
        // The target stays in the same parent folder, so only the last segment changes, and an
        // existing target is never overwritten.
        val newFile = File(file.parent + File.separator + newName)
        // the new name of file exists then return false

        return !newFile.exists()
                && file.renameTo(newFile)
    }

    /**
     * True for null, empty or whitespace-only text such as " \t"; one non-whitespace character
     * makes it false.
     */
    fun isSpace(s: String?): Boolean {
        if (s == null) return true
        var i = 0
        val len = s.length
        while (i < len) {
            if (!Character.isWhitespace(s[i])) {
                return false
            }
            ++i
        }
        return true
    }

    /**
     * With no slash, lastIndexOf gives -1, so the start is 0 and the whole string comes back;
     * "a/b/c.mp4" gives "c.mp4".
     */
    fun getFileName(filePath: String): String? {
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length)
    }

    /**
     * Takes only the part after the last dot: "clip.tar.gz" gives "gz", and a path with no dot
     * gives an empty string.
     */
    fun getFileExtension(filePath: String): String? {
        return if (filePath.lastIndexOf(".") == -1)
            ""
        else
            filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length)
    }


    /**
     * 获取指定文件大小
     */
    fun getFileSize(filename: String?): Long {
        // Returns the length in bytes, or -1 when the path is missing or is a folder.
        val file = File(filename)
        if (file.exists() && file.isFile()) {
            LogUtils.d(TAG, "文件大小:" + file.length())
            return file.length()
        }
        return -1L
    }

    /**
     * Divides by 1024 one unit at a time, truncating to two decimals each step, and stops at the
     * first unit below 1024. For example, 5,000,000 gives 4882.81 KB, then 4.768 is cut to 4.76,
     * so the result is "4.76MB". The value 500 prints as "500.0B", and sizes of 1024 GB and above
     * stay in GB.
     */
    fun getFileSize(size: Long): String {
        val kb = 1024.toDouble()
        var value = size.toDouble()
        //Byte->KB
        if (value < kb) {
            return value.toString() + "B"
        } else {
            value = BigDecimal(value / kb).setScale(2, BigDecimal.ROUND_DOWN)
                .toDouble()
        }
        //KB->MB
        if (value < kb) {
            return value.toString() + "KB"
        } else {
            value = BigDecimal(value / kb).setScale(2, BigDecimal.ROUND_DOWN)
                .toDouble()
        }
        //MB->GB
        return if (value < kb) {
            value.toString() + "MB"
        } else {
            value = BigDecimal(value / kb).setScale(2, BigDecimal.ROUND_DOWN)
                .toDouble()
            value.toString() + "GB"
        }
    }

    /**
     * Joins a random UUID, the current time text without spaces or colons, and the epoch
     * milliseconds; the UUID keeps names apart even when two calls fall in the same millisecond.
     */
    fun generateUniqueFileName(): String {

        val timestamp = System.currentTimeMillis()
        val nowString = TimeUtils.getNowString()
        val timeTag = nowString.replace(" ", "").replace(":", "")
        val uuid = UUID.randomUUID().toString()
        return "${uuid}_${timeTag}_$timestamp"
    }


    interface SaveListener {
        fun onSave(path: String?)
    }
}
