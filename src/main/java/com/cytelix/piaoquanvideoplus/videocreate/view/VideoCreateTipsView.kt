/*
 * Runs a six-step guided tour over the video-creation screen, highlighting one host view per step.
 * The host passes its views to bindTipsView and then calls startTips. Each tap on the "next"
 * button advances mCurIndex and clears the content frame. The step's posted runnable copies the
 * target's on-screen rectangle into the shared mLocationRect, and changeTipsView places an
 * outline, an optional icon and a tip image at coordinates worked out from that rectangle, each
 * fading in. After the last step, or on skip, a preference flag is saved and the overlay removes
 * itself from its parent and calls the unbind listener.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.NavigationBarUtils
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.cytelix.piaoquanvideoplus.util.getDp

class VideoCreateTipsView : RelativeLayout {

    /**
     * Used only as the tag of the debug log in changeTipsView.
     */
    private var TAG = javaClass.simpleName

    /**
     * Step counter: 0 before the first startTips, which increments it before drawing, so while a
     * step is shown it equals that step's number (1 to 6).
     */
    var mCurIndex = 0
    var mLocationXY = IntArray(2)
    /**
     * Shared scratch rectangle. Each step's posted runnable overwrites it, and the layout
     * runnables posted in changeTipsView read it later, so they see whatever value it holds when
     * they run.
     */
    var mLocationRect = Rect()

    /**
     * Tour targets, null until bindTipsView runs; every step uses safe calls, so a null target
     * means no highlight or tip for that step.
     */
    var mEditView: View? = null
    var mAudioView: View? = null
    var mPhotoAlbumView: View? = null
    var mAddMediaView: View? = null
    var mBgmView: View? = null
    var mTvBgm: View? = null
    var mGoPushView: View? = null

    /**
     * Called by upBind just after the overlay has been removed from its parent.
     */
    var mUnBindListener : (() -> Unit)? = null


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors delegate here, so init, and the layout inflation, runs exactly
     * once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view itself.
        val inflate = LayoutInflater.from(context).inflate(R.layout.video_create_tips, this)
        inflate.findViewById<Button>(com.bytesflow.musicvideoplus.duoshan.R.id.next).setOnClickListener {
            // From step 6 onward a tap saves the "tips seen" flag and closes the overlay; before
            // that it advances. At mCurIndex 0 a tap shows step 1.
            if (mCurIndex >= 6) {
                SPUtils.getInstance(Constants.SPTAG).put(Constants.UI_TIPS, true)
                upBind()
            } else {
                startTips()
            }
        }

        inflate.findViewById<Button>(com.bytesflow.musicvideoplus.duoshan.R.id.jump).setOnClickListener {
            // Steps 4 and 5 make these two host views invisible, so skipping restores them before
            // closing.
            mAddMediaView?.visibility = View.VISIBLE
            mTvBgm?.visibility = View.VISIBLE
            SPUtils.getInstance(Constants.SPTAG).put(Constants.UI_TIPS, true)
            upBind()
        }
        // Both buttons get the same navigation-bar bottom margin.
        val nextView = findViewById<Button>(R.id.next)
        virtualButtonAdaptationConfig(nextView)
        val jumpView = findViewById<Button>(R.id.jump)
        virtualButtonAdaptationConfig(jumpView)
    }



    /**
     * 虚拟按键适配
     * */
    private fun virtualButtonAdaptationConfig(next: Button) {
        // The margin changes only if a navigation bar is detected and the global setting
        // "force_fsg_nav_bar" reads 0 (also 0 when unset). The cast requires the button's parent
        // to be a ConstraintLayout.
        val checkHasNavigationBar = NavigationBarUtils.checkHasNavigationBar(App.get().topActivity)
        if (checkHasNavigationBar && Settings.Global.getInt(App.get().contentResolver, "force_fsg_nav_bar", 0) == 0) {
            val navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(App.get().topActivity)
            val layoutParams = next.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = navigationBarHeight
            findViewById<LinearLayout>(R.id.btn_close)?.layoutParams = layoutParams
        }
    }

    /**
     * Does nothing when there is no ViewGroup parent, so a second call after removal neither
     * removes again nor calls the listener again.
     */
    private fun upBind() {
        if (parent is ViewGroup) {
            (parent as ViewGroup).removeView(this)
            mUnBindListener?.invoke()
        }
    }

    /**
     * Must run before startTips; otherwise every step only updates the button text.
     */
    fun bindTipsView(
        editView: View,
        audioView: View,
        photoAlbumView: View,
        addMediaView: View,
        bgmView: View,
        tvBgm: View,
        goPushView: View,
        unBindListener: () -> Unit
    ) {

        mAddMediaView = addMediaView
        mAudioView = audioView
        mBgmView = bgmView
        mTvBgm = tvBgm
        mEditView = editView
        mPhotoAlbumView = photoAlbumView
        mGoPushView = goPushView
        mUnBindListener = unBindListener
    }

    /**
     * Decrementing first makes startTips redraw the current step, for example 3 becomes 2 and then
     * 3 again. From 0 it goes to -1 and back to 0, which takes the else branch.
     */
    fun reStartTips() {
        mCurIndex--
        startTips()
    }

    fun startTips() {
        mCurIndex++
        val contentLayout = findViewById<FrameLayout>(R.id.content)
        // Clears the previous step's outline, icon and tip before drawing the new one.
        contentLayout.removeAllViews()
        val nextView = findViewById<Button>(R.id.next)
        nextView.text = "下一步 $mCurIndex/6"
        when (mCurIndex) {
            1 -> {
                // Posting defers the rectangle read until the target has been laid out.
                mEditView?.post(Runnable {
                    mEditView?.getGlobalVisibleRect(mLocationRect)
                    val tipsViewWidth = getDp(293)
                    val tipsContentHeight = getDp(85)
                    // Step 1 moves the rectangle top down 25 units, which also moves the outline.
                    // The tip spans from top−65 to top+20, for example 540 to 625 when the shifted
                    // top is 605.
                    mLocationRect.top += getDp(25)
                    changeTipsView(-1, true, false, true,
                        mLocationRect.left,
                        mLocationRect.top - getDp(65),
                        tipsViewWidth,
                        (mLocationRect.top - getDp(65)) + tipsContentHeight, R.mipmap.tips_1)
                })
            }
            2 -> {
                mAudioView?.post(Runnable {
                    mAudioView?.getGlobalVisibleRect(mLocationRect)
                    val tipsViewWidth = getDp(293)
                    val tipsContentHeight = getDp(335)
                    // Step 2 places the 335-unit tip so its bottom is at top−1: (top−336)+335. The
                    // tip ends just above the audio view.
                    changeTipsView(R.mipmap.icon_create_voice, true, false, true,
                        mLocationRect.left,
                        mLocationRect.top - getDp(335) - getDp(1),
                        tipsViewWidth,
                        (mLocationRect.top - getDp(335) - getDp(1)) + tipsContentHeight, R.mipmap.tips_2)
                })
            }
            3 -> {
                mPhotoAlbumView?.post(Runnable {
                    mPhotoAlbumView?.getGlobalVisibleRect(mLocationRect)
                    // Adding paddingTop moves the outline, and the tip's bottom edge, down to
                    // where the padded content begins.
                    mLocationRect.top = mLocationRect.top + (mPhotoAlbumView?.paddingTop ?:0)
                    val tipsViewWidth = getDp(293)
                    val tipsContentHeight = getDp(365)
                    changeTipsView(R.mipmap.icon_create_media, true, false, true,
                        mLocationRect.left,
                        mLocationRect.top - getDp(365),
                        tipsViewWidth,
                        (mLocationRect.top - getDp(365)) + tipsContentHeight, R.mipmap.tips_3)
                })
            }
            4 -> {
                mAddMediaView?.post(Runnable {
                    mAddMediaView?.getGlobalVisibleRect(mLocationRect)
                    // The tip's bottom is top+measuredHeight, aligned with the view's bottom. For
                    // example, top 800 and height 120 give a tip from 775 to 920.
                    val measuredHeight = mAddMediaView?.measuredHeight ?: getDp(100)
                    val tipsViewWidth = getDp(293)
                    val tipsContentHeight = getDp(145)
                    changeTipsView(-1, true, false, true,
                        mLocationRect.left,
                        mLocationRect.top - tipsContentHeight + measuredHeight,
                        tipsViewWidth,
                        (mLocationRect.top - tipsContentHeight + measuredHeight) + tipsContentHeight, R.mipmap.tips_4)
                })
                // Runs at once, before the posted runnable, so the real view is hidden while its
                // outline is drawn. Step 5 or the skip button shows it again.
                mAddMediaView?.visibility = View.INVISIBLE
            }
            5 -> {
                mAddMediaView?.visibility = View.VISIBLE
                mBgmView?.post(Runnable {
                    mBgmView?.getGlobalVisibleRect(mLocationRect)
                    val measuredWidth = mBgmView?.measuredWidth ?: getDp(35)
                    val tipsViewWidth = getDp(278)
                    val tipsContentHeight = getDp(375)
                    // The tip's right edge is rect.right−measuredWidth−5, left of the music view.
                    // Its top is raised by half the view's width. This is the only step with an
                    // oval outline.
                    changeTipsView(R.mipmap.create_background_music_icon, true, true, true,
                        (mLocationRect.right - tipsViewWidth - measuredWidth - getDp(5)),
                        mLocationRect.top - measuredWidth / 2,
                        (mLocationRect.right - tipsViewWidth - measuredWidth - getDp(5)) + tipsViewWidth,
                        (mLocationRect.top - measuredWidth / 2) + tipsContentHeight, R.mipmap.tips_5)
                })
            }
            6 -> {
                // The last step hides the skip button; the flag is saved on the next tap.
                nextView.text = "开始创作"
                findViewById<Button>(R.id.jump).visibility = View.GONE
                mTvBgm?.visibility = View.VISIBLE
                mGoPushView?.post(Runnable {
                    mGoPushView?.getGlobalVisibleRect(mLocationRect)
                    val tipsViewHeight = getDp(128)
                    val tipsViewWidth = getDp(268)
                    // Step 6 draws no outline. The tip is right-aligned with the publish view's
                    // right edge and top-aligned with its top.
                    changeTipsView(-1, false, false, false,
                        mLocationRect.right - tipsViewWidth,
                        mLocationRect.top,
                        (mLocationRect.right - tipsViewWidth) + tipsViewWidth,
                        mLocationRect.top + tipsViewHeight, R.mipmap.tips_6)
                })
            }
            else -> {
                // Reached only for counts above 6 or at 0 or below, for example after reStartTips
                // from 0.
                nextView.text = "开始创作"
            }
        }
    }

    private fun changeTipsView(
        curViewImageIcon: Int = -1,
        isLine: Boolean = false,
        isOvalLine: Boolean = false,
        isLineLooperAnim: Boolean = false,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        tipsImageIcon: Int
    ) {
        // The highlight group is built only when isLine is set; the tip image below is added in
        // every case.
        if (isLine) {
            //选中的View突出 画线
            val viewGroup = RelativeLayout(context)
            val viewLayout = LinearLayout(context)
            viewLayout.setBackgroundResource(
                if (isOvalLine) {
                    R.drawable.oval_background_video_create_input
                } else {
                    R.drawable.background_video_create_input
                }
            )
            // The oval outline extends 3 units past each side of the rectangle; the plain outline
            // has no margin.
            var margin = 0
            if (isOvalLine) {
                margin = 3
            }
            viewLayout.post(Runnable {
                // Step 4 outlines a fixed 60-unit-wide band starting 110 units right of the left
                // edge, 10 units below the top. It ignores the rectangle's right edge.
                if (mCurIndex == 4) {
                    viewLayout.layout(
                        mLocationRect.left - getDp(margin) + getDp(110),
                        mLocationRect.top - getDp(margin) + getDp(10),
                        (mLocationRect.left + getDp(110) + getDp(60)),
                        (mLocationRect.bottom + getDp(margin)))
                } else {
                    viewLayout.layout(
                        mLocationRect.left - getDp(margin),
                        mLocationRect.top - getDp(margin),
                        (mLocationRect.right + getDp(margin)),
                        (mLocationRect.bottom + getDp(margin)))
                }
            })
            // -1 means no icon. Otherwise the icon is laid out over the target's exact rectangle.
            if (curViewImageIcon != -1) {
                val imageView = ImageView(context)
                imageView.setImageResource(curViewImageIcon)
                imageView.post(Runnable {
                    imageView.layout(mLocationRect.left, mLocationRect.top, mLocationRect.right, mLocationRect.bottom)
                })
                viewGroup.addView(imageView)
            }
            // Hides the host's music label and draws a white "音乐" label centered under the
            // rectangle. With width 100 and text width 24, the offset is (100−24)/2 = 38.
            if (mCurIndex == 5) {
                mTvBgm?.visibility = View.INVISIBLE
                val tipTextView = TextView(context)
                tipTextView.text = "音乐"
                tipTextView.textSize = 12f
                tipTextView.setTextColor(App.get().resources.getColor(R.color.white))
                val textWidth = tipTextView.paint.measureText(tipTextView.text.toString())
                val size = (mLocationRect.right - mLocationRect.left - textWidth) / 2
                tipTextView.post(Runnable {
                    tipTextView.layout(
                        (mLocationRect.left + size).toInt(),
                        mLocationRect.bottom,
                        mLocationRect.right,
                        mLocationRect.bottom + tipTextView.measuredHeight)
                })
                viewGroup.addView(tipTextView)
            }
            // Added last, so the outline draws above the icon and label.
            viewGroup.addView(viewLayout)
            findViewById<FrameLayout>(R.id.content).addView(viewGroup)
            doAnimation(viewLayout, isLineLooperAnim)
        }
        val imageTip = ImageView(context)
        imageTip.setImageResource(tipsImageIcon)
        imageTip.post(Runnable {
            imageTip.layout(left, top, right, bottom)
        })


        // Fades in once. The outline may instead pulse, depending on isLineLooperAnim.
        doAnimation(imageTip)
        findViewById<FrameLayout>(R.id.content).addView(imageTip)

        LogUtils.d(TAG, "measuredWidth $measuredWidth " +
                "measuredHeight $measuredHeight " +
                "${mLocationRect.left} " +
                "${mLocationRect.top} " +
                "${mLocationRect.right} " +
                "${mLocationRect.bottom} ")
    }

    /**
     * Fades alpha from 0 through 0.5 to 1 over 800 ms. When looping, it reverses forever, restarts
     * on attach and is cancelled on detach, so clearing the content frame or removing the overlay
     * stops it.
     */
    fun doAnimation(viewGroup: View, isLooper : Boolean = false) {
        val animator = ObjectAnimator.ofFloat(viewGroup, "alpha", 0f, 0.5f, 1.0f)
        animator.duration = 800
        if (isLooper) {
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            viewGroup.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    animator.start()
                }

                override fun onViewDetachedFromWindow(v: View) {
                    animator.cancel()
                }
            })
        }
        animator.start()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Consumes every touch that reaches the overlay, so the screen underneath cannot be used
        // while only the buttons respond.
        return true
    }

}
