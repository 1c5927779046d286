/*
 * Pages the Mine tabs by creating one MineVideoListFragment per MineTab from its pageType and
 * hasFavorite. Each fragment receives the shared MinePageInstance. The tabs live in mData, and
 * setNewData replaces them and notifies. getItemData, dataEquals (which compares pageType) and
 * getDataPosition describe the tabs to the OpenFragmentStatePagerAdapter base.
 */
package com.cytelix.piaoquanvideoplus.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.cytelix.piaoquanvideoplus.activity.fragment.MineVideoListFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MinePageInstance
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MineTab
import com.cytelix.piaoquanvideoplus.util.adapter.OpenFragmentStatePagerAdapter
import org.jetbrains.anko.AnkoLogger

class MineTabPagerAdapter : OpenFragmentStatePagerAdapter<MineTab>, AnkoLogger {

    val viewPager: ViewPager
    var mData: ArrayList<MineTab> = ArrayList()
    private var mMinePageInstance: MinePageInstance? = null

    /**
     * This constructor leaves mData empty and the page instance null. Only the four-argument
     * constructor sets the instance that is passed to each fragment.
     */
    constructor(fragmentManager: FragmentManager, viewPager: ViewPager) : super(fragmentManager) {
        this.viewPager = viewPager
    }

    constructor(
        fragmentManager: FragmentManager,
        viewPager: ViewPager,
        data: List<MineTab>?,
        minePageInstance: MinePageInstance
    ) : this(fragmentManager, viewPager) {
        mData.clear()
        mMinePageInstance = minePageInstance
        data?.let {
            mData.addAll(it)
        }
    }

    override fun getItem(position: Int): Fragment {
        // getItemData returns null at or beyond mData.size, so requesting such a position throws
        // here.
        val fragment :MineVideoListFragment = MineVideoListFragment.getInstance(getItemData(position)!!.pageType, getItemData(position)!!.hasFavorite)
        fragment.setMinePageInstance(mMinePageInstance)
        return fragment
    }

    //重要保持 getItem 和 setNewData 一致
    override fun getItemData(position: Int): MineTab? {
        return if (mData.size > position) mData[position] else null
    }

    override fun dataEquals(oldData: MineTab?, newData: MineTab?): Boolean {
        return oldData?.pageType == newData?.pageType
    }


    override fun getDataPosition(data: MineTab?): Int {
        // indexOf relies on MineTab's equals, whereas dataEquals compares only pageType.
        return if (data == null) -1 else mData.indexOf(data)
    }

    fun setNewData(data: List<MineTab>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mData.size
    }

    fun getCachedFragmentByPosition(position: Int): MineVideoListFragment? {
        return getFragmentByPosition(position) as? MineVideoListFragment
    }

    fun getCurrentFragmentItem(): MineVideoListFragment? {
        return getCurrentPrimaryItem() as? MineVideoListFragment
    }
}
