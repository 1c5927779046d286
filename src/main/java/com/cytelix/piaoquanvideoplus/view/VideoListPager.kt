/*
 * Shows one horizontally paged list of videos from a VideoPageEntity, using a RecyclerView with
 * PagerLayoutManager and VideoListAdapter. Touch interception watches for a rightward drag while
 * the list is at its first item, then either leaves the hosting activity or briefly shows a slide
 * hint. Play, resume and scroll-next requests are not run directly but queued as messages on
 * mPlayHandler, and play and resume first drop whatever is still queued. EventBus events for
 * shares, comments, edits and the scroll guide change matching items in the adapter data and
 * refresh them with partial payloads. setPageData must run before most members, because
 * mPageEntity is lateinit and is read by the touch handling, the adapter callbacks and the play
 * requests.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.PlayPayload
import com.cytelix.piaoquanvideoplus.adapter.VideoListAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.ScrollGuideHideEvent
import com.cytelix.piaoquanvideoplus.common.VideoCommentCountEvent
import com.cytelix.piaoquanvideoplus.common.VideoEditSuccessEvent
import com.cytelix.piaoquanvideoplus.common.VideoPlayedEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendLoadEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendStartCountEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendTapedEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareMomentsEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareWechatEvent
import com.cytelix.piaoquanvideoplus.player.CommonPlayer
import com.cytelix.piaoquanvideoplus.util.disableRecyclerViewChangeAnimations
import com.cytelix.piaoquanvideoplus.view.recycler.PagerLayoutManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlin.math.abs

class VideoListPager : FrameLayout {
    /**
     * Message codes put in the what field of messages sent to mPlayHandler.
     */
    internal val MSG_WHAT_PLAY = 0x1
    internal val MSG_WHAT_RESUME = 0x2
    internal val MSG_WHAT_SCROLL_NEXT = 0x3
    internal lateinit var mRecyclerView: RecyclerView

    internal lateinit var mVideoListAdapter: VideoListAdapter

    internal lateinit var mPageEntity: VideoPageEntity

    private var mRxManager = RxManager()

    /**
     * Set in initView from ViewConfiguration and used as the drag threshold unless the page
     * finishes on a left-edge drag.
     */
    private var mTouchSlop = 0

    private var mScrollPointerId = 0

    /**
     * Rounded start point of the tracked pointer: adding 0.5 before truncating turns 12.6 into 13.
     */
    private var mInitialTouchX = 0

    private var mInitialTouchY = 0

    /**
     * Owns only the delayed auto-hide of the slide hint, so clearing its queue cancels a pending
     * hide.
     */
    private val dismissHintHandler: Handler = Handler()

    internal var mHorizonSelectedListener: HorizonSelectedListener? = null

    /**
     * Stored by scroll2NextVideo for the handler to read; starts at -1.
     */
    internal var mScroll2PlayAutoType = -1L

    internal var mHandlerRetryCount = 1

    private val mPlayHandler: PlayHandler<VideoListPager> = PlayHandler(this)

    fun setHorizonSelectedListener(horizonSelectedListener: HorizonSelectedListener?) {
        mHorizonSelectedListener = horizonSelectedListener
    }

    /**
     * initView already registers, and EventBus rejects a second registration of the same
     * subscriber, so the check avoids that when the view is attached again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistered before super so no events reach this view after it leaves the window.
     */
    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
            attrs, defStyleAttr) {
        initView()
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val actionMasked = e.actionMasked
        val pointerIndex = e.actionIndex

        // False means the list cannot move toward its start, so the first item is showing.
        val canScrollLeft = mRecyclerView.canScrollHorizontally(-1)
        Debuger.printfError("Scroll2EdgeListener",
                "canScrollLeft = $canScrollLeft , state = ${mRecyclerView.scrollState}")

        when (actionMasked) {
            // A new gesture resets the origin used for dx and dy on later moves.
            MotionEvent.ACTION_DOWN -> {
                mScrollPointerId = e.getPointerId(0)
                mInitialTouchX = (e.x + 0.5f).toInt()
                mInitialTouchY = (e.y + 0.5f).toInt()
            }

            // An extra finger takes over as the tracked pointer and sets a new origin.
            MotionEvent.ACTION_POINTER_DOWN -> {
                mScrollPointerId = e.getPointerId(pointerIndex)
                mInitialTouchX = (e.getX(pointerIndex) + 0.5f).toInt()
                mInitialTouchY = (e.getY(pointerIndex) + 0.5f).toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                e.findPointerIndex(mScrollPointerId)
                val x = (e.x + 0.5f).toInt()
                val y = (e.y + 0.5f).toInt()
                val dx = x - mInitialTouchX
                val dy = y - mInitialTouchY
                // The threshold is 100 px in finish mode, otherwise the system slop. For example,
                // with dx = 80, dy = 20 and a slop of 24, the hint is shown in normal mode, but
                // finish mode does nothing because 80 is not above 100.
                val finishSlop = if (mPageEntity.leftScrollToFinish) 100 else mTouchSlop

                // Horizontal drag to the right while already at the first item
                if (!canScrollLeft
                        && (x - mInitialTouchX) > 0
                        && abs(dx) > finishSlop
                        && abs(dx) > abs(dy)) {
                    if (mPageEntity.leftScrollToFinish) {
                        var activity = CommonUtil.scanForActivity(context)
                        Log.e("nieqi", "leftScrollToFinish activity = " + activity?.javaClass?.simpleName)
                        // If no activity is found from the context, nothing happens.
                        activity?.onBackPressed()

                    } else {
                        // Runs on every qualifying move event; showSlideLayout returns early while
                        // the hint is already visible.
                        showSlideLayout()

                    }
                }
            }
        }

        return super.onTouchEvent(e)
    }

    private fun initView() {
        val vc = ViewConfiguration.get(context)
        mTouchSlop = vc.scaledTouchSlop

        // Registered at construction, so events arrive even before the view is attached.
        EventBus.getDefault().register(this)

        LayoutInflater.from(context)
                .inflate(
                        R.layout.layout_video_list_pager,
                        this
                )

        mRecyclerView = findViewById(com.bytesflow.musicvideoplus.duoshan.R.id.swipe_target)

        mRecyclerView.disableRecyclerViewChangeAnimations()

        // The adapter starts empty; setPageData supplies the real list.
        val dataSet: MutableList<VideoBean> = ArrayList()
        mVideoListAdapter = VideoListAdapter(dataSet, "shanyinApp-category")

        val manager =
            PagerLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        // Page selection callbacks go to PagerListener, which gets this view.
        manager.setOnViewPagerListener(PagerListener(this))
        // Adapter callbacks are sent on as EventBus events tagged with mPageEntity, so they need
        // setPageData to have run first.
        mVideoListAdapter.setVideoListAdapterListener(object : VideoListAdapter.VideoListAdapterListener {
            override fun onRecommendVideoTaped(videoBean: VideoBean?, position: Int) {
                videoBean?.let {
                    EventBus.getDefault().post(VideoRecommendTapedEvent(mPageEntity, it, position))
                }
            }

            override fun onRecommendVideoLoad(recommendVideos: List<VideoBean>) {
                EventBus.getDefault().post(VideoRecommendLoadEvent(mPageEntity, recommendVideos))
            }

            override fun onCountDownComplete(videoBean: VideoBean, adapterPosition: Int) {
                EventBus.getDefault()
                        .post(VideoRecommendStartCountEvent(mPageEntity, videoBean, adapterPosition))
            }

            override fun onPlayComplete() {

            }
        })

        mRecyclerView.layoutManager = manager
        mRecyclerView.adapter = mVideoListAdapter

        // The hint starts hidden, and this also clears any pending auto-hide.
        hideSlideLayout()
    }

    /**
     * Replaces the adapter data with the entity's list and jumps to its currentPosition without a
     * smooth scroll.
     */
    fun setPageData(videoPageEntity: VideoPageEntity, position: Int) {
        Log.e("scroll2NextVideo", "setPageData ======= $position")
        this.mPageEntity = videoPageEntity
        mVideoListAdapter.setNewInstance(videoPageEntity.listVideos)
        mRecyclerView.scrollToPosition(mPageEntity.currentPosition)
        setDebugInfo()
    }

    fun getCurrentPosition(): Int {
        return mPageEntity.currentPosition
    }

    /**
     * Adds only when addPosition equals the current size, that is, as an append. With 3 items,
     * addPosition 3 inserts at index 3, while addPosition 2 changes nothing.
     */
    fun addRecommendVideo(addPosition: Int, videoBean: VideoBean) {
        if (addPosition == mVideoListAdapter.data.size) {
            mVideoListAdapter.addData(addPosition, videoBean)

        }
        setDebugInfo()

        Log.e("nieqi", "equals = " + (mPageEntity.listVideos == mVideoListAdapter.data))
        Log.e("nieqi", "listVideos = " + mPageEntity.listVideos.size)
        Log.e("nieqi", "adapter data  = " + mVideoListAdapter.data.size)
    }

    /**
     * Replaces the item at position in place.
     */
    fun tapedRecommendVideo(position: Int, tapedVideoBean: VideoBean) {
        mVideoListAdapter.setData(position, tapedVideoBean)
        setDebugInfo()
    }

    /**
     * Drops everything from position onward and then appends the new item. With 5 items and
     * position 2, indices 2 to 4 are removed and the new item becomes index 2, leaving 3 items.
     * The whole list is then redrawn.
     */
    fun tapedNewRecommendVideo(position: Int, tapedVideoBean: VideoBean) {
        mVideoListAdapter.data.subList(position, mVideoListAdapter.data.size).clear()
        mVideoListAdapter.data.add(tapedVideoBean)
        mVideoListAdapter.notifyDataSetChanged()
        setDebugInfo()
    }

    /**
     * Does not scroll here: it records autoType and queues MSG_WHAT_SCROLL_NEXT. Unlike play and
     * resume, it leaves earlier queued messages in place.
     */
    fun scroll2NextVideo(autoType: Long) {
        Log.e("scroll2NextVideo",
                "hasPendingAdapterUpdates = ${mRecyclerView.hasPendingAdapterUpdates()}")
        mScroll2PlayAutoType = autoType
        val obtainMessage = mPlayHandler.obtainMessage()
        obtainMessage.what = MSG_WHAT_SCROLL_NEXT
        mPlayHandler.sendMessage(obtainMessage)

    }

    /**
     * Positions at or beyond the data size give null instead of calling getItem.
     */
    fun getItemByPosition(position: Int): VideoBean? {
        return if (position < mVideoListAdapter.data.size) {
            mVideoListAdapter.getItem(position)
        } else {
            null
        }
    }

    /**
     * Keeps the debug text hidden. Any exception, such as the view being absent from the layout,
     * is swallowed.
     */
    internal fun setDebugInfo() {
        try {
            val debugInfoView = findViewById<TextView>(R.id.debug_info_text)
            debugInfoView.visibility = View.GONE

        } catch (e: Exception) {

        }
    }

    /**
     * Posts VideoPlayedEvent first, then clears the handler queue so only the latest play request
     * runs. autoType and triggerType travel in the message Bundle under those keys.
     */
    fun playCurrentFromPayload(playPayload: PlayPayload) {
        EventBus.getDefault().post(VideoPlayedEvent(mPageEntity))

        mPlayHandler.removeCallbacksAndMessages(null)
        val obtainMessage = mPlayHandler.obtainMessage()
        obtainMessage.what = MSG_WHAT_PLAY
        var bundle = Bundle()
        bundle.putLong("autoType", playPayload.autoType)
        bundle.putString("triggerType", playPayload.triggerType)
        obtainMessage.data = bundle
        mPlayHandler.sendMessage(obtainMessage)
    }

    /**
     * Clears queued play or scroll messages so the resume is the only pending request.
     */
    fun resumeCurrentFromPayload() {
        mPlayHandler.removeCallbacksAndMessages(null)
        val obtainMessage = mPlayHandler.obtainMessage()
        obtainMessage.what = MSG_WHAT_RESUME
        mPlayHandler.sendMessage(obtainMessage)
    }

    /**
     * Finds the holder at currentPosition. It returns null when that item is not laid out or its
     * holder is not a BaseViewHolder.
     */
    fun getCurrentPlayer(): CommonPlayer? {
        val baseViewHolder =
            mRecyclerView.findViewHolderForAdapterPosition(mPageEntity.currentPosition)
        Log.e("xxxx", "play to find view-holder,  ${baseViewHolder} ")
        if (baseViewHolder is BaseViewHolder) {
            val playView = baseViewHolder.getView<CommonPlayer>(R.id.video_player)
            return playView
        }
        return null
    }

    /**
     * Can be called before setPageData thanks to the isInitialized check. It flags the page as
     * recycled, clears queued messages, empties the adapter and resets RxManager.
     */
    fun cancel() {
        if (this::mPageEntity.isInitialized) {
            Debuger.printfError("nieqi",
                    "onViewRecycled , pageIndex = ${mPageEntity.currentPosition} , mainListPosition = ${mPageEntity.mainListPosition}")
            mPageEntity.pageRecycled = true
        }
        mPlayHandler.removeCallbacksAndMessages(null)
        mVideoListAdapter.setNewData(ArrayList<VideoBean>())
        mRxManager.reset()
    }

    @Subscribe
    fun onVideoShareWechatEvent(videoShareWechatEvent: VideoShareWechatEvent) {
        addShareCount(videoShareWechatEvent.videoId, videoShareWechatEvent)
    }

    @Subscribe
    fun onVideoShareMomentsEvent(videoShareMomentsEvent: VideoShareMomentsEvent) {
        addShareCount(videoShareMomentsEvent.videoId, videoShareMomentsEvent)
    }

    @Subscribe
    fun onVideoCommentCountEvent(videoCommentCountEvent: VideoCommentCountEvent) {
        // Every item with the matching id is updated, and only the comment part is redrawn through
        // the payload.
        mVideoListAdapter.data.forEachIndexed { index, videoBean ->
            if (videoBean.id == videoCommentCountEvent.videoId) {
                videoBean.commentCount = videoCommentCountEvent.count
                mVideoListAdapter.notifyItemChanged(index, "PAYLOAD_COMMENT")
            }
        }
    }

    @Subscribe
    fun onVideoEditSuccessEvent(videoEditSuccessEvent: VideoEditSuccessEvent) {
        // Updates title, cover path and description on each matching item. The cover path is
        // skipped when coverImg is null.
        mVideoListAdapter.data.forEachIndexed { index, videoBean ->
            if (videoBean.id == videoEditSuccessEvent.videoId) {
                videoBean.title = videoEditSuccessEvent.title
                videoBean.coverImg?.coverImgPath = videoEditSuccessEvent.coverImagePath
                videoBean.descr = videoEditSuccessEvent.desc
                mVideoListAdapter.notifyItemChanged(index, "PAYLOAD_EDIT")
            }
        }
    }

    @Subscribe
    fun onScrollGuideHideEvent(scrollGuideHideEvent: ScrollGuideHideEvent) {
        hideVerticalScrollGuide()
    }


    /**
     * Notifies every item with the follow payload, whatever its content.
     */
    fun refreshFollowStatus() {
        mVideoListAdapter.data.forEachIndexed { index, videoBean ->
            mVideoListAdapter.notifyItemChanged(index, "payload_follow")
        }
    }

    /**
     * Only items whose flag was set are cleared and redrawn, so a repeated call notifies nothing.
     */
    fun hideVerticalScrollGuide() {
        mVideoListAdapter.data.forEachIndexed { index, videoBean ->
            if (videoBean.showScrollGuideIcon) {
                videoBean.showScrollGuideIcon = false
                mVideoListAdapter.notifyItemChanged(index, "SCROLL_VERTICAL_GUIDE")
            }
        }
    }

    /**
     * The event type decides the counter: a Wechat share increments shareCountFriend and a Moments
     * share increments shareCount. Any other event type changes nothing.
     */
    private fun addShareCount(videoId: Int, event: Any) {
        mVideoListAdapter.data.forEachIndexed { index, videoBean ->
            if (videoBean.id == videoId) {
                if (event is VideoShareWechatEvent) {
                    videoBean.shareCountFriend += 1
                    mVideoListAdapter.notifyItemChanged(index, event.payload)
                } else if (event is VideoShareMomentsEvent) {
                    videoBean.shareCount += 1
                    mVideoListAdapter.notifyItemChanged(index, event.payload)
                }
            }
        }
    }

    internal fun hideSlideLayout() {
        // Cancels the pending auto-hide first, so a delayed runnable from an earlier show cannot
        // act later.
        dismissHintHandler.removeCallbacksAndMessages(null)
        val slideHintLayout = findViewById<RelativeLayout>(R.id.slide_hint_layout)
        slideHintLayout.visibility = View.GONE
    }

    private fun showSlideLayout() {
        // Returns early when the guide is disabled or already visible, so repeated move events
        // within one drag do not restart the 2000 ms timer.
        if (!mPageEntity.showLeftScrollGuide) {
            return
        }
        val slideHintLayout = findViewById<RelativeLayout>(R.id.slide_hint_layout)
        if (slideHintLayout.visibility == View.VISIBLE) {
            return
        }
        dismissHintHandler.removeCallbacksAndMessages(null)
        slideHintLayout.visibility = View.VISIBLE
        // True only when there are more than two videos and the second has played. With 3 videos
        // and item 1 played, the first text appears without the image. With 2 videos, the second
        // text and the image appear regardless.
        val isEmptyVideo = mPageEntity.listVideos.size > 2 && mPageEntity.listVideos[1].hasPlayed
        if (isEmptyVideo) {
            val slideHintText = findViewById<TextView>(R.id.slide_hint_text)
            slideHintText.text = "到头啦"

            val slideHintImage = findViewById<ImageView>(R.id.slide_hint_image)
            slideHintImage.visibility = View.GONE

        } else {
            val slideHintText = findViewById<TextView>(R.id.slide_hint_text)
            slideHintText.text = "左滑看相似内容哦"

            val slideHintImage = findViewById<ImageView>(R.id.slide_hint_image)
            slideHintImage.visibility = View.VISIBLE

        }
        // The hint hides itself 2000 ms after being shown, unless hideSlideLayout cancels this
        // first.
        dismissHintHandler.postDelayed(object : Runnable {
            override fun run() {
                val slideHintLayout = findViewById<RelativeLayout>(R.id.slide_hint_layout)
                slideHintLayout.visibility = View.GONE
            }
        }, 2000)
    }

}
