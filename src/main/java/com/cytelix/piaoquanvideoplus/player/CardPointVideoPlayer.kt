/*
 * A GSY-based video player view that shows a card-point (rhythm) video with its music name,
 * optional title, usage count and share buttons, and turns taps on its overlay into play or pause.
 * Clicks from the overlay, the window view and the recreate button all go to onClick. A tap on the
 * overlay calls clickStartIcon and then updateStartImage, which maps the current state to the
 * start_v2 icon. The recreate path checks the network, runs inside doAfterLogin, reports, and, for
 * rhythm projects only, fetches rhythm music data through requestCardData and passes it to
 * doCardPointVideo. The share listeners and the recreate path read the inherited mVideoBean when
 * the click happens, not when they are set up.
 */
package com.cytelix.piaoquanvideoplus.player

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.doCardPointVideo
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.NotNetToast
import com.cytelix.piaoquanvideoplus.common.shareVideo2Moment
import com.cytelix.piaoquanvideoplus.common.shareVideo2Wechat
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import kotlinx.android.synthetic.main.layout_cardpoint_float_home_fun.view.*
import kotlinx.android.synthetic.main.video_layout_cover.view.surface_container
import kotlinx.android.synthetic.main.video_layout_cover.view.video_float_content

class CardPointVideoPlayer : BasePlayer, View.OnClickListener {

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, fullFullFlag: Boolean?) : super(context, fullFullFlag) {}

    override fun init(context: Context?) {
        super.init(context)

        // The thumbnail is forced visible only for states -1 and 0 and for the error state; in any
        // other state it is left as the superclass set it.
        if (null != mThumbImageViewLayout && (mCurrentState == -1 || mCurrentState == 0 || mCurrentState == GSYVideoView.CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout?.visibility = View.VISIBLE
        }
        // This goes through the override below, and a GONE request is passed on to the superclass
        // unchanged.
        setViewShowState(mBottomContainer, View.GONE)

        cv_recreate.setOnClickListener(this)
        // View.getWindow() (hidden in the SDK, public to Kotlin in the framework jar built against) shadows the synthetic window
        findViewById<View>(R.id.window).setOnClickListener(this)
        video_float_content.setOnClickListener(this)
        // With the surface not clickable, taps on the video area do not trigger a click handler on
        // the surface itself.
        surface_container.isClickable = false
    }


    /**
     * Call this after the layout is inflated, because it writes straight into the synthetic views;
     * calling it again replaces both share listeners.
     */
    fun setMusicInfo(musicName: String, createCount: Int, musicType: String, categoryEmj: String, title: String?) {
        card_music_name.text = musicName
        // An empty or null title leaves the previous text in place, but the next lines hide the
        // title view, so stale text is never shown.
        title.takeUnless { it.isNullOrEmpty() }?.let { ttt ->
            tv_video_title.text = ttt
        }
        LogUtils.d(TAG, "setMusicInfo musicName=$musicName musicType=$musicType title=$title")
        tv_video_title.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_video_type.text = "使用量 ${createCount}"
        // If mVideoBean is still null when the button is tapped, the tap does nothing.
        share_pyq_image.setOnClickListener {
            mVideoBean?.let { videoBean:VideoBean ->
                shareVideo2Moment(videoBean, context, "")
            }
        }
        share_weixin_image.setOnClickListener {
            mVideoBean?.let { videoBean:VideoBean ->
                shareVideo2Wechat(videoBean, context, "")
            }
        }
    }

    /**
     * The superclass sets up the player first, then the fullscreen, title and back controls are
     * hidden again for this compact layout.
     */
    override fun setPlayerView(url: String?, tag: String?, pos: Int, width: Int, height: Int) {
        super.setPlayerView(url, tag, pos, width, height)
        fullscreenButton?.visibility = View.GONE
        titleTextView?.visibility = View.GONE
        backButton?.visibility = View.GONE
    }

    /**
     * Every request to show mBottomContainer is turned into GONE, so the base player can never
     * reveal it; all other views and visibilities pass through.
     */
    override fun setViewShowState(view: View?, visibility: Int) {
        if (view != null && view === mBottomContainer && visibility == View.VISIBLE) {
            // the bottom container is kept hidden
            mBottomContainer.visibility = View.GONE
        } else {
            super.setViewShowState(view, visibility)
        }
    }

    override fun onClick(v: View?) {
        // The superclass handles the click first, so its own handling of start or surface views
        // still runs before the custom branches below.
        super.onClick(v)
        if (v === video_float_content) {
            LogUtils.d(TAG, "---window---")
            // The state checks that follow only log; updateStartImage does the real work of
            // redrawing the icon for whatever state clickStartIcon left.
            clickStartIcon()
            if  (mCurrentState == GSYVideoView.CURRENT_STATE_PLAYING) {
                LogUtils.d(TAG, "---window---CURRENT_STATE_PLAYING")
            } else if (mCurrentState == GSYVideoView.CURRENT_STATE_PAUSE) {
                LogUtils.d(TAG, "---window---CURRENT_STATE_PAUSE")
            }
            updateStartImage()

        }else if (v == cv_recreate) {
            //跳转到拍视频页面
            if (!NetworkUtil.isConnected(context)) {
                NotNetToast()
                return
            }
            doAfterLogin(context) {
                // The report is sent only when the bean and its id are non-null, and it is sent
                // before the rhythm check, so non-rhythm videos are reported too.
                mVideoBean?.id?.let { logReport(3, it) }

                //判断是否卡点视频
                var isForCardPointVideo = mVideoBean!=null && mVideoBean!!.produceProjectDataV2!=null &&
                mVideoBean!!.produceProjectDataV2!!.rhythmMusicFlag==1
                // Only rhythmMusicFlag == 1 starts the request; otherwise the click ends after the
                // report. A missing projectId becomes "", which requestCardData rejects with a
                // toast.
                if(isForCardPointVideo){

                    requestCardData(
                        mVideoBean!!.produceProjectDataV2?.projectId?:"",
                        mVideoBean!!.produceProjectDataV2?.rhythmMode
                    )
                }

            }
        }
    }

    /**
     * The first branch only logs. For preparing or playing the icon is cleared with resource 0,
     * error shows retry, and pause shows the pause image; any other state keeps the previous icon.
     */
    override fun updateStartImage() {
        if (startButton.visibility == View.GONE) {
            LogUtils.d(TAG, "startButton--> GONE${startButton.visibility} mCurrentState=$mCurrentState")
        } else {
            LogUtils.d(TAG, "startButton--> VIS${startButton.visibility} mCurrentState=$mCurrentState")
        }

        if (mCurrentState == GSYVideoView.CURRENT_STATE_PREPAREING) {
            start_v2.setImageResource(0)

        } else if (mCurrentState == GSYVideoView.CURRENT_STATE_PLAYING) {
            start_v2.setImageResource(0)

        } else if (mCurrentState == GSYVideoView.CURRENT_STATE_ERROR) {
            start_v2.setImageResource(R.mipmap.video_error_retry)
        } else if (mCurrentState == GSYVideoView.CURRENT_STATE_PAUSE) {
            start_v2.setImageResource(R.mipmap.video_pause)

        }
    }

     /**
      * Sets the pause icon and shows the thumbnail whatever the current state is, without changing
      * playback.
      */
     fun showPauseIcon() {
        start_v2.setImageResource(R.mipmap.video_pause)
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
    }

    override fun resolveUIState(state: Int) {
        super.resolveUIState(state)
        LogUtils.d(TAG, "resolveUIState-->$state")
        // The icon is refreshed on every state change, so it follows transitions that this view
        // did not start.
        updateStartImage()

        // When buffering starts with no connection, startPlayLogic is called again.
        if (state == GSYVideoView.CURRENT_STATE_PLAYING_BUFFERING_START) {
            if (!NetworkUtil.isConnected(context)) {
                LogUtils.d(TAG, "resolveUIState-->$state  no internet")
                startPlayLogic()
            }
        }

    }




    override fun clickStartIcon() {
        super.clickStartIcon()
        LogUtils.d(TAG, "clickStartIcon-->${startButton.visibility} mCurrentState=$mCurrentState")
    }

    override fun startPrepare() {
        super.startPrepare()
    }

    /**
     * Searches depth-first and logs every view. The results of the recursive calls are not kept,
     * so the value returned is root itself when root is a CardPointVideoPlayer and null otherwise.
     */
    private fun findPlayerView(root: View): CardPointVideoPlayer? {
        if (root is ViewGroup) {
            val viewGroup: ViewGroup = root
            val count = viewGroup.childCount
            for (i in 0 until count) {
                val child = viewGroup.getChildAt(i)
                findPlayerView(child)
            }
        }
        val tag = "printAllViews"
        Log.e(tag, "view = $root ")
        if (root is CardPointVideoPlayer) {
            val location = IntArray(2)
            root.getLocationInWindow(location)
            Log.e(
                tag, "view = " + root.isShown + " , x = " + location[0] + " , y = " +
                        location[1] + " ， isPlaying = " + root.isInPlayingState()
            )
            // A view whose left edge sits at window x = 0 counts as a match; for example, a player
            // at x = 720 is skipped.
            if (location[0] == 0) {
                return root
            }
        }
        return null
    }

    /**
     * The network and projectId checks each show a toast and stop before any request is made. The
     * subscription is kept in mRxManager.
     */
    private fun requestCardData(projectId: String, rhythmMode: Int?) {
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.showXMToast("请检查网络连接!")
            return
        }
        if (TextUtils.isEmpty(projectId)) {
            ToastUtil.showXMToast("没有查询到音乐")
            return
        }
        mRxManager.add(
            CreateService.getInstance().getProjectRhythmMusicInfo(
                projectId
            ).subscribe(object : BaseResponseSubscriber<RtythmMusicData>() {
                override fun responseOnNext(rtythmMusicData: RtythmMusicData) {
                    // The projectId and rhythmMode given by the caller are written onto the
                    // response before it is passed on.
                    rtythmMusicData.projectId = projectId
                    val activity = CommonUtil.scanForActivity(context)
                    // If the context does not resolve to a FragmentActivity, the response is
                    // dropped and nothing happens.
                    if(activity is FragmentActivity){
                        rtythmMusicData.rhythmMode = rhythmMode



                        activity?.let {
                            doCardPointVideo(
                                it,
                                previewData = rtythmMusicData
                            )
                        }

                    }


                }

                override fun responseOnError(message: String) {
                    // The superclass error handling runs first, then a generic failure toast is
                    // shown.
                    super.responseOnError(message)
                    ToastUtil.showXMToast("获取同款音乐失败")
                }
            })
        )
    }

    override fun getContentLayoutId(): Int {
        // This layout supplies the views reached through the synthetic properties imported from
        // layout_cardpoint_float_home_fun.
        return R.layout.layout_cardpoint_float_home_fun
    }

    override fun getContentView(): View? {
        return null
    }

    /**
     * Assigned during this class's own construction, after the superclass constructor has run; it
     * is only used from requestCardData, which is reached from a click.
     */
    val mRxManager = RxManager()

}
