/*
 * Shows every CreatePart in turn on one MediaPreViewPlayer inside a bottom popup, with a
 * horizontal strip of parts whose highlight follows playback. show() sets the shadow colour and
 * opens the window through XPopup. onCreate wires the player and the list. onShow posts a
 * full-sequence start unless isStop is set. The player reports each part through onPartStartPlay,
 * which moves the highlight, and tapping a part restarts the player at that part. The close, edit
 * and next buttons dismiss the window and forward to PreViewAllListener, and doAfterDismiss stops
 * and releases the player.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.adapter.PreviewAllPartAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.view.popwindow.BaseBottomPopupView
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

/**
 * 轮播整体预览
 */
class PreViewAllWindow(private val ctx: Context, private val createParts: List<CreatePart>,
                       private val createGlobalInfo: CreateGlobalInfo,
                       private val bgMusicBean: BgMusicBean? = null) : BaseBottomPopupView(ctx),
    MediaPreViewPlayer.MediaPreViewAllPlayerListener, View.OnClickListener, MediaPreViewPlayer.MediaPreViewPlayerListener {

    /**
     * Set by onPause and cleared in onCreate; the posted start in onShow reads it, so playback is
     * not started after the window has been paused.
     */
    @Volatile
    var isStop = false
    /**
     * Assigned only in onCreate, so onClick and onPartStartPlay must not run before it.
     */
    private lateinit var mPartAdapter: PreviewAllPartAdapter

    private var mPreViewAllListener: PreViewAllListener? = null
    /**
     * Only resumes the player; isStop keeps whatever value onPause left.
     */
    fun onRestart() {
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).onRestart()
    }

    fun onPause() {
        // The flag is set before pausing so that a start still queued by onShow is skipped.
        isStop = true
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).onPause()
    }

    override fun onCreate() {
        super.onCreate()
        isStop = false
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).setZOrderOnTop(true)
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).setMediaPreViewPlayerListener(this)
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).setMediaPreViewAllPlayerListener(this)
        // Both limits use the screen width, so the player fits inside a square one screen width
        // wide.
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).maxHeight = App.get().screenWidth
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).maxWidth = App.get().screenWidth
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).setWidthHeightRatio(createGlobalInfo)
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).setPlayerSizeBorderLineVisibility(View.VISIBLE)
        // The ratio is applied again after the view has been laid out and has its real size.
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).post {
            findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).setWidthHeightRatio(createGlobalInfo)
        }
        mPartAdapter = PreviewAllPartAdapter(R.layout.layout_item_preview_all_part, createParts.toMutableList())
        // Acts only when a different part is tapped; tapping the highlighted one does nothing.
        // Example: with part 0 selected, tapping 2 sets selectedPosition to 2, redraws the list
        // and starts the player at part 2.
        mPartAdapter!!.setOnItemClickListener { _, _, position ->
            if (mPartAdapter!!.selectedPosition != position) {
                mPartAdapter!!.selectedPosition = position
                mPartAdapter!!.notifyDataSetChanged()
                val part: CreatePart = mPartAdapter!!.data[position]
                findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).start(part)
            }
        }
        findViewById<RecyclerView>(R.id.media_all_preview_part_list).layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.media_all_preview_part_list).adapter = mPartAdapter

        findViewById<RCRelativeLayout>(R.id.media_all_preview_edit).setOnClickListener(this)
        findViewById<TextView>(R.id.media_all_preview_close).setOnClickListener(this)
        findViewById<TextView>(R.id.media_all_preview_next).setOnClickListener(this)
        // The content area shares this listener but falls into the empty else branch, so taps on
        // it are consumed without closing, while taps on the root container below close the
        // window.
        findViewById<LinearLayout>(R.id.preview_all_window_content).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.preview_all_window_root_container).setOnClickListener(this)
    }

    fun setPreViewAllListener(preViewAllListener: PreViewAllListener) {
        mPreViewAllListener = preViewAllListener
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.preview_all_window_root_container, R.id.media_all_preview_close -> {
                dismiss()
                mPreViewAllListener?.close()
            }
            R.id.media_all_preview_edit -> {
                // Uses selectedPosition as an index into the adapter data, so it must point at an
                // existing part.
                mPreViewAllListener?.editPart(mPartAdapter.data[mPartAdapter.selectedPosition])
                dismiss()
            }
            R.id.media_all_preview_next -> {
                dismiss()
                // Pausing after dismiss sets isStop and halts the player before the listener moves
                // on.
                onPause()
                bizTypeAndObjectTypeReport("shanyinApp-videoCompose_overview", BizTypeAndObjectType("shanyinApp_videoCompose_videoCompositeButton", "buttonClick"))
                mPreViewAllListener?.goNext()
            }
            else -> {
            }
        }
    }

    override fun onPlayButText2VoiceFail(createPart: CreatePart, playForFirstFrame: Boolean) {

    }

    /**
     * Restarts the whole sequence from the constructor's part list, not from the adapter's copy.
     */
    override fun onPlayIconClicked() {
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).startAll(createParts, false, bgMusicBean)
    }

    override fun onPartStartPlay(createPart: CreatePart) {
        // Posted so the list changes run through the player's message queue. indexOf compares with
        // equals and gives -1 for a part not in the list, which is ignored, as is the part that is
        // already selected.
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).post {
            val index = mPartAdapter!!.data.indexOf(createPart)
            if (index >= 0 && (index != mPartAdapter!!.selectedPosition)) {
                mPartAdapter!!.selectedPosition = index
                mPartAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Runs once the dismiss has finished, so the player is stopped and released only after the
     * window has gone, and the listener is told it closed.
     */
    override fun doAfterDismiss() {
        super.doAfterDismiss()
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).stop()
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).release()
        mPreViewAllListener?.close()
    }

    override fun dismiss() {
        super.dismiss()
        // Hides the player at once, before the dismiss animation ends, and puts back the shadow
        // colour that show() replaced.
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).visibility = View.INVISIBLE
        XPopup.setShadowBgColor(Color.parseColor("#9F000000"))
    }

    override fun onShow() {
        super.onShow()
        Log.e("onShow", "onShow $this")
        // Deferred until the player has been laid out. onPause may run before then, which is why
        // isStop is checked inside.
        findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).post {
            LogUtils.d("播放背景音乐---", "start ${findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).isStop()} isStop:${isStop}")
            // 此时有可能页面退下去了， 则不在启动播放
            if (!isStop) {
                findViewById<MediaPreViewPlayer>(R.id.media_all_preview_player).startAll(createParts, false, bgMusicBean)
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_create_preview_all_window

    interface PreViewAllListener {
        /**
         * The empty default means implementers only have to provide goNext and editPart.
         */
        fun close() {}
        fun goNext()
        fun editPart(createPart: CreatePart)
    }

    companion object {
        /**
         * Set on each window in show() and matched in findCurrentPreviewAllWindow.
         */
        private var tag = "PreViewAllWindow"
        fun show(context: Context, createParts: List<CreatePart>,
            createGlobalInfo: CreateGlobalInfo,
                 bgMusicBean: BgMusicBean? = null): PreViewAllWindow {
            // Shadow colour is global to XPopup and is set before the popup is built; dismiss()
            // later changes it back.
            XPopup.setShadowBgColor(Color.parseColor("#E6000000"))
            val preViewAllWindow =
                PreViewAllWindow(context, createParts, createGlobalInfo, bgMusicBean)
            preViewAllWindow.setTag(tag)
            val builder = XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                .hasShadowBg(true).dismissOnTouchOutside(true)
            builder.asCustom(preViewAllWindow).show()
            return preViewAllWindow
        }

        fun findCurrentPreviewAllWindow(activity: Activity): PreViewAllWindow? {
            // Checks only the direct children of the decor view and returns the first popup
            // carrying this tag. It returns null if there is none, or if that child is not a
            // PreViewAllWindow.
            return if (activity.window.decorView is ViewGroup) {
                val decorView = activity.window.decorView as ViewGroup
                val childCount = decorView.childCount
                for (i in 0 until childCount) {
                    val child = decorView.getChildAt(i)
                    if (child is BasePopupView && child.getTag() == tag) {
                        return child as? PreViewAllWindow
                    }
                }
                null
            } else {
                null
            }
        }
    }
}
