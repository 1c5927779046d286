/*
 * Supplies the home page ViewPager with one RecommendMainFragment per VideoCategoryBean in mData.
 * setNewData replaces the list and notifies the pager, while the secondary constructor fills it
 * without notifying. dataEquals and getDataPosition answer the base class using bean equality and
 * indexOf. Two lookups return cached fragments, either by position or as the current primary item.
 */
package com.cytelix.piaoquanvideoplus.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.cytelix.piaoquanvideoplus.activity.fragment.main.RecommendMainFragment
import com.cytelix.piaoquanvideoplus.bean.VideoCategoryBean
import com.cytelix.piaoquanvideoplus.util.adapter.OpenFragmentStatePagerAdapter

import org.jetbrains.anko.AnkoLogger

/**
 * VideoCategoryBean
 * 首页分类viewPager
 */
class VideoCategoryPagerAdapter(fragmentManager: FragmentManager, val viewPager: ViewPager) : OpenFragmentStatePagerAdapter<VideoCategoryBean>(fragmentManager), AnkoLogger {
    var mData = arrayListOf<VideoCategoryBean>()
    fun setNewData(data: List<VideoCategoryBean>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }
    constructor(fragmentManager: FragmentManager, viewPager: ViewPager, data: List<VideoCategoryBean>?) : this(fragmentManager, viewPager) {
        mData.clear()
        if (data != null) {
            mData.addAll(data)
        }
    }
    /**
     * Returns null past the end; getItem turns that null into a NullPointerException through !!.
     */
    override fun getItemData(position: Int): VideoCategoryBean? {
        return if (mData.size > position) {
            mData[position]
        } else {
            null
        }
    }

    override fun getItem(position: Int): Fragment {
        // Requires position < mData.size; a missing category throws before any fragment is
        // created.
        return RecommendMainFragment.newInstance(getItemData(position)!!)as Fragment
    }


    override fun getCount(): Int {
        return mData.size
    }

    override fun dataEquals(oldData: VideoCategoryBean?, newData: VideoCategoryBean?): Boolean {
        return oldData == newData
    }

    /**
     * Gives -1 for null or for a category that is not in mData.
     */
    override fun getDataPosition(data: VideoCategoryBean?): Int {
        return if (data == null) {
            -1
        } else {
            mData.indexOf(data)
        }
    }

    fun getCachedFragmentByPosition(position: Int): RecommendMainFragment? {
        return getFragmentByPosition(position) as? RecommendMainFragment
    }

    /**
     * Returns null when no primary item is set or when it is not a RecommendMainFragment.
     */
    fun getCurrentFragmentItem():RecommendMainFragment?{
       return getCurrentPrimaryItem() as? RecommendMainFragment
    }
}
