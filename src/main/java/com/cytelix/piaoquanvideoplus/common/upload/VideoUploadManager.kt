/*
 * Tracks video upload-and-publish tasks in one process-wide map, keyed by an upload id built from
 * System.nanoTime, from creation through multipart upload to publishing. createVideoUploadInfo
 * splits the file into parts and registers the task. startUploadVideo checks the network and the
 * file, then either requests an STS token or resumes a failed upload through doUpload, which hands
 * up to five pending parts to partUploadHandler or asks it to complete the upload. Publishing runs
 * submitSendVideo, then startUploadCoverImage, then doSendVideo. Each status change is posted on
 * EventBus with the upload id, so listeners can read the shared VideoUploadInfo.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.alibaba.sdk.android.oss.OSSClient
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.adapter.UploadItem
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.api.CommonService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.PushSucceedData
import com.cytelix.piaoquanvideoplus.common.VideoSubmitSendEvent
import com.cytelix.piaoquanvideoplus.common.VideoSubmitStatusEvent
import com.cytelix.piaoquanvideoplus.common.VideoUploadCancelEvent
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.h5.ugcreward.UgcRewardActivity
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReProduceParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.view.popwindow.CenterTipsWindow
import com.shuyu.gsyvideoplayer.utils.NetInfoModule
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import okhttp3.internal.Util
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.lang.reflect.Modifier
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object VideoUploadManager {
    const val TAG = "VideoUploadManager"
    /**
     * 分段上传时，每一段的上传状态：wait
     */
    const val PART_STATUS_WAIT = 0

    /**
     * 分段上传时，每一段的上传状态：uploading
     */
    const val PART_STATUS_UPLOADING = 1

    /**
     * 分段上传时，每一段的上传状态：success
     */
    const val PART_STATUS_UPLOAD_SUCCESS = 2

    /**
     * 分段上传时，每一段的上传状态：fail
     */
    const val PART_STATUS_UPLOAD_FAIL = 3

    /**
     * Caps three things: the core and maximum thread count of each task's executor, that
     * executor's queue capacity, and how many parts doUpload dispatches in one call.
     */
    const val MULTI_PART_UPLOAD_MAX_THREAD = 5

    // 分片数量上限
    private const val MAX_PART_NUM = 10000


    /**
     * 视频上传状态：none
     */
    const val UPLOAD_STATUS_NONE = 0


    /**
     * 视频上传状态：init
     */
    const val UPLOAD_STATUS_INIT = 1


    /**
     * 视频上传状态：uploading
     */
    const val UPLOAD_STATUS_UPLOADING = 2


    /**
     * 视频上传状态：success
     */
    const val UPLOAD_STATUS_SUCCESS = 3

    /**
     * 视频上传状态：error
     */
    const val UPLOAD_STATUS_FAIL = 4


    /**
     * send status: editing
     */
    const val SEND_STATUS_EDITING = 0

    /**
     * send status: 提交发布
     */
    const val SEND_STATUS_SUBMIT = 1

    /**
     * send status: 封面准备上传，正在请求封面上传参数
     */
    const val SEND_STATUS_PREPARE_COVER = 2

    /**
     * send status: uploading cover
     */
    const val SEND_STATUS_UPLOADING_COVER = 3

    /**
     * send status: cover upload success
     */
    const val SEND_STATUS_COVER_SUCCESS = 4

    /**
     * send status: cover upload fail
     */
    const val SEND_STATUS_COVER_FAIL = 5

    /**
     * send status: 客户端发起 发布请求
     */
    const val SEND_STATUS_POST = 6

    /**
     * send status : send success
     */
    const val SEND_STATUS_POST_SUCCESS = 7

    /**
     * send status : send fail
     */
    const val SEND_STATUS_POST_FAIL = 8

    /**
     * 视频等待发布队列最大数量
     */
    const val MAX_UPLOAD_COUNT = 5

    const val SEND_ERROR_CODE = 1015
    const val UPDATE_ERROR_CODE = 1015

    /**
     * Insertion order is kept, so getAllUploads and getAllUploadingForInsert list tasks in
     * creation order. createVideoUploadInfo adds entries; removeUpload, which cancelUpload and
     * clearAllUpload call, removes them.
     */
    internal val uploadInfoMap: LinkedHashMap<String, VideoUploadInfo> = LinkedHashMap()

    private var mNetInfoModule: NetInfoModule? = null

    /**
     * Starts as "NORMAL" and is overwritten with the module's currentConnectionType the first time
     * the network listener is created.
     */
    internal var mNetSate = "NORMAL"

    /**
     * Holds the subscriptions for the token, send, refresh, report and update requests made here;
     * the publish analytics report in doAfterRefreshUploadVideo goes through rxManager instead.
     */
    private val uploadRxManager: RxManager by lazy { RxManager() }

    val partUploadHandler: PartUploadHandler by lazy { PartUploadHandlerProvider() }

    /*
     * 已经添加到等待发布队列的 ， 是否能再新增上传
     */
    val isAllowNewUpload: Boolean
        get() = getAllUploadingForInsert().size < MAX_UPLOAD_COUNT

    /**
     * Runs on every task creation, but only the first call builds the module, because
     * mNetInfoModule stays non-null afterwards; later calls do nothing.
     */
    private fun prepareNetWorkStateListener() {
        if (mNetInfoModule == null) {
            mNetInfoModule = NetInfoModule(App.get(), NetWorkStateChangeListener).apply {
                mNetSate = currentConnectionType
                onHostResume()
            }
        }
    }

    /**
     * Splits the file into 1 MiB parts. Example: a 2,621,440-byte file gives 2 full parts plus a
     * remainder, so 3 parts of 1,048,576 bytes, with the last resized to 524,288. A file that is
     * missing or has zero length reports length 0, which yields zero parts.
     */
    fun createVideoUploadInfo(videoPath: String, duration: Long, fromCreate: Int = 2): VideoUploadInfo {
        prepareNetWorkStateListener()
        VideoUploadInfo().let { videoUploadInfo ->
            videoUploadInfo.ugcUploadParams = UgcRewardActivity.getUgcUploadParams()
            videoUploadInfo.videoPath = videoPath
            videoUploadInfo.fromCreate = fromCreate
            videoUploadInfo.videoDuration = duration
            videoUploadInfo.startUploadTimestamp = System.currentTimeMillis()
            // 使用 时间戳 生成 upload id
            videoUploadInfo.uploadId = System.nanoTime().toString()
            val file = File(videoPath)

            // The base part size is 1 MiB (1,048,576 bytes). The part count is this division
            // rounded up.
            val uploadPartSize = 1 * 1024 * 1024
            var totalPartCount = (file.length() / uploadPartSize).toInt()
            if (file.length() % uploadPartSize != 0L) totalPartCount++
            val realPartSize = if (totalPartCount == 1) {
                file.length().toInt()
            } else if (totalPartCount > MAX_PART_NUM) {
                totalPartCount = MAX_PART_NUM
                (file.length() / totalPartCount).toInt()
            } else {
                uploadPartSize
            }
            videoUploadInfo.partSize = realPartSize
            videoUploadInfo.partCount = totalPartCount
            videoUploadInfo.videoFileLength = file.length()

            val uploadPartList = mutableListOf<UploadPart>()
            for (i in 1..totalPartCount) {
                UploadPart(i).apply {
                    // The last part takes whatever the earlier parts leave. Example: a clamped
                    // file of 10000*2,097,152+5 bytes gives 9,999 parts of 2,097,152 and a last
                    // part of 2,097,157. A single part keeps partSize unchanged.
                    this.partSize = if (i == totalPartCount && totalPartCount > 1) {
                        (file.length() - (totalPartCount - 1).toLong() * videoUploadInfo.partSize).toInt()
                    } else {
                        videoUploadInfo.partSize
                    }
                }.run {
                    Log.e(TAG, this.toString())
                    uploadPartList.add(this)
                }
            }
            videoUploadInfo.uploadParts = uploadPartList
            Log.e(TAG, "totalPartCount = $totalPartCount , partSize = ${videoUploadInfo.partSize} , fileLength = ${file.length()}")

            // Registering the task here is what lets getVideoUploadInfo, the listing methods and
            // isAllowNewUpload see it.
            uploadInfoMap[videoUploadInfo.uploadId] = videoUploadInfo
            return videoUploadInfo
        }
    }

    /**
     * Returns null for an unknown id, or once removeUpload has dropped the entry.
     */
    fun getVideoUploadInfo(uploadId: String): VideoUploadInfo? = uploadInfoMap[uploadId]

    /**
     * True while any task remains in the map, whatever its upload or send status.
     */
    fun hasUploadingTask(): Boolean = uploadInfoMap.values.isNotEmpty()


    /**
     * 获取已经被添加到发布队列中的 任务
     */
    fun getAllUploadingForInsert(): List<UploadItem> {
        val result = mutableListOf<UploadItem>()
        // Counts tasks that have been submitted but have not posted successfully, including tasks
        // whose cover or post failed. isAllowNewUpload compares this count with MAX_UPLOAD_COUNT,
        // so five such tasks block a new upload.
        uploadInfoMap.values.forEach { videoUploadInfo ->
            if (videoUploadInfo.sendStatus > SEND_STATUS_EDITING && videoUploadInfo.sendStatus != SEND_STATUS_POST_SUCCESS) {
                result.add(UploadItem(uploadId = videoUploadInfo.uploadId))
            }
        }
        return result
    }

    /**
     * 获取所有待发布视频
     */
    fun getAllUploads(): List<VideoUploadInfo> {
        val result = mutableListOf<VideoUploadInfo>()
        uploadInfoMap.forEach {
            result.add(it.value)
        }

        return result
    }


    /**
     * Drops the map entry and deletes the task's own upload directory. It does not stop running
     * OSS tasks or executors; cancelUpload does that before calling this.
     */
    fun removeUpload(uploadId: String) {
        uploadInfoMap.remove(uploadId)
        FileUtils.deleteDirectory(File(FileUtils.getUploadTaskDir(uploadId)))
    }


    /**
     * A null or unknown id does nothing. The OSS tasks are cancelled and the executor is shut down
     * before removal, so part uploads stop before the task's directory is deleted. The cancel
     * event is posted afterwards, so listeners find the entry already gone.
     */
    fun cancelUpload(uploadId: String?) {
        uploadId?.also { id ->
            getVideoUploadInfo(id)?.also { videoUploadInfo ->
                videoUploadInfo.videoUploadOSSAsyncTask?.cancel()
                videoUploadInfo.coverUploadOSSAsyncTask?.cancel()
                // uploadExecutorService() creates the pool if it does not exist yet, so
                // shutdownNow always has a pool to act on. shutdownNow interrupts running workers
                // and drops queued part uploads.
                videoUploadInfo.uploadExecutorService().shutdownNow()
                // 删除文件
                removeUpload(id)
                EventBus.getDefault().post(VideoUploadCancelEvent(id))
            }
        }
    }

    /**
     * 清除等待发布的任务
     */
    fun clearAllUpload() {
        // Iterates over a copy because removeUpload changes the map; iterating the live values
        // view while removing would throw ConcurrentModificationException. This path cancels the
        // OSS tasks but does not shut down executors or post cancel events.
        uploadInfoMap.values.toList().forEach { videoUploadInfo ->
            videoUploadInfo.videoUploadOSSAsyncTask?.cancel()
            videoUploadInfo.coverUploadOSSAsyncTask?.cancel()
            removeUpload(videoUploadInfo.uploadId)
        }
        // 所有文件夹一并删除
        FileUtils.deleteDirectory(File(FileUtils.getUploadDir()))
    }

    /**
     * Uploads a cover picked on the publish screen of an already published video to the token's bucket and
     * object name; onSuccess gets the object name, which becomes the video's cover path. Failures only log.
     */
    fun uploadCoverImage(ossToken: OssStsToken, coverPath: String, onSuccess: (String) -> Unit): OSSAsyncTask<PutObjectResult> =
        getStsClient(ossToken).asyncPutObject(PutObjectRequest(ossToken.bucket, ossToken.fileName, coverPath),
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                // The callback receives the token's fileName, the object key just written, not the
                // PutObjectResult.
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) = onSuccess(ossToken.fileName)

                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    Log.e(TAG, "uploadCoverImage failed", clientException ?: serviceException)
                }
            })

    /**
     * 显示上传成功通知
     */
    fun showUploadSuccessNotification(title: String, contentText: String) {
        // Shows nothing when there is no top activity. The notification id is uptime in whole
        // seconds, so two notifications within the same second share an id, and the later one
        // replaces the earlier.
        val app = App.get()
        app.topActivity?.let { activity ->
            Log.e(TAG, "showNotification in ${activity.javaClass.simpleName}")
            val pi = Utils.createPendingIntent(activity, UploadNotificationActivity::class.java)
            val nid = (SystemClock.uptimeMillis() / 1000).toInt()
            Utils.showNotification(App.get(), title, contentText, pi, nid)
        }
    }

    fun isFileExist(path: String?): Boolean {
        // A null path counts as missing, so callers can pass optional paths directly.
        if (path == null) return false

        return File(path).exists()
    }


    /**
     * 开始上传视频
     */
    fun startUploadVideo(context: Context, videoUploadInfo: VideoUploadInfo, auto: Boolean = true) {
        Log.e(TAG, "startUploadVideo")
        // When offline, the task is marked failed and a reconnect dialog is shown. No
        // VideoUploadEvent is posted on this path.
        if (!NetworkUtils.isConnected(App.get())) {
            videoUploadInfo.videoUploadStatus = UPLOAD_STATUS_FAIL
            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .asCustom(CenterTipsWindow(context
                    , "重新连接网络"
                    , "上传中断"
                    , "似乎已断开与互联网的连接"
                    , StartUploadVideoWifiListener(context)))
                .show()
            return
        }

        // A missing video file also marks the task failed; its dialog is given the task itself
        // through StartUploadVideoCancelListener.
        if (!isFileExist(videoUploadInfo.videoPath)) {
            videoUploadInfo.videoUploadStatus = UPLOAD_STATUS_FAIL
            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .asCustom(CenterTipsWindow(context
                    , "重新上传"
                    , "上传失败"
                    , "视频文件已丢失"
                    , StartUploadVideoCancelListener(videoUploadInfo)))
                .show()
            return
        }

        // An empty ossUploadId means no OSS multipart session exists yet, so a token is requested
        // first. Progress is completed parts*100/partCount in integer math, e.g. 3 of 8 parts
        // gives 37.
        if (TextUtils.isEmpty(videoUploadInfo.ossUploadId)) {
            videoUploadInfo.videoUploadStatus = UPLOAD_STATUS_UPLOADING
            val updateProgress = ((partUploadHandler.getCompletedPartCount(videoUploadInfo.uploadParts) * 100) / videoUploadInfo.partCount)
            var uploadEvent = VideoUploadEvent(videoUploadInfo.uploadId, videoUploadInfo.videoUploadStatus, progress = updateProgress)
            EventBus.getDefault().post(uploadEvent)

            uploadRxManager.add(RequestService.instance.getStsToken(type = 1, fileType = 2)
                .subscribe(StartUploadVideoSubscriber(videoUploadInfo, auto)))
        } else if (videoUploadInfo.videoUploadStatus == UPLOAD_STATUS_FAIL) {
            videoUploadInfo.videoUploadStatus = UPLOAD_STATUS_UPLOADING
            val updateProgress = ((partUploadHandler.getCompletedPartCount(videoUploadInfo.uploadParts) * 100) / videoUploadInfo.partCount)
            var uploadEvent = VideoUploadEvent(videoUploadInfo.uploadId, videoUploadInfo.videoUploadStatus, progress = updateProgress)
            EventBus.getDefault().post(uploadEvent)
            doUpload(videoUploadInfo, auto)
        }

    }


    /**
     * 上传封面，提交发布之前必须上传封面
     */
    fun startUploadCoverImage(videoUploadInfo: VideoUploadInfo) {
        // Offline, the cover step is marked failed, listeners are notified, and a toast is shown;
        // nothing is sent.
        if (!NetworkUtils.isConnected(App.get())) {
            videoUploadInfo.sendStatus = SEND_STATUS_COVER_FAIL
            EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
            ToastUtil.showToast("网络不可用")
            return
        }

        // If a cover path is set but the file is missing, the step fails in the same way as
        // offline.
        videoUploadInfo.videoCoverPath?.also {
            if (!isFileExist(it)) {
                videoUploadInfo.sendStatus = SEND_STATUS_COVER_FAIL
                EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
                ToastUtil.showToast("文件已经丢失，无法上传")
                return
            }
        } ?: let {
            videoUploadInfo.sendStatus = SEND_STATUS_COVER_SUCCESS
            videoUploadInfo.coverUploadObjectKey = null
            doSendVideo(videoUploadInfo)
            return
        }

        // The PREPARE_COVER status is posted before the token request, so listeners show progress
        // while the token is fetched.
        videoUploadInfo.sendStatus = SEND_STATUS_PREPARE_COVER
        EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
        uploadRxManager.add(RequestService.instance.getStsToken(type = 1, fileType = 1)
            .subscribe(StartUploadCoverImageSubscriber(videoUploadInfo)))
    }


    /**
     * Every call restamps lastUploadTimeMills. Parts that are waiting, uploading or failed all
     * count as pending.
     */
    internal fun doUpload(videoUploadInfo: VideoUploadInfo, auto: Boolean = true) {
        videoUploadInfo.lastUploadTimeMills = System.currentTimeMillis()
        val uploadList = videoUploadInfo.uploadParts.filter { it.uploadStatus != PART_STATUS_UPLOAD_SUCCESS }
        if (uploadList.isNotEmpty()) {
            // When no part has succeeded yet, this reports a first start. Otherwise it reports a
            // restart tagged auto or manual, e.g. 2 of 8 parts done gives
            // "shanyinApp-uploadRestart".
            if (videoUploadInfo.partCount == uploadList.size) {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp-uploadStart", "videoUploadProcess"))
            } else {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp-uploadRestart", "videoUploadProcess")
                    , RetryExtParams(restartType = if (auto) "auto" else "manual"))
            }
            // Only the first five pending parts are sent to the handler here. With 6 pending
            // parts, parts at positions 0 to 4 of the pending list are dispatched.
            val firstList = uploadList.subList(0, uploadList.size.coerceAtMost(VideoUploadManager.MULTI_PART_UPLOAD_MAX_THREAD))
            for (part: UploadPart in firstList) {
                val partUploadStart = PartUploadHandler.PartUploadStart(videoUploadInfo.uploadId, part.partNumber)
                partUploadHandler.sendPartUploadMsg(partUploadStart)
            }
        } else {
            // When every part has succeeded, no part is resent and the multipart upload is
            // completed directly.
            partUploadHandler.completeMultipartUpload(videoUploadInfo)
        }
    }


    /**
     * reEdit suppresses the submit event only; the status still becomes SUBMIT. The cover upload
     * starts here only if the video upload has already succeeded; otherwise the task just records
     * SEND_STATUS_SUBMIT.
     */
    fun submitSendVideo(videoUploadInfo: VideoUploadInfo, reEdit: Boolean = false) {
        videoUploadInfo.sendStatus = SEND_STATUS_SUBMIT
        if (!reEdit) EventBus.getDefault().post(VideoSubmitSendEvent(videoUploadInfo.uploadId))
        if (videoUploadInfo.videoUploadStatus == UPLOAD_STATUS_SUCCESS)
            startUploadCoverImage(videoUploadInfo)
    }

    fun doSendVideo(videoUploadInfo: VideoUploadInfo) {
        videoUploadInfo.sendStatus = SEND_STATUS_POST
        EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
        // Takes the extension after the last dot, e.g. "/a/clip.mp4" gives "mp4". A path without a
        // dot gives lastIndexOf -1, so the whole path is returned.
        val fileType = videoUploadInfo.videoPath
            .substring(videoUploadInfo.videoPath.lastIndexOf(".") + 1, videoUploadInfo.videoPath.length)
        // Duration goes from milliseconds to whole seconds by truncation, e.g. 12,999 gives 12.
        // Width and height are each passed twice.
        uploadRxManager.add(RequestService.instance.sendVideo(
            (videoUploadInfo.videoDuration / 1000).toInt(), videoUploadInfo.videoWidth, videoUploadInfo.videoHeight,
            videoUploadInfo.videoWidth, videoUploadInfo.videoHeight, fileType,
            videoUploadInfo.videoUploadObjectKey, videoUploadInfo.videoTitle, videoUploadInfo.videoInfo, 0,
            videoUploadInfo.coverUploadObjectKey, 1, videoUploadInfo.fromCreate,
            videoUploadInfo.projectId, videoUploadInfo.topicInfo?.id, videoUploadInfo.ugcUploadParams)
            .subscribe(DoSendVideoSubscriber(videoUploadInfo)))
    }

    internal fun refreshUploadVideo(videoId: Int, videoUploadInfo: VideoUploadInfo) {
        uploadRxManager.add(RequestService.instance.getVideoDetail(videoId)
            .subscribe(RefreshUploadVideoSubscriber(videoUploadInfo)))
    }

    /**
     * The steps run in order: mark the task as posted, notify status listeners, broadcast the
     * published VideoBean, then schedule DoAfterRefreshUploadVideoTask one second later. Handler()
     * binds to the calling thread's Looper, so this must run on a thread that has one.
     */
    internal fun doAfterRefreshUploadVideo(videoUploadInfo: VideoUploadInfo, sendVideo: VideoBean) {
        videoUploadInfo.sendStatus = SEND_STATUS_POST_SUCCESS
        EventBus.getDefault().post(VideoSubmitStatusEvent(videoUploadInfo.uploadId))
        EventBus.getDefault().post(PushSucceedData(sendVideo))
        Handler().postDelayed(DoAfterRefreshUploadVideoTask(videoUploadInfo, sendVideo), 1000)

        val kvs = mutableMapOf<String, Any>()
        // Every non-static field declared on ReProduceParams is copied into kvs under its field
        // name, read through reflection.
        videoUploadInfo.reProduceParams?.also { reProduceParams ->
            ReProduceParams::class.java.declaredFields.forEach {
                if (!Modifier.isStatic(it.modifiers)) {    // 排除掉 静态成员变量
                    it.isAccessible = true
                    kvs.put(it.name, it.get(reProduceParams))
                }
            }
        }
        // Written after the reflected fields, so it replaces any field that is also named
        // "source". fromCreate 2, the default in createVideoUploadInfo, maps to "videoCompose".
        kvs.put("source", if (videoUploadInfo.fromCreate == 2) "videoCompose" else "videoUpload")
        bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp-videoPublishSuccess", "videoUploadProcess"), kvs)

        // The detailed publish report is sent only when publish params were attached to the task.
        // Missing parent and root project ids are sent as empty strings.
        videoUploadInfo.videoPublishParams?.also {
            // 数据上报
            val params = mapOf(
                "entrance" to it.entrance.type, //入口
                "videoId" to sendVideo.id, //视频ID
                "draftId" to it.draftId, //草稿箱id
                "projectId" to it.projectId, //视频工程id
                "fatherProjectId" to (videoUploadInfo.reProduceParams?.parentProjectId ?: ""), // 父工程id
                "rootProjectId" to (videoUploadInfo.reProduceParams?.rootProjectId ?: ""), // 母工程id
                "title" to sendVideo.title, //发布视频标题
                "description" to sendVideo.descr, //发布视频描述
                "coverUrl" to (sendVideo.coverImg?.coverImgPath ?: ""), //发布视频封面
                "isPureUploadVideo" to it.isPureUploadVideo, //是否为纯上传视频
                "editTimeCost" to it.editCostTime, //编辑耗时
                "composeTimeCost" to it.composeCostTime, //合成耗时
                "uploadTimeCost" to it.uploadCostTime, //上传耗时
                "isReproduction" to (videoUploadInfo.reProduceParams != null), //是否为二创
                "sectionNum" to it.sectionNum, //段数
                "secTextLength" to it.secTextLength.toTypedArray(), //段落文字个数
                "secLocalImageNum" to it.secLocalImageNum.toTypedArray(), //段落本地图片个数
                "secLocalGifNum" to it.secLocalGifNum.toTypedArray(), //段落本地gif个数
                "secLocalVideoNum" to it.secLocalVideoNum.toTypedArray(), //段落本地视频个数
                "secCloudImageNum" to it.secCloudImageNum.toTypedArray(), //段落云素材图片个数
                "secCloudGifNum" to it.secCloudGifNum.toTypedArray(), //段落云素材gif个数
                "secCloudVideoNum" to it.secCloudVideoNum.toTypedArray(), //段落云素材视频个数
                "secTextToSpeechMaterial" to it.secTextToSpeechMaterial.toTypedArray(), //文字转语音素材
                "secTextToSpeechTime" to it.secTextToSpeechTime.toTypedArray(), //段落文字转语音时长
                "secSpeechToTextTime" to it.secSpeechToTextTime.toTypedArray(), //段落语音转文字时长
                "abInfoData" to "",
                "fatherDraftId" to "",
                "isCopyVideo" to "",
                "musicName" to it.musicName, //音乐的名字
                "musicUrl" to it.musicUrl, //音乐的播放地址
                "musicType" to it.musicType, //音乐的类型
                "isMusicClip" to it.isMusicClip, //音乐是否为截取
                "canvasRatio" to it.canvasRatio, //画布比例
                "composeVideoDuration" to videoUploadInfo.videoDuration, //合成视频时长
                "syncedUpVideoNumber" to it.syncedUpVideoNumber, //上传视频数量
                "syncedUpImageNumber" to it.syncedUpImageNumber, //上传图片数量
                "syncedUpMusicId" to it.syncedUpMusicId, //音乐ID
                "syncedUpMusicName" to it.syncedUpMusicName, //音乐名
                "syncedUpVideoDuration" to it.syncedUpVideoDuration, //合成视频时长
                "syncedUpRhythmNumber" to it.syncedUpRhythmNumber, //卡点数
                "syncedUpOriginalMaterialDuration" to it.syncedUpOriginalMaterialDuration, //原素材时长
                "syncedUpVideoType" to it.syncedUpVideoType, //视频类型
                "syncedUpVideoSpeed" to it.syncedUpVideoSpeed //变速情况
            )
            Log.e("createPublishParams", Gson().toJson(params))
            // Uses the shared rxManager, not uploadRxManager, and ignores the response.
            rxManager.add(CommonService.instance.commonReport(110, 100, params).subscribe(EmptyResponseSubscriber()))
        }
    }


    /**
     * The callback and scene are passed into the subscriber together with the request.
     */
    internal fun reportSendVideo(videoId: Long, projectId: String, fromScene: Int = 2, callback: () -> Unit) {
        uploadRxManager.add(RequestService.instance.reportSendVideo(projectId, videoId, fromScene)
            .subscribe(ReportSendVideoSubscriber(projectId, fromScene, callback)))
    }


    /**
     * A null coverPath is sent as an empty string. The listeners and the original values are
     * handed to DoUpdateVideoSubscriber.
     */
    fun doUpdateVideo(videoId: Int, width: Int, height: Int, title: String, coverPath: String?, desc: String
                      , viewStatus: Int, topicId: Int?, videobean: VideoBean, successListener: (() -> Unit)? = null, errListener: (() -> Unit)? = null) {
        uploadRxManager.add(RequestService.instance.updateVideo(videoId, coverPath ?: "", width, height, title, desc, viewStatus, topicId)
            .subscribe(DoUpdateVideoSubscriber(successListener, errListener, videoId, title, desc, coverPath, videobean)))
    }

    /**
     * Used by VideoUploadInfo.toString to log a readable send status; any unlisted value maps to
     * the unknown-status text.
     */
    internal fun getSendStatusDesc(status: Int): String = when (status) {
        SEND_STATUS_EDITING -> "选封面和编辑信息"
        SEND_STATUS_SUBMIT -> "提交发布了"
        SEND_STATUS_PREPARE_COVER -> "封面准备上传中"
        SEND_STATUS_UPLOADING_COVER -> "上传封面中"
        SEND_STATUS_COVER_SUCCESS -> "封面上传成功"
        SEND_STATUS_COVER_FAIL -> "封面上传失败"
        SEND_STATUS_POST -> "发布中"
        SEND_STATUS_POST_SUCCESS -> "发布完成"
        SEND_STATUS_POST_FAIL -> "发布失败"
        else -> "未知状态"
    }

    /**
     * The upload-status counterpart of getSendStatusDesc, also used in toString.
     */
    internal fun getUploadStatusDesc(status: Int): String = when (status) {
        UPLOAD_STATUS_NONE -> "未开始"
        UPLOAD_STATUS_INIT -> "初始化中"
        UPLOAD_STATUS_UPLOADING -> "上传中"
        UPLOAD_STATUS_SUCCESS -> "上传成功"
        UPLOAD_STATUS_FAIL -> "上传失败"
        else -> "未知状态"
    }


    // region    分片上传
    data class UploadPart(
        val partNumber: Int,
        var eTag: String = "",
        var partSize: Int = 0,
        var uploadStatus: Int = 0
    ) {
        override fun toString(): String {
            return "UploadPart(partNumber=$partNumber, eTag='$eTag', partSize=$partSize, uploadStatus=$uploadStatus)"
        }
    }

    /**
     * Mutable state for one task, shared by this manager, partUploadHandler and any screen that
     * looks the task up by uploadId.
     */
    class VideoUploadInfo {
        private var executorService: ExecutorService? = null

        /**
         * Synchronized, so concurrent first calls create only one pool. The pool has 5 fixed
         * threads and a queue of 5, so it holds at most 10 part jobs. The default AbortPolicy
         * rejects an eleventh with RejectedExecutionException.
         */
        @Synchronized
        fun uploadExecutorService(): ExecutorService {
            if (executorService == null) {
                executorService = ThreadPoolExecutor(
                    MULTI_PART_UPLOAD_MAX_THREAD, MULTI_PART_UPLOAD_MAX_THREAD,
                    60, TimeUnit.SECONDS, ArrayBlockingQueue<Runnable>(MULTI_PART_UPLOAD_MAX_THREAD),
                    Util.threadFactory("upload ThreadPoolExecutor", false)
                )
            }
            return executorService!!
        }


        var startUploadTimestamp = 0L


        var uploadId: String = ""

        var partCount: Int = 0

        var partSize: Int = 0

        var videoFileLength: Long = 0

        var lastUploadSize: Long = 0L

        /**
         * Set at the start of every doUpload call.
         */
        var lastUploadTimeMills: Long = 0L

        // **********************************     上传部分     ********************************************
        /*
         * 上传状态
         */
        var videoUploadStatus = 0


        var uploadVideoItem: Item? = null


        var videoPath: String = ""


        var videoUploadOSSAsyncTask: OSSAsyncTask<ResumableUploadResult>? = null


        var videoUploadObjectKey: String = ""


        /**
         * Null means the video has no cover, and startUploadCoverImage then sends the video
         * without one.
         */
        var videoCoverPath: String? = ""


        var videoDuration: Long = 0


        var videoHeight: Int = 0


        var videoWidth: Int = 0


        var videoTitle: String = ""


        var videoInfo: String = ""


        var videoRotate = 0


        var videoHasSubmit: Boolean = false


        var coverUploadOSSAsyncTask: OSSAsyncTask<PutObjectResult>? = null


        /**
         * Set to null when no cover is uploaded; doSendVideo passes it on as the cover key.
         */
        var coverUploadObjectKey: String? = ""


        /*
         * 话题信息
         */
        var topicInfo: TopicInfo? = null

        /*
         * 上传来源
         */
        var fromCreate: Int = 1

        /**
         * Sent with the publish request in doSendVideo.
         */
        var projectId: String = ""

        /*
         * 二创参数
         */
        var reProduceParams: ReProduceParams? = null

        /*
         * 发布上报参数
         */
        var videoPublishParams: VideoPublishParams? = null
        /*
         * ugc 上传参数
         */
        var ugcUploadParams = ""

        // **********************************     发布部分     ********************************************

        /*
         * 发布状态
         */
        var sendStatus = SEND_STATUS_EDITING
        // 发布失败的 code
        var sendFailCode: Int = 0
        // 发布失败信息
        var sendFailMessage: String = ""

        var timeRemain = ""
        var speedDesc: String = ""

        /**
         * Filled by createVideoUploadInfo with parts numbered from 1. Each uploadStatus holds a
         * PART_STATUS_* value, and doUpload reads these to choose which parts to send.
         */
        var uploadParts: List<UploadPart> = ArrayList()

        // **********************************     oss相关     ********************************************
        var ossUploadId = ""

        var ossClient: OSSClient? = null

        var bucketName: String = ""

        var objectKey: String = ""


        /**
         * A log dump that prints statuses through the description helpers. It leaves out the part
         * list and the OSS fields.
         */
        override fun toString(): String {
            return "uploadId='$uploadId' \n" +
                    "videoUploadStatus=${getUploadStatusDesc(videoUploadStatus)} \n" +
                    "startUploadTimestamp=$startUploadTimestamp \n " +
                    "videoPath='$videoPath'\n videoDuration=$videoDuration" +
                    "\nvideoUploadOSSAsyncTask: completed = ${videoUploadOSSAsyncTask?.isCompleted}, canceled = ${videoUploadOSSAsyncTask?.isCanceled}\n " +
                    "videoCoverPath='$videoCoverPath'\n" +
                    "videoHeight=$videoHeight\n" +
                    "videoWidth=$videoWidth\n" +
                    "videoTitle='$videoTitle'\n" +
                    "videoInfo='$videoInfo'\n " +
                    "videoRotate=$videoRotate\n" +
                    "videoHasSubmit=$videoHasSubmit\n" +
                    "coverUploadOSSAsyncTask: completed = ${coverUploadOSSAsyncTask?.isCompleted}, canceled = ${coverUploadOSSAsyncTask?.isCanceled}" +
                    "\n" +
                    "sendStatus=${getSendStatusDesc(sendStatus)}\n" +
                    "sendFailCode=$sendFailCode\n" +
                    "sendFailMessage=$sendFailMessage"
        }
    }

    // endregion





    data class VideoUploadEvent(val uploadId: String, val uploadStatus: Int,
                                var uploadDotUpdate: Boolean = false, val progress: Int = 0)

    /**
     * Extra report data for an upload restart; doUpload sets restartType to "auto" or "manual".
     */
    data class RetryExtParams(val restartType: String = "")


}
