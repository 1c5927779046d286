/*
 * Renders a tab strip on a RecyclerView and keeps it in step with a ViewPager. setTab loads the
 * tabs, places them in one row of a grid with one column per tab, and makes a tap move the pager.
 * It also listens for pager page changes to move the highlight. Each Tab carries its own selected
 * flag and badge count. chooseTab, clearNumber and setTabNumber change those fields and then
 * notify the adapter to redraw. setTab needs the pager to already have an adapter.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.view.BubbleNumberView
import com.cytelix.piaoquanvideoplus.view.OnPageChangeListenerAdapter

class CommunityPageTabView : RecyclerView {

    private val tabAdapter = TabAdapter(R.layout.layout_community_page_tab_view, mutableListOf())

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * An empty tab list gives a span count of 0, which GridLayoutManager rejects.
     */
    fun setTab(tabs: MutableList<Tab>, viewPager: ViewPager) {
        if (viewPager.adapter == null) throw IllegalStateException("please init viewpager adapter first")
        tabAdapter.setNewInstance(tabs)
        tabAdapter.setOnItemClickListener { _, _, position ->
            if (tabAdapter.data[position].needLogin) {
                doAfterLogin(context) {
                    chooseTab(tabAdapter, position)
                    viewPager.setCurrentItem(position, true)
                }
            } else {
                chooseTab(tabAdapter, position)
                viewPager.setCurrentItem(position, true)
            }
        }
        adapter = tabAdapter
        layoutManager = GridLayoutManager(context, tabs.size)
        // Keeps the highlight right when the user swipes the pager. It also runs after a tap moves
        // the pager, so chooseTab runs twice with the same result.
        viewPager.addOnPageChangeListener(object : OnPageChangeListenerAdapter() {
            override fun onPageSelected(position: Int) {
                chooseTab(tabAdapter, position)
            }
        })
        // The first tab marked selected picks the starting page, with no animation. If that is
        // already the current page, no page-change event fires, so the highlight relies on the
        // selected flag already set in the data.
        for (index in tabs.indices) {
            if (tabs[index].selected) {
                viewPager.setCurrentItem(index, false)
                break
            }
        }
    }

    fun clearNumber() {
        tabAdapter.data.forEach {
            it.tabCount = 0
        }
        tabAdapter.notifyDataSetChanged()
    }

    fun setTabNumber(tabPosition: Int, count: Int) {
        val data = tabAdapter.data
        for (index in data.indices) {
            // Matches on tabPosition, not list index, and redraws every tab that matches.
            if (data[index].tabPosition == tabPosition) {
                data[index].tabCount = count
                tabAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Compares tabPosition with a pager or list index, so the highlight is correct only when each
     * tab's tabPosition equals its index.
     */
    private fun chooseTab(tabAdapter: TabAdapter, position: Int) {
        for (tab in tabAdapter.data) {
            tab.selected = tab.tabPosition == position
        }
        tabAdapter.notifyDataSetChanged()
    }

    data class Tab(
        val tabName: String,
        val tabPosition: Int,
        var selected: Boolean = false,
        var needLogin: Boolean = false,
        var tabCount: Int = 0
    )

    private class TabAdapter(layoutResId: Int, data: MutableList<Tab>) :
        BaseQuickAdapter<Tab, BaseViewHolder>(layoutResId, data) {

        override fun convert(holder: BaseViewHolder, item: Tab) {
            holder.setGone(R.id.tab_indicator, !item.selected)

            holder.setText(R.id.tab_name_text, item.tabName)
            holder.setTextColorRes(
                R.id.tab_name_text,
                if (item.selected) R.color.c333333 else R.color.c_999999
            )

            // A badge shows only on unselected tabs with a positive count. For example, 150 shows
            // "99+" and 7 shows "7". Otherwise null is passed to clear the badge.
            if (item.tabCount > 0 && !item.selected) {
                holder.getView<BubbleNumberView>(R.id.tab_bubble_number).showBadge(
                    if (item.tabCount > 99) "99+" else item.tabCount.toString()
                )
            } else {
                holder.getView<BubbleNumberView>(R.id.tab_bubble_number).showBadge(null)
            }
        }

    }
}
