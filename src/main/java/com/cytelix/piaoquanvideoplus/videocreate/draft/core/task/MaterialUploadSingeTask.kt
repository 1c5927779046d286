/*
 * Uploads the media of one draft on a dedicated thread, then waits for the project data. Once it
 * arrives, it prepends the uploaded media as sections to the draft's SData JSON and sends that to
 * the server. A static map keyed by draft id lets notifySyncSData hand the cached SData and
 * project id to the running task, and lets cancel reach it. A one-shot latch joins the two sides:
 * run waits on it after uploading, and either attachProjectData or cancel releases it. run removes
 * its map entry when it ends, whether it succeeded, was cancelled or failed.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import android.util.Log
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultCreateParts2SDataImp
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftUploader
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/**
 * 素材同步任务
 * 非本地草稿生成任务
 */
class MaterialUploadSingeTask(private val draftId: String, private val medias: List<MediaItemEntity>) :
    Thread() {
    companion object {


        /**
         * 草稿Id -> 素材同步任务
         */
        private val runningTasks = mutableMapOf<String, MaterialUploadSingeTask>()

        /**
         * 素材回调完成后
         * 更新SData数据
         */
        fun notifySyncSData(draftId: String, projectId: String, cachedSData: String) {
            // If no task is registered for draftId, the data is silently dropped.
            runningTasks[draftId]?.attachProjectData(cachedSData, projectId)
        }

        /**
         * 开始素材同步
         */
        fun prepareMaterialUpload(draftId: String, mediaItemEntities: List<MediaItemEntity>) {
            // A second call for the same draftId replaces the map entry, but the earlier thread
            // keeps running.
            val materialUploadSingeTask = MaterialUploadSingeTask(draftId, mediaItemEntities)
            materialUploadSingeTask.start()
            runningTasks[draftId] = materialUploadSingeTask
        }

        /**
         * 取消同步
         */
        fun cancel(draftId: String) {
            // Cancel releases the latch, so a waiting thread ends without sending SData. An upload
            // already in progress is still waited for.
            runningTasks[draftId]?.cancel()
            runningTasks.remove(draftId)
        }
    }

    private val TAG = "MaterialUploadSingeTask"
    private val countDownLatch = CountDownLatch(1)
    /**
     * Checked before each media item and again after the loop, so items not yet started are
     * skipped once cancelled.
     */
    private var cancel = false

    /**
     * Both fields are written by attachProjectData before the latch is released. An empty
     * projectId after the wait skips the SData update.
     */
    private var sData: String = ""
    private var projectId: String = ""

    override fun run() {


        try {
            val uploader = DefaultDraftUploader()
            val mediasWithOssInfo = mutableListOf<MediaItemEntity>()
            medias.forEach {
                if (!cancel) {
                    // get() blocks until that item's upload finishes, so items upload one at a
                    // time. An exception thrown here ends the whole loop through the catch below.
                    val materialUploadFuture = uploader.uploader(it)
                    if (materialUploadFuture != null) {
                        val ossMaterial = materialUploadFuture.get()
                        if (ossMaterial != null) {
                            // Only items that produced a material are kept; each one is a copy of
                            // the item carrying mMaterialInfo.
                            mediasWithOssInfo.add(it.copy().also { item ->
                                item.mMaterialInfo = ossMaterial
                            })
                        }
                    }
                }
            }
            if (cancel.not()) {
                Log.e(TAG, "material upload complete and waiting attach project data ...")
                // Waits until attachProjectData or cancel counts down. If neither is ever called,
                // this thread waits indefinitely.
                countDownLatch.await()
                // A cancel that releases the wait leaves projectId empty unless data was attached
                // first.
                if (projectId.isNotEmpty() && mediasWithOssInfo.isNotEmpty()) {
                    val data: SDraftData = JsonUtil.json2Bean(sData, SDraftData::class.java!!)
                    val createParts2SDataImp =
                        DefaultCreateParts2SDataImp()
                    val createPart = CreatePart()
                    createPart.mediaItemEntities.addAll(mediasWithOssInfo)
                    val createParts = CopyOnWriteArrayList<CreatePart>()
                    createParts.add(createPart)
                    // All uploaded media form one CreatePart. Its sections are inserted at index
                    // 0, ahead of the existing ones, and nothing is added when data.sections is
                    // null.
                    val sections = createParts2SDataImp.getSections(createParts)
                    sections?.let {
                        data.sections?.addAll(0, it)
                    }
                    val s = JsonUtil.t2Json2(data)
                    // Replaces each % not followed by two hex digits with %25. For example, "50%"
                    // becomes "50%25", while "%2F" stays unchanged.
                    val SData = s.replace("%(?![0-9a-fA-F]{2})".toRegex(), "%25")

                    Log.e(TAG, "SData prepared : $SData")
                    // The update is subscribed and added to RxManager. run does not check the
                    // result before finishing.
                    val rxManger = RxManager().apply {
                        add(
                            DraftService.getInstance().updateProjectSData(projectId, SData)
                                .subscribe(EmptyResponseSubscriber())
                        )
                    }
                } else {
                    Log.e(
                        TAG,
                        "SData not prepared , project = $projectId , mediasWithOssInfo = ${mediasWithOssInfo.size}"
                    )
                }
            }else{
                Log.e(TAG, "cancel sync sdata")
            }

        } catch (t: Throwable) {
            // Any failure, including one thrown by an upload's get() or the JSON conversion, is
            // only logged. The map entry is still removed below.
            Log.e(TAG, "sync sdata error , ${t.message}")
            t.printStackTrace()
        }
        Log.e(TAG, "finish ")
        runningTasks.remove(draftId)
    }

    /**
     * Only sets the flag and releases the latch; it does not interrupt the thread.
     */
    fun cancel() {
        cancel = true
        countDownLatch.countDown()
    }

    fun attachProjectData(sData: String, projectId: String) {
        this.sData = sData
        this.projectId = projectId
        // Counting down after both writes lets the woken thread see the new values, because
        // CountDownLatch orders writes before the release against reads after await.
        countDownLatch.countDown()
    }
}
