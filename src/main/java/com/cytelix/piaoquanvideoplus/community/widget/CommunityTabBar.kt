/*
 * Shows a five-column bar of community tabs and reports selection changes to a single listener.
 * Each instance keeps its own copies of the template Tab list inside a BaseQuickAdapter. Every
 * constructor inflates the layout, attaches a five-span grid to the adapter and installs the same
 * click handler. Clicking the publish tab opens the upload flow without changing the selection.
 * Clicking the current tab reports a repeat, and any other click updates mTabIndex and the
 * isSelected flags before calling onTabClick. The badge methods find one Tab by its tabIndex, edit
 * its count or point fields, and redraw the whole list.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.view.BubbleNumberView

class CommunityTabBar: FrameLayout {

    companion object {
        /**
         * These ids are compared with Tab.tabIndex, not with adapter positions. They start at 1,
         * so COMMUNITY_TAB_HOME matches the initial mTabIndex.
         */
        const val COMMUNITY_TAB_HOME = 1
        const val COMMUNITY_TAB_TOPIC = 2
        const val COMMUNITY_TAB_PUBLISH = 3
        const val COMMUNITY_TAB_MESSAGE = 4
        const val COMMUNITY_TAB_MINE = 5

        /**
         * A tabImageRes of 0 marks a text tab, and any non-zero drawable makes the adapter render
         * the item as an image only. The setters below keep tabNumber and showPoint apart: setting
         * one clears the other.
         */
        data class Tab(val tabIndex: Int,
                       val tabName: String = "",
                       var isSelected: Boolean = false,
                       @DrawableRes var tabImageRes: Int = 0,
                       var tabNumber: Int = 0,
                       var showPoint: Boolean = false)

        /**
         * This list lives in the companion object as a template; each CommunityTabBar instance
         * copies these Tab objects, so selection and badge state stay per instance. List order is
         * display order. Home starts selected to match mTabIndex = 1.
         */
        private val tabs = mutableListOf<Tab>().apply {
            add(Tab(COMMUNITY_TAB_HOME, "首页", true))
            add(Tab(COMMUNITY_TAB_TOPIC, "话题"))
            /**
             * The publish tab has no name and uses an image, so convert skips text styling and
             * badges for it. Clicking it never changes mTabIndex.
             */
            add(Tab(COMMUNITY_TAB_PUBLISH, "", false, R.mipmap.ic_community_upload))
            add(Tab(COMMUNITY_TAB_MESSAGE, "消息"))
            add(Tab(COMMUNITY_TAB_MINE, "我的"))
        }

    }

    /**
     * Only one listener is kept. A later setCommunityTabBarListener call replaces the earlier one,
     * and events raised before any call are dropped.
     */
    private var mCommunityTabBarListener: CommunityTabBarListener? = null
    /**
     * Holds the tabIndex of the selected tab, not an adapter position. It changes on a non-publish
     * click or through selectTab.
     */
    private var mTabIndex = 1

    /**
     * copy() gives this bar its own Tab objects, so isSelected and badge writes here never reach
     * the companion template or any other bar.
     */
    private val adapter = Adapter(R.layout.layout_item_community_tab, tabs.map { it.copy() }.toMutableList())

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_view_community_tabbar, this)
        // Five spans for five tabs keeps every tab on a single row.
        findViewById<RecyclerView>(R.id.tab_recycler_view).layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.tab_recycler_view).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val tab = adapter.getItem(position)
            // The literal 3 equals COMMUNITY_TAB_PUBLISH. Starting the upload screen needs an
            // Activity, so when the context is not one this click does nothing.
            if (tab.tabIndex == 3) {
                (context as? Activity)?.let {
                    // Starting UploadOptionsActivity is passed to uploadAvailableCheck as a
                    // callback, so it runs only if that check invokes it.
                    uploadAvailableCheck(it) {
                        it.startActivity(Intent(it, UploadOptionsActivity::class.java))
                    }
                }
            } else if (tab.tabIndex == mTabIndex) {
                mCommunityTabBarListener?.onTabClickRepeat(mTabIndex)
            } else {
                // Selection is wrapped in a lambda so it can be deferred. For Message and Mine it
                // runs only when doAfterLogin invokes it, and the old tab stays selected until
                // then.
                val click: () -> Unit = {
                    mTabIndex = tab.tabIndex
                    adapter.data.forEach {
                        // Every flag is recomputed, so only the tab matching mTabIndex stays
                        // selected. For example, clicking Topic (2) while Home (1) is selected
                        // clears Home and sets Topic.
                        it.isSelected = it.tabIndex == mTabIndex
                    }
                    adapter.notifyDataSetChanged()
                    mCommunityTabBarListener?.onTabClick(mTabIndex)
                }
                // Only Message and Mine go through doAfterLogin. Home and Topic switch at once.
                when (tab.tabIndex) {
                    COMMUNITY_TAB_MESSAGE,
                    COMMUNITY_TAB_MINE -> doAfterLogin(context, click)
                    else -> click.invoke()
                }
            }
        }
    }

    /**
     * Same setup and click handling as the one-argument constructor. This is the constructor used
     * when the bar is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_view_community_tabbar, this)
        findViewById<RecyclerView>(R.id.tab_recycler_view).layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.tab_recycler_view).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val tab = adapter.getItem(position)
            if (tab.tabIndex == 3) {
                (context as? Activity)?.let {
                    uploadAvailableCheck(it) {
                        it.startActivity(Intent(it, UploadOptionsActivity::class.java))
                    }
                }
            } else if (tab.tabIndex == mTabIndex) {
                mCommunityTabBarListener?.onTabClickRepeat(mTabIndex)
            } else {
                val click: () -> Unit = {
                    mTabIndex = tab.tabIndex
                    adapter.data.forEach {
                        it.isSelected = it.tabIndex == mTabIndex
                    }
                    adapter.notifyDataSetChanged()
                    mCommunityTabBarListener?.onTabClick(mTabIndex)
                }
                when (tab.tabIndex) {
                    COMMUNITY_TAB_MESSAGE,
                    COMMUNITY_TAB_MINE -> doAfterLogin(context, click)
                    else -> click.invoke()
                }
            }
        }
    }

    /**
     * Repeats the same setup for callers that pass a default style attribute. Any change to click
     * handling has to be made in all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_view_community_tabbar, this)
        findViewById<RecyclerView>(R.id.tab_recycler_view).layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.tab_recycler_view).adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val tab = adapter.getItem(position)
            if (tab.tabIndex == 3) {
                (context as? Activity)?.let {
                    uploadAvailableCheck(it) {
                        it.startActivity(Intent(it, UploadOptionsActivity::class.java))
                    }
                }
            } else if (tab.tabIndex == mTabIndex) {
                mCommunityTabBarListener?.onTabClickRepeat(mTabIndex)
            } else {
                val click: () -> Unit = {
                    mTabIndex = tab.tabIndex
                    adapter.data.forEach {
                        it.isSelected = it.tabIndex == mTabIndex
                    }
                    adapter.notifyDataSetChanged()
                    mCommunityTabBarListener?.onTabClick(mTabIndex)
                }
                when (tab.tabIndex) {
                    COMMUNITY_TAB_MESSAGE,
                    COMMUNITY_TAB_MINE -> doAfterLogin(context, click)
                    else -> click.invoke()
                }
            }
        }
    }

    /**
     * Unlike a click, selectTab skips doAfterLogin and always calls onTabClick, even when tabId is
     * already selected. An id that matches no tab clears every isSelected flag but still becomes
     * mTabIndex.
     */
    fun selectTab(tabId: Int) {
        adapter.data.forEach {
            it.isSelected = tabId == it.tabIndex
        }
        mTabIndex = tabId
        adapter.notifyDataSetChanged()
        mCommunityTabBarListener?.onTabClick(tabId)
    }

    /**
     * Switches the tab to a number badge and clears its point first. An unknown tabId is ignored
     * with no redraw. A count of 0 renders the same as clearTabBadge.
     */
    fun setTabCount(tabId: Int, count: Int) {
        adapter.data.firstOrNull { it.tabIndex == tabId }?.apply {
            showPoint = false
            tabNumber = count
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns 0 both for a tab with no count and for an unknown id.
     */
    fun getTabCount(tabId: Int): Int {
        return adapter.data.firstOrNull { it.tabIndex == tabId }?.tabNumber ?: 0
    }

    /**
     * A point replaces any number: tabNumber is zeroed so that convert takes its point branch.
     */
    fun setTabPoint(tabId: Int) {
        adapter.data.firstOrNull { it.tabIndex == tabId }?.apply {
            showPoint = true
            tabNumber = 0
            adapter.notifyDataSetChanged()
        }
    }

    fun clearTabBadge(tabId: Int) {
        adapter.data.firstOrNull { it.tabIndex == tabId }?.apply {
            showPoint = false
            tabNumber = 0
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Resets the badges on every tab but keeps the current selection.
     */
    fun clearAll() {
        adapter.data.forEach {
            it.showPoint = false
            it.tabNumber = 0
        }
        adapter.notifyDataSetChanged()
    }

    fun setCommunityTabBarListener(communityTabBarListener: CommunityTabBarListener) {
        this.mCommunityTabBarListener = communityTabBarListener
    }

    private class Adapter(layoutResId: Int, data: MutableList<Tab>) : BaseQuickAdapter<Tab, BaseViewHolder>(layoutResId, data) {
        override fun convert(holder: BaseViewHolder, item: Tab) {
            // Image tabs show only the image view. Text tabs hide the image and may show the
            // bubble.
            holder.setGone(R.id.tab_image, item.tabImageRes == 0)
            holder.setGone(R.id.bubble_number, item.tabImageRes != 0)
            if (item.tabImageRes == 0) {
                // Both branches set the background, because a recycled holder may last have shown
                // the other kind of tab.
                holder.itemView.background = ContextCompat.getDrawable(context, R.drawable.tab_bar_selector)
                holder.setText(R.id.tab_text, item.tabName)
                holder.getView<TextView>(R.id.tab_text).paint.isFakeBoldText = item.isSelected
                holder.setTextColorRes(R.id.tab_text, if (item.isSelected) R.color.c333333 else R.color.c666666)
                // With no number, the point follows showPoint and the bubble is emptied by passing
                // null.
                if (item.tabNumber == 0) {
                    holder.setGone(R.id.tab_point, !item.showPoint)
                    holder.getView<BubbleNumberView>(R.id.bubble_number).showBadge(null)
                } else {
                    // Home and Topic never show a numeric bubble. Any non-zero count becomes a
                    // point, hidden while that tab is selected; for example, Topic with 5 shows a
                    // point until the user selects it.
                    if (item.tabIndex == COMMUNITY_TAB_HOME
                        || item.tabIndex == COMMUNITY_TAB_TOPIC) {
                        if (item.isSelected) {
                            holder.setGone(R.id.tab_point, true)
                        } else {
                            holder.setGone(R.id.tab_point, false)
                        }
                    } else {
                        holder.getView<BubbleNumberView>(R.id.bubble_number).apply {
                            setBadgeTextSize(12)
                            setMarginVertical(2)
                            // Counts above 99 are capped in the text, so 150 shows as 99+ and 42
                            // shows as 42.
                            showBadge(if (item.tabNumber > 99) "99+" else item.tabNumber.toString())
                        }
                    }
                }
            } else {
                holder.itemView.background = null
                holder.setImageResource(R.id.tab_image, item.tabImageRes)
            }
        }
    }

    interface CommunityTabBarListener {

        /**
         * Called after the selection has changed, either from a click or from selectTab.
         */
        fun onTabClick(tabIndex: Int)

        /**
         * Called when the selected tab is clicked again; mTabIndex stays the same.
         */
        fun onTabClickRepeat(tabIndex: Int)
    }
}
