/*
 * Coordinates the draft I/O: it uploads a draft's materials, builds the draft data string, saves
 * it remotely and then locally, and restores drafts either from the local cache or through a
 * background conversion task. Components are set on the companion Builder's static fields and
 * copied into each instance by build(); any component left unset is null, and the methods that
 * need it skip their work. The upload path runs uploader, then save(data), then the remote save,
 * then localSave. The download path compares versions and then posts a DraftPreviewData over
 * EventBus. A downloaded draft is then sent back through uploader. mCurUploadStatus and the task
 * map are the state shared between these calls.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import android.net.Uri
import android.util.Log

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.OssMaterial
import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import com.cytelix.piaoquanvideoplus.videocreate.RecordVoiceTranslateText
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.db.OssMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.draft.DownloadType
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftBean
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftPreviewData
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.IDraftRemoteCache
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.ReportDraftExtParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultCreateParts2SDataImp
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue.LruSDataManager
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.SDraftData2CreatePartsTask
import com.cytelix.piaoquanvideoplus.videocreate.draft.parseList
import com.cytelix.piaoquanvideoplus.videocreate.draft.toJson
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.service.UploadEvent
import com.cytelix.piaoquanvideoplus.videocreate.service.sendUploadEvent
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

import java.io.File
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.FutureTask

import org.greenrobot.eventbus.EventBus

/**
 * @desc 对外的草稿链路的IO组件服务类(使用前需通过Builder配置组件并调用build()创建实例)
 */
class DraftIOComponentManager {

    /**
     * 下载器
     */
    private var mDownloader: IDraftDownloader? = null

    /**
     * 本地缓存器
     */
    private var mLocalCache: IDraftLocalCache? = null

    /**
     * 云端缓存器
     */
    private var mRemoteCache: IDraftRemoteCache? = null

    /**
     * 素材上传器
     */
    private var mUploader: IDraftUploader? = null

    /**
     * mCreateParts2SData 构建器
     */
    private var mCreateParts2SData:ICreateParts2SData? = null

    /**
     * 预览任务列表
     */
    private val sDraftData2CreatePartsTasks: HashMap<String, FutureTask<DraftPreviewData>> = hashMapOf()

    /**
     * Read-only views of the components copied in by build(); each is null when the matching
     * Builder method was never called before build().
     */
    val localCacheInstance: IDraftLocalCache?
        get() = mLocalCache
    val uploaderInstance: IDraftUploader?
        get() = mUploader
    val downloaderInstance: IDraftDownloader?
        get() = mDownloader
    val remoteCacheInstance:IDraftRemoteCache?
        get() = mRemoteCache
    val createParts2SDataInstance:ICreateParts2SData?
        get() = mCreateParts2SData


    /**
     * 上传状态
     * 1:上传
     * 2:保存异常
     * 3:保存成功
     */
    @Volatile
    private var mCurUploadStatus:Int  = 1
    /**
     * Taken from the runtime class's simple name, so every log line from this instance uses that
     * tag.
     */
    private var TAG = javaClass.simpleName

    /**
     * Each with* call stores its component in a companion static field, so the configuration is
     * shared by all instances and stays in place between build() calls; build() copies whatever
     * values are current at that moment.
     */
    companion object Builder {
        /**
         * 下载器
         */
        private var sDownloader: IDraftDownloader? = null

        /**
         * 本地缓存器
         */
        private var sLocalCache: IDraftLocalCache? = null

        /**
         * mCreateParts2SData构建器
         */
        private var sCreateParts2SData:ICreateParts2SData? = null

        /**
         * 远程缓存器
         */
        private var sDraftRemoteCache: IDraftRemoteCache? = null

        /**
         * 素材上传器
         */
        private var sUploader: IDraftUploader? = null

        /**
         * Takes the concrete DefaultCreateParts2SDataImp but stores it as ICreateParts2SData,
         * which is the only type save(data) relies on.
         */
        fun withCreateParts2SData(createParts2SData: DefaultCreateParts2SDataImp): Builder = apply {
            sCreateParts2SData = createParts2SData
        }
        fun withUploader(uploader: IDraftUploader): Builder = apply {
            sUploader = uploader
        }

        fun withDownLoader(downloader: IDraftDownloader): Builder = apply {
            sDownloader = downloader
        }

        fun withRemoteCache(remoteCache: IDraftRemoteCache): Builder = apply {
            sDraftRemoteCache = remoteCache
        }

        fun withLocalCache(localCache: IDraftLocalCache): Builder = apply {
            sLocalCache = localCache
        }

        /**
         * Creates a new instance and copies the five static components into it; components not
         * configured stay null rather than failing here.
         */
        fun build() = DraftIOComponentManager().apply {
            mDownloader = sDownloader
            mLocalCache = sLocalCache
            mUploader = sUploader
            mRemoteCache = sDraftRemoteCache
            mCreateParts2SData = sCreateParts2SData
        }
    }

    /**
     * 判断本地是否有缓存的OSS Model
     */
    private fun existCachedOssModel(path: String?): Boolean {
        // A null path or a file that does not exist returns false without hashing. Otherwise the
        // file's base64 MD5 is looked up in OssMaterialModel, and true means a local material
        // record already exists for that content.
        path?.takeIf { File(path).exists() }?.let {
            val md5 = BinaryUtil.calculateBase64Md5(path)
            val localFileExists = OssMaterialModel.isLocalFileExists(md5)
            if (localFileExists) {
                return true
            }
        }
        return false
    }


    /**
     * 草稿恢复上传
     * step1 : 将新增的的素材文件去上传,已缓存的素材直接使用缓存的素材信息。
     * step2  素材上传完后,生成云端播放数据Json。
     * step3  发起网络请求缓存云端。
     * step4  云端保存成功后缓存本地。
     */
    fun uploader(data: DispatchDraftHandleMessage) {
        Log.e("uploader", "uploader......")
        // Resets the status to 1 (uploading) before any work, so getCurUploadStatus reports
        // progress until save sets 2 or 3.
        mCurUploadStatus = 1
        // A draft with no id first gets one from the remote side. loadDefaultDraftId writes
        // draftId and title into data.ex, so the START event below carries the new id. If that
        // call returns null, nothing is posted and START is sent with an empty id.
        if(data.ex?.draftId.isNullOrEmpty()){
            loadDefaultDraftId(data)?.let {
                EventBus.getDefault().post(ExDraftData(DraftHandleService.HandleType.LOAD_DEFAULT_DRAFT).also { defaultData->
                    defaultData.draftId = it.draftboxId
                    defaultData.title = it.title
                })
            }
        }

        sendUploadEvent(UploadEvent(type = DraftHandleService.UploadType.START, draftId = data.ex?.draftId?: ""))
        // Parts are walked in order, and media items in order within each part. future.get()
        // blocks until each upload ends, so materials are uploaded one at a time on the calling
        // thread.
        data.createParts.forEach {
            it.mediaItemEntities.forEach {
                //未缓存的素材上传，已缓存的直接使用缓存的素材信息
                if(!existCachedOssModel(it.path))
                    // This try is the body of the brace-less if above, and the else further down
                    // pairs with that if. Each item's exception is caught here, so one failed
                    // upload leaves that item's mMaterialInfo unchanged and the loop goes on.
                    try {
                        LogUtils.d(TAG, "upload start:$it")
                        pushDraftLog(PushItem.MATERIAL_DRAFT_UPLOAD_START,
                            ReportDraftExtParams(data.ex?.draftId,
                                materialId = "",
                                materialUrl = "",
                                materialType = it.getReportDesc(),
                                materialSource = if(it is AlbumMediaItem)"localMaterial" else "netMaterial",
                                materialMD5 = BinaryUtil.calculateBase64Md5(it.path)
                        ))
                        // When there is no uploader, or the future yields null, mMaterialInfo is
                        // not touched and no success report is sent.
                        uploaderInstance?.uploader(it)?.let { future ->
                            future.get()?.let { material ->
                                it.mMaterialInfo = material
                                pushDraftLog(PushItem.MATERIAL_DRAFT_UPLOAD_SUCCEED,
                                    ReportDraftExtParams(data.ex?.draftId,
                                        materialId = material.materialId.toString(),
                                        materialUrl = material.materialUrl,
                                        materialType = material.materialType,
                                        materialSource = if(it is AlbumMediaItem)"localMaterial" else "netMaterial",
                                        materialMD5 = material.contentMd5.toString()
                                    ))
                                LogUtils.d(TAG, "upload succeed:$material")
                            }
                        }
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "uploader error:${e.message}")
                    }
                else{
                    // For content that was already uploaded, the OssMaterial is rebuilt from the
                    // local record with only the id and type; the URL and MD5 are not filled in
                    // here.
                    val ossMaterialModel = OssMaterialModel.getOssMaterialModel("material_md5", BinaryUtil.calculateBase64Md5(it.path))
                    if (ossMaterialModel != null) {
                        LogUtils.d(TAG, "素材：materialId" + ossMaterialModel.materialId + " materialType" + ossMaterialModel.materialType);
                        val materialId: Long? = ossMaterialModel.getMaterialId()
                        val materialType: String? = ossMaterialModel.getMaterialType()
                        it.mMaterialInfo = OssMaterial(materialId = materialId, materialType = materialType)
                    }

                }

            }
            //上传录音合成文件
            if(it.voiceSource == 2 && it.recordVoiceAvailable()) {
                // The merged recording is uploaded only when voiceSource is 2, the recording is
                // usable, it is not already in a translate upload, and it has no ossMaterial yet.
                // A recording that was uploaded earlier is therefore skipped on later runs.
                val recordMergedVoice=it.recordMergedVoice;
                if(recordMergedVoice!=null&&!recordMergedVoice.isTranslateUploading){
                    if(it.recordMergedVoice?.ossMaterial==null){
                        recordMergedVoice?.also {
                            // This is the same content-MD5 cache check used for media items, so an
                            // identical recording file reuses its stored id and type instead of
                            // being uploaded again.
                            if (existCachedOssModel(recordMergedVoice.path)) {
                                val ossMaterialModel: OssMaterialModel? = OssMaterialModel.getOssMaterialModel("material_md5", BinaryUtil.calculateBase64Md5(recordMergedVoice.path))
                                if (ossMaterialModel != null) {
                                    val materialId: Long? = ossMaterialModel.getMaterialId()
                                    val materialType: String? = ossMaterialModel.getMaterialType()
                                    recordMergedVoice.ossMaterial = OssMaterial(materialId = materialId, materialType = materialType)
                                }
                            } else {
                                // Failures are swallowed and ossMaterial stays null, so the next
                                // uploader call tries this recording again.
                                try {
                                    val future = uploaderInstance?.uploaderRecordVoice(recordMergedVoice)
                                    future?.let{ future ->
                                        future.get()?.let { material ->
                                            recordMergedVoice?.ossMaterial=material
                                        }
                                    }
                                } catch (error: Throwable) {
                                    // 录音上传失败时忽略
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs whether or not individual uploads succeeded; failed items are saved with whatever
        // material info they already had.
        save(data)
    }


    /**
     * 生成Cache，并调用cache api 缓存
     */
    private fun save(data: DispatchDraftHandleMessage) {
        //计算封面
        val coverUrl = getFirstVideoCoverUrl(data.createParts)
        // The cover URL is written into data.ex before build(data) runs, so the data handed to the
        // builder already carries it.
        data.ex?.coverUrl = coverUrl
        // If there is no builder, or it returns null, nothing is cached or saved and no STOP or
        // ERROR event is sent, so the status stays at 1.
        createParts2SDataInstance?.build(data)?.let {
            LogUtils.d(TAG,"coverUrl:$coverUrl sdata:$it")
            // The built string is kept in the LRU under the draft id, or under an empty key when
            // there is no id.
            LruSDataManager.put(data.ex?.draftId ?: "", it)
            // The remote save happens only when data.ex has a non-null title; otherwise the data
            // is cached in the LRU only.
            data.ex?.title?.let { it1 -> save(it1, coverUrl, it,data) }

            LogUtils.d(TAG, "save:$it")
        }
    }

    /**
     * 获取第一个视频或图片的封面图url
     */
    private fun getFirstVideoCoverUrl(createParts: CopyOnWriteArrayList<CreatePart>): String{
       // Picks the first media item of the first part that has any items. Example: parts [[],
       // [videoA, imageB]] select videoA. An empty list, or parts with no items, gives an empty
       // string.
       try {
           var topicMedia: MediaItemEntity? = null
           if (createParts.isNotEmpty()) for (p in createParts) {
               val first = p.mediaItemEntities.firstOrNull() ?: continue
               topicMedia = first
               LogUtils.d(TAG, "选择的 conver:$first")
               break
           }
           return topicMedia?.let {
               // For a video, a thumbnail is taken with VideoUitls.getVideoThumbnail(path, 1L) and
               // saved as a PNG with a random UUID name in the muxer output directory, and that
               // file is uploaded. Failure at any step returns an empty string.
               if(it.isVideo()){
                   val coverImgOutputPath = FileUtils.getCreateVideoMuxerOutputDir() + "/" + UUID.randomUUID().toString() + ".png"
                   //删除原来的，创建新的
                   val isSucceed = FileUtils.deleteOldFileAndCreateFile(coverImgOutputPath)
                   if (isSucceed) {
                       val videoThumbnail = VideoUitls.getVideoThumbnail(it.path, 1L)
                       videoThumbnail?.let {
                           val file = File(coverImgOutputPath)
                           FileUtils.saveBitmap(videoThumbnail, file)?.let { saveBitmap ->
                               LogUtils.d(TAG, "保存的封面图:$saveBitmap")
                               // This return leaves getFirstVideoCoverUrl directly from inside the
                               // inline let blocks.
                               return imageToNetPath(file)
                           }
                       }
                   }
                   return@let ""
               }else{
                   // Images need no conversion; the original file is uploaded and its URL is used
                   // as the cover.
                   imageToNetPath(File(it.path))
               }
           }?: ""
       }catch (th:Throwable){
            th.printStackTrace()
            Log.e(TAG,"getFirstVideoCoverUrl fail . ${th.cause?.message}")
           return ""
       }
    }

    /**
     * Wraps the file in an AlbumMediaItem so that it goes through the same uploader used for
     * materials. Returns the material URL, or an empty string when there is no uploader, the
     * result or URL is null, or an exception is thrown.
     */
    private fun imageToNetPath(file: File):String{
        val albumMediaItem = AlbumMediaItem()
        albumMediaItem.uri = Uri.fromFile(file)
        albumMediaItem.size = file.totalSpace
        albumMediaItem.mimeType = "image/png"
        try {
            val future = uploaderInstance?.uploader(albumMediaItem)
            future?.let { future ->
                future.get()?.let { material ->
                    material.materialUrl?.let { url ->
                        LogUtils.d(TAG, "保存的封面图:$url")
                        return url
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.d(TAG, "保存的封面图 error:$this")
        }
        return ""
    }

    /**
     * 调用云端保存接口,保存成功后更新草稿信息并缓存本地
     */
    fun save(title: String, coverUrl: String, sdata: String,data: DispatchDraftHandleMessage) {
        // With no remote cache configured, nothing happens: no event is sent and the status is
        // left unchanged.
        remoteCacheInstance?.let {
            try {
                // The draft id may still be null here. fromScene defaults to 2, and the response
                // is checked under the "save" label; a null result skips every update and sends no
                // event.
                checkResponseAvailable(it.remoteSaveV2(data.ex?.draftId,
                    title,
                    coverUrl,
                    sdata,
                    data.ex?.copyType,
                    data.ex?.originProjectId, data.ex?.fromScene ?: 2),
                    "save")?.let {
                    LogUtils.d(TAG, "remoteSaveV2:$it")
                    // Server values overwrite the local ex, so localSave stores the server's
                    // version code. That is the value isPreviewLocalDraftData later compares
                    // against the cloud copy.
                    data.ex?.draftId = it.draftboxId
                    data.ex?.versionCode = it.dataVersionCode
                    data.ex?.title = it.title
                    // The server timestamp is stored as a formatted display string, and localSave
                    // writes it as the record's createTime.
                    data.ex?.updateTimestamp = Utils.getDateByTimestamp("MM月dd日 HH:mm", it.updateTimestamp)
                    // When fromScene is 5, the local database write is skipped, but the STOP event
                    // and status 3 still follow.
                    if(data.ex?.fromScene != 5)localSave(data)
                    sendUploadEvent(UploadEvent(type = DraftHandleService.UploadType.STOP, draftId = it.draftboxId?: ""))
                    // Status 3 is set only on this success path; any exception in the remote call
                    // sets status 2 and sends an ERROR event instead.
                    mCurUploadStatus = 3
                }

            } catch (error: Exception) {
                sendUploadEvent(UploadEvent(type = DraftHandleService.UploadType.ERROR, draftId = data.ex?.draftId ?: "", errorMsg = error.message))
                mCurUploadStatus = 2
                error.printStackTrace()
                LogUtils.e(TAG, "remoteSaveV2:${error.message}")
            }
        }
    }

    /**
     * 缓存本地
     */
    fun localSave(data: DispatchDraftHandleMessage) {
        // Background music, global info and parts are serialized to JSON strings, and the version
        // code and display time are copied from data.ex.
        val draftBean = DraftBean().apply {
            draftId = data.ex?.draftId
            bgmData = JsonUtil.t2Json2(data.ex?.bgmInfo)
            globalInfo = JsonUtil.t2Json2(data.ex?.createGlobalInfo)
            json = data.createParts?.run { toJson(this) }
            versionCode = data.ex?.versionCode
            createTime = data.ex?.updateTimestamp
        }
        localCacheInstance?.let { lc ->
            var ret = lc.queryDraftByMessageId(data.ex?.draftId)?.run {
                bgmData = draftBean.bgmData;
                globalInfo = draftBean.globalInfo;
                json = draftBean.json;
                versionCode = draftBean.versionCode;
                createTime = draftBean.createTime;
                lc.updateDraft(this);
            } ?: lc.insertDraftData(draftBean)

            LogUtils.d(TAG, "save ret :" + ret + " data:" + draftBean)
        }
    }

    /**
     * 本地预览/拉云端数据
     * step1 : 下载云端的数据。
     * step2 : 将播放数据（Json）解析成素材对象数据
     * step3 : 通知UI显示数据
     * step4 : 恢复数据上传链路。
     */
    fun downloader(data: DispatchDraftHandleMessage) {
        LogUtils.d(TAG, data.toString())
        // 确定是否具有下载器
        if (downloaderInstance != null) {
            // A non-null ex and draftId are required; without them a NullPointerException is
            // thrown before any work starts.
            val draftId = data.ex?.draftId!!
            // 预览
            if (isPreviewLocalDraftData(draftId,data.ex?.versionCode)) {
                // Reached when the local record's version is at least the cloud version, so the
                // local JSON is parsed and no download is made.
                val draftData = getDraftBoxItemByDraftId(data.ex?.draftId)
                val createParts = parseList(draftData?.json, CreatePart::class.java)

                //检查本地缓存数据的升级兼容
                val list = checkCreatePartUpgrade(createParts, draftData?.app_version_code ?: 0)
                // The upgraded local parts are posted as LOCAL_SUCCEED. Global info falls back to
                // defaults when the stored value is missing.
                sendMessageToUI(DraftPreviewData(
                    type = DownloadType.LOCAL_SUCCEED, createParts = list,
                    createGlobalInfo = checkCreateGlobalInfo(draftData?.globalInfo, list),
                    bgmInfo = JsonUtil.json2Bean(draftData?.bgmData, BgMusicBean::class.java),
                    draftId = data.ex?.draftId))
            } else {
                //转换成中间对象
                runCatching {
                    // The conversion runs on a new thread, and its FutureTask is stored by draft
                    // id so that cancelDownload can reach it. get() blocks this thread; a
                    // cancellation or task failure makes get() throw, and that lands in onFailure.
                    val task = SDraftData2CreatePartsTask(data.ex?.draftId,this)
                    val futureTask = FutureTask(task)
                    Thread(futureTask).start()
                    sDraftData2CreatePartsTasks[draftId] = futureTask
                    futureTask.get()
                }.onSuccess { data1 ->
                    data1.type = DownloadType.DOWNLOAD_SUCCEED
                    // Parts are passed through convertFormat before being posted, so UI receivers
                    // get the converted parts.
                    convertFormat(data1.createParts)
                    sendMessageToUI(data1)
                    // A successful download is fed straight back into uploader with the downloaded
                    // parts, which uploads any uncached materials and saves the draft remotely and
                    // locally.
                    uploader(DispatchDraftHandleMessage(type = DraftHandleService.HandleType.UPLOAD,
                        ex = ExDraftData(bgmInfo = data1.bgmInfo,
                            createGlobalInfo = data1.createGlobalInfo,
                            draftId = data.ex?.draftId,
                            title = data.ex?.title)).apply {
                                data1.createParts?.run {
                                    createParts.addAll(this)
                                }
                    })
                    // The task entry is removed only after uploader returns, so it stays in the
                    // map for the whole re-upload.
                    sDraftData2CreatePartsTasks.remove(draftId)
                }.onFailure {
                    it.printStackTrace()
                    // The error is posted with no parts and a default CreateGlobalInfo, so
                    // receivers always get a non-null global info.
                    sendMessageToUI(DraftPreviewData(type = DownloadType.ERROR, createParts = null,
                        createGlobalInfo = CreateGlobalInfo(), bgmInfo = null,draftId = data.ex?.draftId))
                    sDraftData2CreatePartsTasks.remove(draftId)
                    Log.e(TAG,"SDraftData2CreatePartsTask fail ${it.javaClass.simpleName} ${it.cause?.javaClass?.simpleName}. ${it.cause?.message?:it.message}")
                }
            }
        } else LogUtils.d(TAG, "null ~DispatchDraftHandleMessage")
    }

    /**
     * Cancels with interruption the conversion task for this draft id; if no task is registered,
     * nothing happens.
     */
    fun cancelDownload(data:DispatchDraftHandleMessage){
        sDraftData2CreatePartsTasks[data.ex?.draftId ?: ""]?.cancel(true)
    }

    /**
     * 通知接收器,下载结果（成功或失败）
     */
    private fun sendMessageToUI(draftData: DraftPreviewData) {
        // Posted to the default EventBus; any subscriber to DraftPreviewData receives both success
        // and error results.
        EventBus.getDefault().post(draftData)
    }

    /**
     * 是否预览本地保存的数据
     */
    private fun isPreviewLocalDraftData(draftId: String, versionCode: Int? = 0) : Boolean{
        // Returns true only when a local record exists and its version is at least the cloud
        // version. Example: local 5 with cloud 3 gives true, and local 2 with cloud 3 gives false.
        // A null on either side throws inside the try and gives false.
        val draftData = getDraftBoxItemByDraftId(draftId)
        if(draftData != null)
            try {
                LogUtils.d(TAG, "curVersionCode:${draftData.versionCode} cloudVersionCode $versionCode")
                return draftData.versionCode!! >= versionCode!!
            } catch (e: Exception) {
                e.message?.let { LogUtils.e(TAG, it) }
            }
        return false
    }

    /**
     * 本地查询draftBoxItem
     */
    private fun getDraftBoxItemByDraftId(id: String?): DraftBean? {
        // Returns null when no local cache is configured or no record matches the id.
        return localCacheInstance?.let {
                val data = it.queryDraftByMessageId(id)
                LogUtils.d(TAG, "data:$data")
                data
            }
    }

    /**
     * 首次加载默认的草稿
     * 发起请求缓存到云端拿到draftId和title，更新到data中。
     */
    fun loadDefaultDraftId(data: DispatchDraftHandleMessage): ListUserDraftBoxItem? {
        // Creates a new remote draft from the default SData JSON, with an empty title and cover
        // and a null id so that the server assigns one. copyType and originProjectId are sent only
        // when both are present.
        val remoteCache = remoteCacheInstance
        remoteCache?.let {
            try {
                var copyType:Int? = null
                var originProjectId:String? = null
                if(data.ex?.originProjectId!=null&&data.ex?.copyType!=null){
                    copyType = data.ex?.copyType
                    originProjectId = data.ex?.originProjectId
                }
                val defaultSDataJson = SDraftData().getDefaultSDataJson()
                checkResponseAvailable(it.remoteSaveV2(null,
                    "",
                    "",
                    defaultSDataJson,copyType, originProjectId, data.ex?.fromScene ?: 2),
                    "save")?.let {
                    LogUtils.d(TAG, "loaderDefaultDraftId$it")

                    // The new id and title are written into data.ex, and the item is returned so
                    // the caller can announce it.
                    data.ex?.draftId = it.draftboxId
                    data.ex?.title=it.title
                    return it
                }
            } catch (error: Exception) {
                LogUtils.e(TAG, "remoteSaveV2:${error.message}")
            }
        }
        return null
    }

    /**
     * Returns 1 (uploading), 2 (save error) or 3 (saved); the field is volatile, so a value
     * written by the upload thread is seen by other threads.
     */
    fun getCurUploadStatus(): Int? = mCurUploadStatus

    /**
     * 检查本地缓存的草稿列表数据版本升级
     */
    private fun checkCreatePartUpgrade(cachedCreateParts: List<CreatePart>,cachedVersionCode:Int): List<CreatePart> {
        // Mutates the parts in place and returns the same list. hasUseVoice forces voiceSource to
        // 1. A recording part whose recording is not usable has its text and record data cleared.
        // Status 4 becomes a single record part from the merged voice. Any other status is set to
        // 3 and, if no texts exist, gets one placeholder covering 0 to the merged duration.
        cachedCreateParts.forEach {
            if(it.hasUseVoice)it.voiceSource = 1
            if(it.voiceSource == 2 ){
                if(!it.recordVoiceAvailable()){
                    it.originalText = ""
                    it.clearAllRecordData()
                    return@forEach
                }
               //录音兼容多段位
               if(it.recordVoiceStatus != 4){
                   it.recordVoiceStatus = 3
                   if(it.recordVoiceTranslateTexts.isEmpty()){//未翻译的
                       it.recordVoiceTranslateTexts=
                           mutableListOf(RecordVoiceTranslateText("", 0L, it.recordMergedVoice!!.duration, "录音未识别到文字，点击输入"))
                   }
               }else{
                   it.recordVoiceParts.add(RecordPartVoice(
                       path = it.recordMergedVoice!!.path,
                       duration = it.recordMergedVoice!!.duration ))
               }

            }else{
                if(it.sentenceVoiceCompleted){
                    // For non-recording parts, a completed sentence voice copies originalText into
                    // lastSentenceText.
                    it.lastSentenceText = it.originalText
                }
            }
        }
        return cachedCreateParts
    }

    /**
     * 解析缓存的全局信息，无效时创建默认的全局信息
     */
    private fun checkCreateGlobalInfo(cachedGlobalInfo:String?,createParts:List<CreatePart>):CreateGlobalInfo{
        // An empty value, null, or the literal text "null" creates a default CreateGlobalInfo
        // whose canvas is set from the parts; otherwise the stored JSON is parsed.
        return if(cachedGlobalInfo.isNullOrEmpty() || cachedGlobalInfo == "null"){
            CreateGlobalInfo().apply {
                CreateUtil.setCanvasToDefault(this, createParts)
            }
        } else JsonUtil.json2Bean(cachedGlobalInfo, CreateGlobalInfo::class.java)
    }
}
