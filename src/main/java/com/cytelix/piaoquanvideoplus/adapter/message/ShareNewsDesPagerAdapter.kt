/*
 * Supplies one ShareNewsDesFragment per tab to a ViewPager, using the tab list held in mData.
 * Every fragment is built with the same share id and source flag, both taken from the secondary
 * constructor. The item-data, equality and position overrides describe the tabs to
 * OpenFragmentStatePagerAdapter, with two tabs judged equal when their tabId matches.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.cytelix.piaoquanvideoplus.activity.fragment.message.ShareNewsDesFragment
import com.cytelix.piaoquanvideoplus.adapter.tabbar.TabBarAdapter
import com.cytelix.piaoquanvideoplus.util.adapter.OpenFragmentStatePagerAdapter
import org.jetbrains.anko.AnkoLogger

class ShareNewsDesPagerAdapter(fragmentManager: FragmentManager, val viewPager: ViewPager) :
    OpenFragmentStatePagerAdapter<TabBarAdapter.Tab>(fragmentManager), AnkoLogger {

    var mData = ArrayList<TabBarAdapter.Tab>()
    var  fragmentManager = fragmentManager
    var mShareId = ""
    var mFromMsgShareSpace = true

     /**
      * Copies the given tabs into mData, so later changes to the caller's list do not change the
      * pages; a null list leaves no pages.
      */
     constructor(fragmentManager: FragmentManager, viewPager: ViewPager, data: List<TabBarAdapter.Tab>?,shareId: String,fromMsgShareSpace: Boolean) :this(fragmentManager, viewPager) {
         mData.clear()
        data?.let { mData.addAll(it) }
         mShareId = shareId
         mFromMsgShareSpace = fromMsgShareSpace
    }

    override fun getItemData(position: Int): TabBarAdapter.Tab? {
        // Positions past the end return null instead of throwing; for example, position 3 with
        // three tabs gives null.
        return if (mData.size <= position) {
            null
        } else {
            mData[position]
        }
    }

    override fun getItem(position: Int): Fragment {
        return  ShareNewsDesFragment.newInstance(mData[position],mShareId,mFromMsgShareSpace)
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun dataEquals(oldData: TabBarAdapter.Tab?, newData: TabBarAdapter.Tab?): Boolean {
        // Only tabId is compared, so two null tabs, or two tabs whose tabId is null, count as
        // equal.
        return oldData?.tabId == newData?.tabId
    }

    override fun getDataPosition(data: TabBarAdapter.Tab?): Int {
        // indexOf relies on Tab's equals, not on tabId, and returns -1 when the tab is not in
        // mData.
        return if (data == null) -1 else mData.indexOf(data)
    }

    fun getCachedFragmentByPosition(position: Int): ShareNewsDesFragment? {
        // as? gives null when getFragmentByPosition returns null or a fragment of another type.
        return getFragmentByPosition(position) as? ShareNewsDesFragment
    }
}
