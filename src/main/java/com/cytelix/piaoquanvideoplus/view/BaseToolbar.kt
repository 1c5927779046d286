/*
 * Wraps a toolbar whose layout supplies title, back icon, right container and subscribe-filter
 * views, and each setter looks its child up by id on every call. The right view from addRightView
 * shares a toggle flag with unClick, which flips it through the same listener.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.dp

import org.jetbrains.anko.textColor

/**
 * ToolBar 自定义
 */
class BaseToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : Toolbar(context, attrs, defStyleAttr) {


    //右边的view
    private var mView: View? = null

    /**
     * Not reset when addRightView swaps the view, so toggling continues from its last value.
     */
    private var isClick = false

    /**
     * 添加 Toolbar 右侧view，点击时切换选中状态并回调
     */
    fun addRightView(layoutId: Int, click: (View, Boolean) -> Unit) {
        mView = LayoutInflater.from(context).inflate(layoutId, null)
        // Clears the container first so repeated calls leave only the newest view.
        findViewById<RelativeLayout>(R.id.toolbar_right_content).removeAllViews()
        findViewById<RelativeLayout>(R.id.toolbar_right_content).addView(mView)
        mView?.setOnClickListener {
            isClick = !isClick
            click(it, isClick)
        }
    }

    /**
     * 模拟点击右侧view，切换其选中状态
     */
    fun unClick() {
        // Runs the listener set in addRightView, so isClick flips and the callback gets the new
        // state; does nothing before a right view is added.
        mView?.callOnClick()
    }

    /**
     * 设置布局title
     */
    fun setTitle(title: String) {
        findViewById<TextView>(R.id.toolbar_title).text = title
    }

    /**
     * 设置 Toolbar title的颜色
     */
    fun setTitleColor(color: Int) {
        findViewById<TextView>(R.id.toolbar_title).textColor = color
    }

    /**
     * 设置title点击事件
     */
    fun setTitleClickListener(click: (View) -> Unit) {
        findViewById<LinearLayout>(R.id.ll_title).setOnClickListener {
            click(it)
        }
    }

    /**
     * 设置标题右侧icon
     */
    fun setTitleRightIcon(drawableId: Int) {
        findViewById<ImageView>(R.id.title_right_icon).setImageResource(drawableId)
    }

    /**
     * 设置返回箭头尺寸（单位dp）
     */
    fun setBackIconSize(width: Int, height: Int) {
        val params = findViewById<ImageView>(R.id.iv_back_icon).layoutParams
        // Values are converted with the dp extension, and the params are reassigned so the new
        // size is applied.
        params.width = width.dp
        params.height = height.dp
        findViewById<ImageView>(R.id.iv_back_icon).layoutParams = params
    }

    /**
     * 设置订阅粉丝筛选的显示状态
     */
    fun setSubscribeFilterStatus(seeAllFans: Boolean = true) {
        // True shows the prompt to see only subscribed fans with the filter icon; false shows the
        // prompt to see all fans.
        if (seeAllFans) {
            findViewById<TextView>(R.id.subscribe_filter_text).text = "只看订阅粉丝"
            findViewById<ImageView>(R.id.subscribe_filter_icon).setImageResource(R.mipmap.icon_subscribe_filter)
        } else {
            findViewById<TextView>(R.id.subscribe_filter_text).text = "查看全部粉丝"
            findViewById<ImageView>(R.id.subscribe_filter_icon).setImageResource(R.mipmap.icon_subscribe_all)
        }
    }

}
