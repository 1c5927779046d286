/*
 * Supplies the recommend ViewPager with two kinds of fragment. Position 0 builds a
 * RecommendStaggeredFragment and every later position builds a RecommendFragment. Each fragment
 * gets the shared category id and its own listener. The page list mData sets the page count and
 * answers getItemData, dataEquals and getDataPosition; setNewData replaces it and notifies. Two
 * helpers return the live fragments at positions 0 and 1 when they exist.
 */
package com.cytelix.piaoquanvideoplus.adapter.tabbar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.cytelix.piaoquanvideoplus.activity.fragment.main.RecommendFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.main.RecommendStaggeredFragment
import com.cytelix.piaoquanvideoplus.util.adapter.OpenFragmentStatePagerAdapter

import org.jetbrains.anko.AnkoLogger

/**
 * These are values for RecommendPager.type; getItem picks the fragment by position and never reads
 * these values.
 */
const val RECOMMEND_PAGE_LINEAR = 2
const val RECOMMEND_PAGE_STAGGERED = 1

class RecommendPagerAdapter(
    fragmentManager: FragmentManager, val viewPager: ViewPager
) : OpenFragmentStatePagerAdapter<RecommendPager>(fragmentManager), AnkoLogger {
    var mData: ArrayList<RecommendPager> = ArrayList()

    private var categoryId = -1

    override fun getItem(position: Int): Fragment {
        // Position 0 always gets the staggered fragment, so the staggered page has to come first
        // in mData.
        return if (position == 0) {
            RecommendStaggeredFragment().apply {
                setCategoryId(categoryId)
                setStaggeredActionListener(mStaggeredActionListener)
            }
        } else {
            RecommendFragment().apply {
                setCategoryId(categoryId)
                setLinearActionListener(mLinearActionListener)
            }
        }
    }

    /**
     * Only the secondary constructor sets these. With the primary constructor alone, getItem would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var mStaggeredActionListener: StaggeredActionListener
    private lateinit var mLinearActionListener: LinearActionListener

    constructor(
        fragmentManager: FragmentManager,
        viewPager: ViewPager,
        data: List<RecommendPager>?,
        staggeredActionListener: StaggeredActionListener,
        linearActionListener: LinearActionListener,
        categoryId: Int
    ) : this(fragmentManager, viewPager) {

        mStaggeredActionListener = staggeredActionListener
        mLinearActionListener = linearActionListener
        this.categoryId = categoryId

        // A null list leaves mData empty, so getCount returns 0.
        mData.clear()
        data?.apply { mData.addAll(this) }
    }

    override fun getItemData(position: Int): RecommendPager? {
        // Positions past the end return null instead of throwing; with a size of 2, position 2
        // gives null.
        return if (mData.size > position) mData[position] else null
    }

    override fun dataEquals(oldData: RecommendPager?, newData: RecommendPager?): Boolean {
        // Pages match on type only, and two nulls count as equal.
        return oldData?.type == newData?.type
    }

    override fun getDataPosition(data: RecommendPager?): Int {
        // indexOf uses data class equality, so it finds the first page with the same type and
        // returns -1 when none matches.
        return if (data == null) -1 else mData.indexOf(data)
    }

    fun setNewData(data: List<RecommendPager>){
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mData.size
    }

    fun getRecommendStaggeredFragment():RecommendStaggeredFragment?{
        return getFragmentByPosition(0) as? RecommendStaggeredFragment
    }

    fun getRecommendListFragment():RecommendFragment?{
        // The linear page exists only as the second page, so a one-page list returns null. as?
        // also returns null when the fragment there is another type.
        return if (count>1){
            getFragmentByPosition(1) as? RecommendFragment
        }else{
            null
        }
    }


}
