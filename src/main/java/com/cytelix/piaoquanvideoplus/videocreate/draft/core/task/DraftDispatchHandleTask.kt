/*
 * Runs one draft's upload, download and local-save requests through a DraftIOComponentManager.
 * Callers submit messages with add. Download and cancel-download requests run at once on a child
 * thread, while the rest go into a 100-slot queue. The worker loop in call blocks for the next
 * message but handles the newest queued one, discarding older ones. remove stops the loop and
 * empties the queue, and isRemove and getQueueSize expose queue occupancy, which LinkedLruCache
 * reads when it evicts this task.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import android.text.TextUtils
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftDataDao
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.DraftIOComponentManager
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultCreateParts2SDataImp
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftDownloader
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftUploader
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DraftRemoteCacheImp
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue.LinkedQueue
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.service.UploadEvent
import com.cytelix.piaoquanvideoplus.videocreate.service.sendUploadEvent

class DraftDispatchHandleTask : Runnable {
    private var mLinkedLists: LinkedQueue<DispatchDraftHandleMessage> = LinkedQueue(100)
    private var mLock: Any = Any()
    private var TAG: String = this.javaClass.simpleName
    /**
     * Set only by remove; call checks it once per iteration, after the previous message has been
     * handled.
     */
    private var isExit: Boolean = false
   /**
    * Built once per task from fixed default implementations. Every handler below goes through it
    * and is skipped when it is null.
    */
   private var mDraftIOComponentManager: DraftIOComponentManager? = DraftIOComponentManager.Builder
        .withLocalCache(DraftDataDao.DraftLocalCacheImp)
        .withCreateParts2SData(DefaultCreateParts2SDataImp())
        .withRemoteCache(DraftRemoteCacheImp())
        .withDownLoader(DefaultDraftDownloader())
        .withUploader(DefaultDraftUploader())
        .build()

    override fun run() {
        LogUtils.d(TAG, "threadName" + Thread.currentThread().name)
        call()
    }

    fun call() {
            while (!isExit) {
                // Blocks until a message arrives. If several are queued, only the newest is
                // handled and the rest are discarded, so a burst of requests collapses into one.
                val o = mLinkedLists.last
                LogUtils.d(TAG, "剩余未完成的 draftId:${o?.ex?.draftId} ${mLinkedLists.size} ${mLinkedLists.remainingCapacity()} task:${mLinkedLists.size - mLinkedLists.remainingCapacity()}")
                onHandleDraftData(o)
            }
    }


    private fun isIntercept(type: DraftHandleService.HandleType): Boolean =
        type == DraftHandleService.HandleType.CANCEL_DOWNLOAD || type == DraftHandleService.HandleType.DOWNLOAD


    fun add(dispatchDraftHandleMessage: DispatchDraftHandleMessage) {
        LogUtils.d(TAG, "onEvent ${dispatchDraftHandleMessage.toString()}")
        // Download-type requests skip the queue, so the newest-only rule never drops them and they
        // are handled outside the worker loop.
        if (isIntercept(dispatchDraftHandleMessage.type)) {
            handleInterceptEvent(dispatchDraftHandleMessage)
        } else {
            // put blocks while all 100 slots are full, so it runs on a child thread to keep the
            // caller from waiting.
            ThreadUtils.runChildThread {
                    mLinkedLists.put(dispatchDraftHandleMessage)
            }
        }
    }

    fun remove() {
        isExit = true
            mLinkedLists.clear()
            LogUtils.d(TAG, "删除不可用的草稿任务队列 remove:" + (mLinkedLists.size - mLinkedLists.remainingCapacity()))
            // Wakes a worker blocked in take on the empty queue, so the loop sees isExit. The type is
            // never queued otherwise, and onHandleDraftData ignores it.
            mLinkedLists.offer(DispatchDraftHandleMessage(DraftHandleService.HandleType.CANCEL_CHECK_DRAFT_UPLOAD_STATUS))
    }

    val isRemove: Boolean
        get() = mLinkedLists.isRemove


    /**
     * Handles the message directly on a child thread instead of through the queue.
     */
    private fun handleInterceptEvent(type: DispatchDraftHandleMessage) {
        ThreadUtils.runChildThread {
            onHandleDraftData(type)
        }
    }

    private fun onHandleDraftData(data: DispatchDraftHandleMessage) {
        LogUtils.d(TAG, "onHandleDraftData~~~~ $data")
        when (data.type) {
            DraftHandleService.HandleType.UPLOAD -> mDraftIOComponentManager?.uploader(data)
            DraftHandleService.HandleType.DOWNLOAD -> mDraftIOComponentManager?.downloader(data)
            DraftHandleService.HandleType.CANCEL_DOWNLOAD -> mDraftIOComponentManager?.cancelDownload(data)
            DraftHandleService.HandleType.SAVE_LOCAL_CACHE -> {
                if (TextUtils.isEmpty(data.ex?.draftId)) {
                    // 保存失败
                    sendUploadEvent(UploadEvent(DraftHandleService.UploadType.NOT_NET_SAVE_ERROR))
                } else {
                    // 提示保存成功
                    sendUploadEvent(UploadEvent(DraftHandleService.UploadType.NOT_NET_SAVE_SUCCESS, data.ex?.draftId ?: ""))
                    mDraftIOComponentManager?.localSave(data)
                }
            }
            else -> {}
        }
    }


    fun isEmpty(): Boolean = mLinkedLists.isEmpty()

    /**
     * Counts the messages still queued, not the capacity.
     */
    fun getQueueSize(): Int = mLinkedLists.taskInProgress()


    val uploadDraftStatus: Int
        get() = mDraftIOComponentManager?.getCurUploadStatus() ?: 1
}
