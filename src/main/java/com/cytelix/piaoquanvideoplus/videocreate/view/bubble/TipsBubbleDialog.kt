/*
 * Image view that shows the video-create tip with a looping pulse-and-shake animation, then hides
 * itself after a delay or on tap. Construction sets the image, starts the animation and installs
 * the click handler. show(true) makes it visible, queues a hide after 5000 ms and increments a
 * shown-counter in preferences; show(false) queues an immediate hide. The hide runs on a
 * main-looper handler, which sets the view GONE and ends and drops the animator, so a later
 * show(true) does not restart the animation. canShow combines the stored tap flag and the counter
 * so callers show it at most twice and never after a tap.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.bubble

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class TipsBubbleDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Holds the running animator so the close message can stop it; it is null after close.
     */
    var mObjectAnimator: ObjectAnimator? = null
    private val CLOSE = 1
    /**
     * Bound to the main looper so the visibility change and animator stop run on the UI thread
     * whichever thread calls show.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what === CLOSE) {
                visibility = View.GONE
                mObjectAnimator?.end()
                mObjectAnimator?.cancel()
                mObjectAnimator = null
            }
        }
    }

    /**
     * Runs after the fields above are initialized, so the animator that startAnim assigns is not
     * reset afterwards by its declaration's null initializer.
     */
    init {
        init()
    }

    /**
     * Each call queues its own CLOSE message and earlier ones stay queued, so calling show(true)
     * twice within 5 s still hides at the first deadline.
     */
    fun show(isShow: Boolean) {
        if (isShow) {
            visibility = View.VISIBLE
            mHandler.sendEmptyMessageDelayed(
                CLOSE,
                5000L
            )
            // Counts shows toward canShow's limit: the first show moves it from 0 to 1 and the
            // second from 1 to 2, after which canShow returns false.
            var count = SPUtils.getInstance(Constants.SPTAG).getInt("showVideoCreateTips", 0)
            SPUtils.getInstance(Constants.SPTAG).put("showVideoCreateTips", ++count)

        } else {
            mHandler.sendEmptyMessageDelayed(
                CLOSE,
                0
            )
        }
    }

    /**
     * A tap permanently clears the flag that canShow checks and hides the view. It then passes the
     * activity found from the view's context to uploadAvailableCheck, with a callback that opens
     * UploadOptionsActivity.
     */
    fun init() {
        setImageResource(R.mipmap.video_create_tips)
        startAnim(this)
        setOnClickListener {
            SPUtils.getInstance(Constants.SPTAG).put("isShowVideoCreateTips", false)
            show(false)
            var activity = CommonUtil.scanForActivity(context)
            uploadAvailableCheck(activity) {
                context.startActivity(Intent(context, UploadOptionsActivity::class.java))
            }
        }
    }

    /**
     * In each 1500 ms cycle, scale dips to 0.9, swells to 1.1 and returns to 1, while rotation
     * alternates between -1.5 and 1.5 degrees. REVERSE with INFINITE plays it back and forth until
     * the close message ends it.
     */
    private fun startAnim(tipsView: ImageView) {
        val anim = ObjectAnimator.ofPropertyValuesHolder(
            tipsView,
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
            ),
            PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.1f),
                Keyframe.ofFloat(0.5f, 1.1f),
                Keyframe.ofFloat(0.6f, 1.1f),
                Keyframe.ofFloat(0.7f, 1.1f),
                Keyframe.ofFloat(0.8f, 1.1f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
            ),
            PropertyValuesHolder.ofKeyframe(
                View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -1.5f),
                Keyframe.ofFloat(0.2f, -1.5f),
                Keyframe.ofFloat(0.3f, 1.5f),
                Keyframe.ofFloat(0.4f, -1.5f),
                Keyframe.ofFloat(0.5f, 1.5f),
                Keyframe.ofFloat(0.6f, -1.5f),
                Keyframe.ofFloat(0.7f, 1.5f),
                Keyframe.ofFloat(0.8f, -1.5f),
                Keyframe.ofFloat(0.9f, 1.5f),
                Keyframe.ofFloat(1f, 0f)
            )
        )
        anim.duration = 1500
        anim.repeatCount = ObjectAnimator.INFINITE
        anim.repeatMode = ObjectAnimator.REVERSE
        anim.start()
        mObjectAnimator = anim
    }

    companion object {
        /**
         * The defaults (flag true, count 0) make it return true when nothing has been stored yet.
         */
        fun canShow(): Boolean {
            var isShowTips = SPUtils.getInstance(Constants.SPTAG).getBoolean("isShowVideoCreateTips", true)
            var showTipsCount = SPUtils.getInstance(Constants.SPTAG).getInt("showVideoCreateTips",0)
            return isShowTips && showTipsCount < 2
        }
    }
}
