/*
 * Runs a started Android service that takes draft messages from EventBus and routes each one to a
 * task queue for its draft. onEvent passes every message through checkDraft. checkDraft answers
 * status-check and cancel messages itself and lets SAVE_LOCAL_CACHE straight through. For other
 * messages without a draft id, it first creates a default draft on the server, with up to three
 * tries. Accepted messages are added to the DraftDispatchHandleTask stored under their draft id,
 * and one is created and registered with ThreadUtils when none exists. On destroy the tasks are
 * handed to LinkedLruCacheManager, and the next onCreate takes them back.
 */
package com.cytelix.piaoquanvideoplus.videocreate.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.common.DraftUploadStatusEvent
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.checkResponseAvailable
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DraftRemoteCacheImp
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue.LinkedLruCache
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue.LinkedLruCacheManager
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftDispatchHandleTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 草稿逻辑调度服务
 */
class DraftHandleService : Service() {
    val TAG = javaClass.simpleName

    //每个草稿都有一个独立的执行队列
    private var mCacheMapQueue = LinkedLruCache(20)

    /**
     * Volatile because checkDraft writes it on the EventBus delivery thread while the polling
     * child thread reads it; true makes that loop return and suppresses its final status event.
     */
    @Volatile
    private var isExitCheckDraftUploadStatus = false

    companion object {
        /**
         * 启动服务
         */
        fun startService(context: Context) {
            // Starts only when Utils reports the service is not running; the class name is taken
            // from the component of an explicit intent.
            if (!Utils.isServiceRunning(
                    App.get(),
                    Intent(context.applicationContext, DraftHandleService::class.java).component.className
                )
            )
                // runCatching swallows any exception from startService, so a failed start is
                // silent.
                runCatching {
                    context.applicationContext.startService(
                        Intent(
                            context.applicationContext,
                            DraftHandleService::class.java
                        )
                    )
                }
        }

        fun stopService(context: Context) {
            // Mirror of startService: stops only when the service is reported running, and ignores
            // exceptions.
            if (Utils.isServiceRunning(
                    App.get(),
                    Intent(context.applicationContext, DraftHandleService::class.java).component.className
                )
            )
                runCatching {
                    context.applicationContext.stopService(
                        Intent(
                            context.applicationContext,
                            DraftHandleService::class.java
                        )
                    )
                }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Queues saved by inCache are restored before registering, so messages delivered on
        // registration, sticky ones included, land in existing tasks.
        outCache()
        if (!EventBus.getDefault().isRegistered(this)) {
            LogUtils.d(TAG, "register eventbus")
            EventBus.getDefault().register(this)
        }
    }

    override fun onBind(p0: Intent?): IBinder? {
        // Returning null means the service can only be started, not bound.
        return null
    }

    /**
     * Sticky, so a message posted sticky before the service registered is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true)
    fun onEvent(data: DispatchDraftHandleMessage) {
        checkDraft(data) {
            // Runs only after checkDraft accepts the message, possibly on the child thread that
            // fetched the draft id; messages for a draft that already has a task are appended in
            // arrival order.
            if (mCacheMapQueue[data.ex?.draftId] != null) {
                LogUtils.d(TAG, "onEvent out cache " + (data.toString()))
                mCacheMapQueue[data.ex?.draftId]?.add(data)
            } else {
                // With a null draftId this block is skipped and no task is created for the
                // message.
                data.ex?.draftId?.let {
                    // The new task is registered with ThreadUtils under the draft id before the
                    // first message is added, then stored so later messages for this draft reuse
                    // it.
                    DraftDispatchHandleTask().apply {
                        ThreadUtils.addTask(it, this)
                        add(data)
                        mCacheMapQueue.put(it, this)
                        LogUtils.d(
                            TAG,
                            "onEvent in cache " + (data.toString()) + " " + mCacheMapQueue.toString()
                        )
                    }
                }
            }
        }
    }

    /**
     * 检测草稿信息是否可用,不可用将进行草稿预装载
     * @see [DraftRemoteCacheImp.requestDraftId]
     */
    private fun checkDraft(data: DispatchDraftHandleMessage, success: () -> Unit) {
        // Cancel only raises the flag; a running poll sees it within about one second and posts
        // nothing more.
        if (data.type == HandleType.CANCEL_CHECK_DRAFT_UPLOAD_STATUS) {
            isExitCheckDraftUploadStatus = true
            return
        }
        if (data.type == HandleType.CHECK_DRAFT_UPLOAD_STATUS) {
            isExitCheckDraftUploadStatus = false
            // Finds the task to watch; a CHECK message is never queued itself.
            val draftDispatchHandleTask = mCacheMapQueue[data.ex?.draftId]
            if (draftDispatchHandleTask != null) {
                // Status 1 is posted first, then 3 right away when offline, with no polling.
                EventBus.getDefault().post(DraftUploadStatusEvent(1))
                if (!NetworkUtil.isConnected(App.get())) {
                    EventBus.getDefault().post(DraftUploadStatusEvent(3))
                } else {
                    ThreadUtils.runChildThread {
                        // Polls once per second until the queue is empty and uploadDraftStatus
                        // equals 3. For example, queue size 2 with status 1 keeps looping, while
                        // size 0 with status 3 ends the loop.
                        while (draftDispatchHandleTask.getQueueSize() != 0 || draftDispatchHandleTask.uploadDraftStatus != 3) {
                            LogUtils.d(
                                TAG,
                                "CHECK_DRAFT_UPLOAD_STATUS 剩余任务:" + draftDispatchHandleTask.getQueueSize() + "  当前状态：" + draftDispatchHandleTask.uploadDraftStatus
                            )
                            if (isExitCheckDraftUploadStatus) {
                                LogUtils.d(TAG, "check draft thread : exit")
                                return@runChildThread
                            } else {
                                Thread.sleep(1000)
                            }
                        }
                        LogUtils.d(
                            TAG,
                            "CHECK_DRAFT_UPLOAD_STATUS 剩余任务:" + draftDispatchHandleTask.getQueueSize() + "  当前状态：" + draftDispatchHandleTask.uploadDraftStatus
                        )
                        // Checked again because a cancel may arrive after the loop has ended.
                        if (!isExitCheckDraftUploadStatus) {
                            EventBus.getDefault()
                                .post(DraftUploadStatusEvent(draftDispatchHandleTask.uploadDraftStatus))
                        }
                    }

                }
            } else {
                // Without a task for this draft, status 3 is posted at once unless cancelled.
                LogUtils.d(TAG, "CHECK_DRAFT_UPLOAD_STATUS 剩余任务:" + 0 + "  当前状态：" + 3)
                if (!isExitCheckDraftUploadStatus)
                    EventBus.getDefault().post(DraftUploadStatusEvent(3))
            }
            return
        }
        // Local-cache saves go ahead without needing a draft id.
        if (data.type == HandleType.SAVE_LOCAL_CACHE) {
            success.invoke()
            return
        }
        // A message without a draft id first gets one from the server on a child thread, and
        // success then runs on that thread.
        if (TextUtils.isEmpty(data.ex?.draftId)) {
            ThreadUtils.runChildThread {
                DraftRemoteCacheImp().requestDraftId(data, success)
            }

        } else {
            success.invoke()
        }
    }

    /**
     * 预装载默认草稿，最多尝试三次
     */
    fun DraftRemoteCacheImp.requestDraftId(data: DispatchDraftHandleMessage, success: () -> Unit) {
        // The do-while with count <= 2 makes at most three tries: after each failed try count
        // becomes 1, 2 and then 3, and 3 ends the loop.
        var count = 0
        var isSuccess: Boolean
        do {
            // A null result from request counts as a failure, the same as an exception.
            isSuccess = request(data) ?: false
            LogUtils.d(TAG, "requestDraftId isSurccess=$isSuccess $count")
            count++
        } while (!isSuccess && count <= 2)
        LogUtils.d(TAG, "requestDraftId complete=$isSuccess")
        if (!isSuccess) {
            // Posts the enum value itself as a sticky event, and success is not invoked, so the
            // message is never queued.
            EventBus.getDefault().postSticky(HandleType.LOAD_DEFAULT_DRAFT_ERROR)
        } else {
            success.invoke()
        }
    }

    private fun DraftRemoteCacheImp.request(data: DispatchDraftHandleMessage): Boolean? {
        var result: Boolean? = null
        try {
            var copyType: Int? = null
            var originProjectId: String? = null
            // Copy parameters are passed only when both are present; otherwise both stay null.
            if (data.ex?.originProjectId != null && data.ex?.copyType != null) {
                copyType = data.ex?.copyType!!
                originProjectId = data.ex?.originProjectId
            }
            val defaultSDataJson = SDraftData().getDefaultSDataJson()
            // Saves a default draft built from SDraftData's default JSON; fromScene falls back to
            // 2 when absent.
            val item: ListUserDraftBoxItem? = remoteSaveV2(
                null,
                "",
                "",
                defaultSDataJson,
                copyType,
                originProjectId,
                data.ex?.fromScene ?: 2
            ).checkResponseAvailable("save")
            if (item != null) {
                LogUtils.d(TAG, "loaderDefaultDraftId$item")
                // Writes the new id and title into the message's ex so that the success callback
                // finds or creates the task under this id.
                data.ex?.draftId = item.draftboxId
                data.ex?.title = item.title
                val defaultDraft = ExDraftData(HandleType.LOAD_DEFAULT_DRAFT)
                defaultDraft.draftId = item.draftboxId
                defaultDraft.title = item.title
                // Also announces the new draft as a sticky ExDraftData of type LOAD_DEFAULT_DRAFT.
                EventBus.getDefault().postSticky(defaultDraft)
                result = true
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "remoteSaveV2:" + e.message)
            // An exception yields false, while an unavailable response leaves the result null.
            result = false
        }
        return result
    }

    override fun onDestroy() {
        LogUtils.d(TAG, "unregister eventbus 占用空间:" + mCacheMapQueue.size())
        // Archives the queues before unregistering from EventBus.
        inCache()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 队列存档
     */
    private fun inCache() {
        // Each task is moved to LinkedLruCacheManager under its draft id and removed from
        // ThreadUtils, so its pending messages survive this instance for outCache to restore.
        if (mCacheMapQueue.snapshot().keys.size == 0) return
        val keys = mCacheMapQueue.snapshot().keys.iterator()
        while (keys.hasNext()) {
            val key = keys.next()
            val dispatchHandleTask = mCacheMapQueue[key]
            LogUtils.d(
                TAG,
                "inCache key:$key V:${dispatchHandleTask.getQueueSize()}"
            )
            LinkedLruCacheManager.put(key, dispatchHandleTask)
            ThreadUtils.removeTask(key, dispatchHandleTask)
            keys.remove()
        }

    }

    /**
     * 队列加载
     */
    private fun outCache() {
        if (LinkedLruCacheManager.getQueue().snapshot().keys.size == 0) return
        LinkedLruCacheManager.getQueue().snapshot().keys.iterator().let { iterator ->
            while (iterator.hasNext()) {
                val key: String = iterator.next()
                // Keys that the manager no longer returns a task for are skipped.
                val dispatchHandleTask = LinkedLruCacheManager.get(key) ?: continue
                LogUtils.d(
                    TAG,
                    "outCache key:$key V:${dispatchHandleTask.getQueueSize()}"
                )
                // Reverses inCache: the task is registered with ThreadUtils again and put back
                // into mCacheMapQueue.
                ThreadUtils.addTask(key, dispatchHandleTask)
                mCacheMapQueue.put(key, dispatchHandleTask)
                iterator.remove()
            }
        }
    }

    /**
     * checkDraft handles CHECK_DRAFT_UPLOAD_STATUS, CANCEL_CHECK_DRAFT_UPLOAD_STATUS and
     * SAVE_LOCAL_CACHE specially. LOAD_DEFAULT_DRAFT tags the posted ExDraftData, and
     * LOAD_DEFAULT_DRAFT_ERROR is posted itself when draft creation fails.
     */
    enum class HandleType {
        //UPLOAD
        UPLOAD,
        DOWNLOAD,
        CANCEL_DOWNLOAD,
        //SAVE
        SAVE_LOCAL_CACHE,
        LOAD_DEFAULT_DRAFT,
        LOAD_DEFAULT_DRAFT_ERROR,
        LOAD_DEFAULT_BGM,
        UPDATE_BGM,
        //保存剪辑信息
        UPDATE_GLOBAL_INFO,
        CHECK_DRAFT_UPLOAD_STATUS,
        CANCEL_CHECK_DRAFT_UPLOAD_STATUS
    }

    enum class UploadType {
        START,
        STOP,
        //未知异常
        ERROR,

        //未联网本地保存成功
        NOT_NET_SAVE_SUCCESS,

        //未联网本地保存失败
        NOT_NET_SAVE_ERROR
    }
}
