/*
 * Collects draft edits that arrive as ExDraftData events on EventBus and merges them into one
 * shared ExDraftData. Each dispatchable event becomes a DispatchDraftHandleMessage that is passed
 * to the registered observers. onEvent decides, per event type, whether to only store a value,
 * wait for a draft id, or build a message. getDraftData builds the message, switching to
 * SAVE_LOCAL_CACHE when there is no network, and fills in parts or background music from the
 * IDraftData listener. Repeated uploads made before LOAD_DEFAULT_DRAFT supplies a draft id wait on
 * a handler that retries every 1.5 seconds, and unregisterAdapterDataObserver undoes the
 * registrations made during construction.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import android.os.Handler
import android.os.Message
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.draft.CardPointDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DraftChangeObserverImp
import com.cytelix.piaoquanvideoplus.videocreate.draft.parseList
import com.cytelix.piaoquanvideoplus.videocreate.draft.toJson
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService.HandleType
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService.HandleType.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList
import java.util.Vector

class DraftControl<Draft : DispatchDraftHandleMessage>(lisr: IDraftData) : IObservable<Draft> {
    private var TAG: String = javaClass.simpleName
    /**
     * Created lazily by initVector and stays null until the observer vector is first requested.
     */
    private var mObservers: Vector<IObserver<Draft>?>? = null
    private var mExDraftData = ExDraftData()
    /**
     * Empty until a LOAD_DEFAULT_DRAFT event supplies an id; while it is empty, repeated uploads
     * wait and global-info updates are only stored.
     */
    private var mCurDraftId: String = ""
    private val mHandle: Handler
    /**
     * Set when the first UPLOAD without a draft id is dispatched, so later ones wait on the
     * handler instead; LOAD_DEFAULT_DRAFT_ERROR clears it.
     */
    private var isRequestDraftID: Boolean
    private var listener: IDraftData? = null

    private fun setDataListener(lisr: IDraftData) {
        this.listener = lisr
    }

    init {
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be created on a thread that has one. Message 0 is a retry: while no draft id exists it
        // reschedules itself after 1500 ms, and otherwise uploadDraftInfo posts an UPLOAD event
        // that re-enters onEvent.
        mHandle = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (mCurDraftId.isEmpty()) {
                    LogUtils.d(TAG, "延迟处理更新消息")
                    sendEmptyMessageDelayed(0,1500)
                } else {
                    LogUtils.d(TAG, "处理草稿更新消息")
                    uploadDraftInfo()
                }
            }
        }
        setDataListener(lisr)
        DraftHandleService.startService(App.get())
        @Suppress("UNCHECKED_CAST")
        addObserver(DraftChangeObserverImp() as IObserver<Draft>)
        // From here on, posted ExDraftData events reach onEvent until
        // unregisterAdapterDataObserver unregisters this object.
        EventBus.getDefault().register(this)
        isRequestDraftID = false
    }

    /**
     * While offline, any requested type becomes SAVE_LOCAL_CACHE; for example, an UPLOAD with no
     * connection is saved locally instead. The message carries mExDraftData and then takes its
     * scene and copy fields, plus either parts or background music, from the listener's current
     * draft.
     */
    private fun getDraftData(handleType: HandleType = HandleType.UPLOAD) = (if (!NetworkUtil.isConnected(App.get()))
        HandleType.SAVE_LOCAL_CACHE
    else
        handleType).let { type ->
        DispatchDraftHandleMessage(
            type,
            ex = mExDraftData
        )
    }.also { message ->
        LogUtils.d(TAG, "start handle draft data \n:$listener")
        val createParts = mutableListOf<CreatePart>()
        listener?.let {
            // If the listener returns no draft, the message carries only the accumulated ex data.
            it.getDraftData() ?:return@let
            val exData = it.getDraftData()!!.data
            if (exData is ExData) {
                it.getDraftData()!!.data?.apply {
                    message.ex?.fromScene = fromScene
                    message.ex?.copyType = copyType
                    message.ex?.originProjectId = originProjectId
                    when(it.getDraftData()!!.type){
                        // For type 2, only CreatePart entries with itemType 1 are kept; for
                        // example, item types 1, 2, 1 yield two parts. If the cast throws, the
                        // stack trace is printed and no parts are added.
                        2-> try {
                            (data as ArrayList<MultiItemEntity>).forEach { multiItemEntity ->
                                if (multiItemEntity is CreatePart) {
                                    multiItemEntity.also { createPart ->
                                        if (createPart.itemType == 1)
                                            createParts.add(multiItemEntity)
                                    }
                                }
                            }
                            message.createParts.addAll(
                                createParts.covert()
                            )
                        }catch (e:Throwable){
                            e.printStackTrace()
                        }
                        // For type 5, background music comes from the card point draft, and
                        // originType and selectVoiceType default to 1 when null; any failure
                        // leaves bgmInfo unchanged.
                        5->try {
                            val cardData = it.getDraftData()!!.data!!.data as CardPointDraftInfo
                            val bgmInfo = cardData.bgmInfo
                            message.ex?.bgmInfo = bgmInfo.run {
                                BgMusicBean(
                                    mediaId = musicId,
                                    originType = originType ?: 1,
                                    selectVoiceType = selectVoiceType?: 1,
                                    rhythmMusicSpeed = rhythmMusicSpeed
                                )
                            }
                        }catch (e:Throwable){
                            // 卡点草稿背景音乐解析失败时忽略
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the list through toJson and parseList and returns the parsed result; if either
     * throws, it logs the message and returns the original list.
     */
    private fun MutableList<CreatePart>.covert(): List<CreatePart> {
        return try {
            parseList(toJson(this), CreatePart::class.java)
        } catch (e: Exception) {
            e.message?.let { it1 -> LogUtils.e(TAG, it1) }
            this
        }
    }

    /**
     * Types that are only stored return early. UPDATE_BGM and UPDATE_GLOBAL_INFO are rewritten to
     * UPLOAD and fall through to dispatch, except that global info is held back while no draft id
     * exists.
     */
    @Subscribe
    fun onEvent(exDraftData: ExDraftData) {
        // The id is captured on entry and written back before dispatch, so the message carries the
        // current draft id rather than anything from the event.
        val draftId = mCurDraftId
        mExDraftData.type = exDraftData.type
        when (mExDraftData.type) {
            HandleType.UPDATE_BGM -> {
                mExDraftData.bgmInfo = exDraftData.bgmInfo
                mExDraftData.type = HandleType.UPLOAD
            }
            HandleType.UPDATE_GLOBAL_INFO -> {
                mExDraftData.createGlobalInfo = exDraftData.createGlobalInfo
                mExDraftData.type = HandleType.UPLOAD
                if(mCurDraftId.isEmpty()) return
            }

            LOAD_DEFAULT_BGM -> {
                mExDraftData.bgmInfo = exDraftData.bgmInfo
                return
            }
            UPLOAD -> {
                // Without a draft id, the first UPLOAD is dispatched and sets the flag, while
                // later ones schedule a retry message and return.
                if (mCurDraftId.isEmpty()) {
                    if (isRequestDraftID) {
                        mHandle.sendEmptyMessageDelayed(0, 1500)
                        return
                    }
                }
                isRequestDraftID = true
            }
            LOAD_DEFAULT_DRAFT -> {
                // Only a non-null id replaces the current one; the title and version code are
                // copied in every case.
                exDraftData.draftId?.run {
                    mCurDraftId = this
                    mExDraftData.draftId = mCurDraftId
                }
                mExDraftData.title = exDraftData.title
                mExDraftData.versionCode = exDraftData.versionCode
                LogUtils.d(TAG, "defaultDraftBean:$mExDraftData")
                return
            }
            LOAD_DEFAULT_DRAFT_ERROR -> {
                // Drops any pending retries and clears the flag so that the next UPLOAD is
                // dispatched again.
                mHandle.removeMessages(0)
                isRequestDraftID = false
                return
            }
            else -> {

            }
        }
        mExDraftData.draftId = draftId
        val draftData = getDraftData(mExDraftData.type!!)
        // This cast is unchecked and holds only when Draft is DispatchDraftHandleMessage itself.
        notifyObservers(draftData as Draft)
    }

    override fun getObserverVector(): Vector<IObserver<Draft>?> = initVector()

    private fun initVector(): Vector<IObserver<Draft>?> {
        if (mObservers == null) {
            mObservers = Vector()
        }
        return mObservers!!
    }

    /**
     * Without this teardown, the instance keeps receiving EventBus events and handler retries.
     */
    fun unregisterAdapterDataObserver() {
        LogUtils.d(TAG, "unregisterAdapterDataObserver")
        deleteObservers()
        EventBus.getDefault().unregister(this)
        mHandle.removeMessages(0)
    }

    /**
     * Queried each time a message is built; it may return null.
     */
    interface IDraftData {
        fun getDraftData(): DraftData?
    }
}
//发送草稿数据
fun sendExDraftData(exDraftData: ExDraftData) {
    EventBus.getDefault().post(exDraftData)
}

/**
 * Requests an upload through the same event path as onEvent's UPLOAD case.
 */
fun uploadDraftInfo() {
    sendExDraftData(
        ExDraftData(
            HandleType.UPLOAD
        )
    )
}

fun sendDraftToService(dispatchDraftHandleMessage: DispatchDraftHandleMessage) {
    // Because the post is sticky, EventBus keeps the latest message and also delivers it to
    // subscribers that register later.
    EventBus.getDefault().postSticky(dispatchDraftHandleMessage)
}
