/*
 * An overlay shown after a video is published, offering share buttons for WeChat chat and Moments.
 * Construction inflates the layout, wires the buttons and starts a fade-in. setData then supplies
 * the video, a removal callback and the cover path, and reports a view event. A share tap picks
 * the community or regular share path from AppConstants.isCommunity, removes the overlay through
 * upBind and reports a click with the video id.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.PushSucceedData
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.communityVideoShare
import com.cytelix.piaoquanvideoplus.common.SHARE_TYPE_MOMENT
import com.cytelix.piaoquanvideoplus.common.SHARE_TYPE_WECHAT
import com.cytelix.piaoquanvideoplus.common.shareVideo2Moment
import com.cytelix.piaoquanvideoplus.common.shareVideo2Wechat
import com.cytelix.piaoquanvideoplus.videocreate.draft.ReportPubishVideoExtParams

class MineVideoPushSuccessTipsView : RelativeLayout {
    private var mVideoBean: VideoBean? = null;
    /**
     * The log tag is taken from the runtime class name.
     */
    private var TAG = javaClass.simpleName
    /**
     * upBind invokes this only after the view has actually been removed from a ViewGroup parent.
     */
    var mUnBindListener: (() -> Unit)? = null
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The shorter constructors chain here, so every construction path inflates the layout and
     * starts the fade-in.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
        doAnimation(this)
    }


    fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_push_video_success_tips, this).run {

            findViewById<ImageView>(com.bytesflow.musicvideoplus.duoshan.R.id.cancel).setOnClickListener {
                upBind()
            }
            findViewById<View>(R.id.ll_wechat).setOnClickListener {
                // Share taps before setData find mVideoBean null and do nothing; only cancel still
                // works.
                mVideoBean?.let {
                    if (AppConstants.isCommunity) {
                        communityVideoShare(context, it, SHARE_TYPE_WECHAT)
                    } else {
                        shareVideo2Wechat(it, context, "payload_wechat_share", it.belongPageSource)
                    }
                    // it still holds the bean, so the report sent after removal uses the right id.
                    upBind()
                    pushLog("buttonClick", "shanyinApp-mine","shanyinApp_clickWechat_guideUsersToShare_pubishVideo",it.id)

                }

            }

            findViewById<View>(R.id.ll_wechat_friend).setOnClickListener {
                mVideoBean?.let {
                    if (AppConstants.isCommunity) {
                        communityVideoShare(context, it, SHARE_TYPE_MOMENT)
                    } else {
                        shareVideo2Moment(it, context, "payload_moment_share", it.belongPageSource)
                    }
                    upBind()
                    pushLog("buttonClick", "shanyinApp-mine","shanyinApp_clickWechatMoments_guideUsersToShare_pubishVideo",it.id)

                }

            }

        }
    }


    /**
     * Null strings become "": pushLog(null, "p", "o", 7) reports object type "o", business type
     * "", page source "p" and ext params built from id 7.
     */
    private fun pushLog(businessType:String?,pageSource:String?,objectType:String?,extParams: Int ) {
       bizTypeAndObjectTypeReport(BizTypeAndObjectType(objectType ?: "",businessType ?: ""), ReportPubishVideoExtParams(extParams),pageSource ?: "")
    }


    /**
     * When the view is not attached to a ViewGroup, nothing happens and the callback is not
     * called, so a second tap after removal is ignored.
     */
    private fun upBind() {
        val parent = this.parent
        if (parent is ViewGroup) {
            val parent = parent as ViewGroup
            parent.removeView(this)
            mUnBindListener?.invoke()
        }
    }

    fun setVideoFirstIcon(bitmap: Bitmap) {
        // Deferred with post, so the Glide load runs from the view's message queue.
        post {
            Glide.with(context).load(bitmap).into(findViewById<ImageView>(R.id.video_icon))
        }
    }

    fun setVideoFirstIcon(path: String) {
        post {
            Glide.with(context).load(path).into(findViewById<ImageView>(R.id.video_icon))
        }
    }

    /**
     * Consumes every touch so it never reaches views underneath the overlay.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    fun doAnimation(viewGroup: View) {
        // Alpha goes 0 to 0.5 to 1 over 1500 ms, with the keyframes spaced evenly, so 0.5 is
        // reached at the halfway mark, 750 ms.
        val objectAnimator =
                ObjectAnimator.ofFloat(viewGroup, "alpha", 0f, 0.5f, 1f).setDuration(1500)
        objectAnimator.start()
    }

    fun setData(data: PushSucceedData, unBindView: () -> Unit) {
        this.mVideoBean = data.videoBean
        this.mUnBindListener = unBindView
        // The cover loads only when every link of the path chain is non-null.
        data.videoBean?.coverImg?.coverImgPath?.let { setVideoFirstIcon(it) }
        LogUtils.d(TAG, "data.videoBean.id " + data.videoBean.id)
        pushLog("windowView", "shanyinApp-mine","shanyinApp_viewPopup_guideUsersToShare_pubishVideo",data.videoBean.id)
    }


}
