/*
 * Drag layout that also reports taps landing outside its popup content. The last added child is
 * treated as the content. On release or cancel, if the touch lies outside the content, each
 * registered action view whose screen bounds contain the touch has its callback run. A release
 * within touch slop of the press also calls performClick.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.lxj.xpopup.util.XPopupUtils
import com.lxj.xpopup.widget.SmartDragLayout

import java.util.HashMap
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 支持屏幕任意区域触摸检测
 */
class CustomSmartDragLayout: SmartDragLayout{
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Last child added, used for the popup content bounds.
     */
    private var mView: View? = null

    /**
     * Keyed by view, so registering the same view again replaces its callback. A null key gets an
     * empty rectangle and never fires.
     */
    private val mActionViews: HashMap<View?, () -> Unit> = hashMapOf()
    private var mActionCallBack: (() -> Unit)? = null
    private var mActionView: View? = null

    /**
     * x坐标
     */
    private var mTouchX = 0f

    /**
     * y坐标
     */
    private var mTouchY = 0f

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        mView = child
    }

    /**
     * 注册action view
     */
    fun setActionView(view: View?, callBack: ()-> Unit){
        mActionViews[view] = callBack
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mTouchX = event.x
                mTouchY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // These bounds are in screen coordinates, so they are compared with rawX and rawY
                // rather than with the local x and y.
                val rect = Rect()
                mView?.getGlobalVisibleRect(rect)
                mActionViews?.forEach {
                        entry -> mActionView = entry.key
                    mActionCallBack = entry.value
                    if (!XPopupUtils.isInRect(event.rawX, event.rawY, rect)) {
                        //触摸点在弹窗外部
                        val rect = Rect()
                        mActionView?.getGlobalVisibleRect(rect)
                        if (rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                            //判断是否在 指定的view 范围内
                            mActionCallBack?.invoke()
                        }
                    }
                }

                //求出mTouchX, mTouchY与当前位置的距离，如果小于slop则认为是点击事件
                val distance = sqrt(
                    (event.x - mTouchX).toDouble().pow(2.0) + (event.y - mTouchY).toDouble().pow(
                        2.0
                    )
                )
                        .toFloat()
                // The distance uses local coordinates from the press. For example, down at (100,
                // 200) and up at (103, 204) gives 5 pixels, which counts as a click only if
                // scaledTouchSlop is larger.
                if (distance < ViewConfiguration.get(context).scaledTouchSlop) {
                    performClick()
                }

            }
        }
        super.onTouchEvent(event)
        // Always consumes the event so that later move and up events keep arriving here.
        return true
    }
}
