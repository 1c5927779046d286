/*
 * Downloads draft materials over HTTP into a local directory, or returns the path already recorded
 * for the material id in OssMaterialModel. Both startDownload overloads and commonDownload pass
 * into the private download, which checks for a recorded path, validates the url, streams the body
 * into a temporary file, renames it, registers it with the disk-usage tracker and saves the
 * id-to-file record. mCall holds the latest request so cancel can abort it. When the tracker trims
 * a path, the listener set in init checks OssMaterialModel before removing that record or calling
 * grow.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp

import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.db.OssMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.draft.AudioTrackMaterial
import com.cytelix.piaoquanvideoplus.videocreate.draft.VisionTrackMaterial
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.IDraftDownloader
import com.cytelix.videocache.file.LruDiskUsage
import com.cytelix.videocache.file.TotalCountLruDiskUsage

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * class Pre-download resources
 */
class DefaultDraftDownloader : IDraftDownloader {
    /**
     * Suffix added to the url-derived name while bytes are written; the rename step strips exactly
     * this many characters, so both uses must read this field.
     */
    private val downloadTemp = ".download"

    /**
     * Each finished download is touched here; the trim listener is attached in init, before any
     * download can touch it.
     */
    private val mLruDiskUsage = TotalCountLruDiskUsage(100)

    init {
        mLruDiskUsage.setLruDiskUsageListener(object : LruDiskUsage.LruDiskUsageListener {
            override fun onTrim(path: String) {
                // A trimmed path that OssMaterialModel no longer reports as existing is removed
                // from it; a path it still reports leads to grow on the tracker instead.
                if (!OssMaterialModel.isLocalPathExists(
                        path
                    )
                ) {
                    OssMaterialModel.removeFile(path)
                } else {
                    mLruDiskUsage.grow()
                }
            }
        })
    }

    /**
     * Only the most recent call is kept: every download overwrites it, so cancel reaches only the
     * last request started.
     */
    private var mCall: okhttp3.Call? = null

    /**
     * Built on first download and then reused. Connect, read and write each wait up to 100
     * seconds, the whole call up to 600 seconds, and failed connections are retried.
     */
    private val mDownloadOKHttpClient by lazy {
        val timeout = 100L //视频资源比较大，超时范围加长
        OkHttpClient().newBuilder()
            .connectTimeout(timeout, TimeUnit.SECONDS)
            .readTimeout(timeout, TimeUnit.SECONDS)
            .callTimeout(600L, TimeUnit.SECONDS) //好长好长好长
            .writeTimeout(timeout, TimeUnit.SECONDS) //视频资源比较大，超时范围加长
            .connectionPool(
                ConnectionPool(
                    100,
                    5L, TimeUnit.MINUTES
                )
            )
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Vision materials always go to the shared OSS download directory from FileUtils.
     */
    override fun startDownload(visionTrackMaterial: VisionTrackMaterial): String {
        return download(
            visionTrackMaterial.id,
            visionTrackMaterial.type,
            visionTrackMaterial.materialUrl,
            FileUtils.getOssDownloadDir()
        )

    }

    override fun startDownload(audioTrackMaterial: AudioTrackMaterial): String {
        // A null audio type is recorded as "voice".
        return download(
            audioTrackMaterial.id,
            audioTrackMaterial.type ?: "voice",
            audioTrackMaterial.materialUrl,
            FileUtils.getOssDownloadDir()
        )
    }

    override fun commonDownload(
        ossMaterialId: Long?,
        materialType: String?,
        url: String?,
        downloadDir: String
    ): String {
        // Same path as startDownload, but the caller chooses the target directory.
        return download(
            ossMaterialId = ossMaterialId, materialType = materialType,
            url = url,
            downloadDir = downloadDir
        )
    }

    override fun cancel() {
        // Does nothing before the first download. An in-flight execute or body read then fails
        // with an exception in the downloading thread.
        mCall?.cancel()
    }

    private fun download(
        ossMaterialId: Long?,
        materialType: String?,
        url: String?,
        downloadDir: String
    ): String {
        // A null id fails before any lookup or network access.
        if (ossMaterialId == null) {
            throw IllegalStateException("empty ossMaterialId ")
        }
        //检查本地是否存在对应的文件,并且存在历史的 id 对应到 localpath
        val localPath = OssMaterialModel.getLocalPath(ossMaterialId)
        // A non-blank recorded path is returned as is, with no network request.
        if (!localPath.isBlank()) {
            return localPath
        }

        //地址为空
        if (url.isNullOrBlank()) {
            throw IllegalStateException("empty url = $url")
        }

        //地址不合法
        if (url.isBlank()
            || (!url.startsWith("http") && !url.startsWith("https"))
        ) {
            throw IllegalStateException("illegal url = $url")
        }

        //发起网络请求
        val request = Request.Builder().url(url)
            .addHeader("Connection", "close")
            .build()
        mCall = mDownloadOKHttpClient.newCall(request)
        // Synchronous: blocks the calling thread until the response headers arrive or a timeout
        // fires.
        val response = mCall!!.execute()
        val resCode = response.code()
        // Only exactly 200 is accepted; for example, 206 or 304 also throws.
        if (resCode != 200) {
            throw IllegalStateException("resource http code = $resCode")
        }

        //获取文件流
        val body = response.body()
        if (body == null) {
            throw IllegalStateException("response body is null")
        }
        //网络流
        val byteStream = body.byteStream()
        //文件名
        val split = url.lastIndexOf("/")
        val tempFileName = url.substring(split + 1, url.length) + downloadTemp
        val tempFile = File(downloadDir, tempFileName)
        //缓冲文件流
        val fos = FileOutputStream(tempFile)

        //写入文件
        var len: Int
        val bufferSize = 1024
        val bufArray = ByteArray(bufferSize)
        // If reading or writing fails, both streams are closed, the partial temp file is deleted
        // and the error is rethrown as a plain Exception carrying only the message.
        runCatching {
            while (byteStream.read(bufArray).also { len = it } != -1) {
                fos.write(bufArray, 0, len)
            }
        }.onFailure {
            runCatching { fos.close() }
            runCatching { byteStream.close() }
            tempFile.delete()
            throw Exception(it.message)
        }

        //收尾
        fos.flush()
        byteStream.close()
        fos.close()

        //重命名
        val file = File(downloadDir, tempFileName.substring(0, tempFileName.length - downloadTemp.length))
        tempFile.renameTo(file)

        // Touching the new file may make the tracker trim older entries through the listener
        // above.
        mLruDiskUsage.touch(file)

        //记录已经缓存的资源
        OssMaterialModel.save(ossMaterialId, materialType, file)

        // The material is recorded first, so a later call with the same id returns from the early
        // lookup.
        return file.absolutePath
    }

}
