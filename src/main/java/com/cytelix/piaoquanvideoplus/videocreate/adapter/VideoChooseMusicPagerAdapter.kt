/*
 * Pages one VideoChooseMusicListFragment per music category in a ViewPager, building each fragment
 * from the category at its position. The category list is copied into mData when the adapter is
 * built. dataEquals compares categories by cateId, getDataPosition finds a category's index in
 * mData, and getCachedFragmentByPosition returns an already built list fragment.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.util.adapter.OpenFragmentStatePagerAdapter
import com.cytelix.piaoquanvideoplus.videocreate.fragment.VideoChooseMusicListFragment

import org.jetbrains.anko.AnkoLogger

class VideoChooseMusicPagerAdapter @JvmOverloads constructor(
    fragmentManager: FragmentManager,
    val viewPager: ViewPager,
    data: List<VideoChooseMusicCategoryNameBean>? = null
) : OpenFragmentStatePagerAdapter<VideoChooseMusicCategoryNameBean>(fragmentManager), AnkoLogger {

    var mData: ArrayList<VideoChooseMusicCategoryNameBean> = ArrayList()
    var fragmentManager: FragmentManager = fragmentManager

    init {
        // The data is copied, so later changes to the caller's list do not reach the pager; a null
        // list leaves the pager empty.
        mData.clear()
        data?.let {
            mData.addAll(it)
        }
    }

    override fun getItemData(position: Int): VideoChooseMusicCategoryNameBean? {
        // An out-of-range position returns null instead of throwing, and getItem then passes that
        // null to newInstance.
        return if (mData.size > position) mData[position] else null
    }

    override fun getItem(position: Int): Fragment {
        val itemData = getItemData(position)
        return VideoChooseMusicListFragment.newInstance(itemData)
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun dataEquals(
        oldData: VideoChooseMusicCategoryNameBean?,
        newData: VideoChooseMusicCategoryNameBean?
    ): Boolean {
        // Two nulls compare equal, and so do a null and a bean whose cateId is null.
        return oldData?.cateId == newData?.cateId
    }

    override fun getDataPosition(data: VideoChooseMusicCategoryNameBean?): Int {
        // indexOf uses the bean's equals rather than cateId, so it can disagree with dataEquals;
        // an absent bean gives -1.
        return if (data != null) mData.indexOf(data) else -1
    }

    /**
     * Returns null when the fragment found at that position is null or of another type.
     */
    fun getCachedFragmentByPosition(position: Int): VideoChooseMusicListFragment? {
        val fragment = getFragmentByPosition(position)
        return if (fragment !is VideoChooseMusicListFragment) {
            null
        } else {
            fragment
        }
    }
}
