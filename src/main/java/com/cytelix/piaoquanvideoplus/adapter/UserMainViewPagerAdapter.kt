/*
 * Supplies a ViewPager with one UserMainPageVideoListFragment per GroupBean in mData. Each
 * fragment receives the header bean, its group, and whether there is more than one group. Only the
 * secondary constructor sets the lateinit userMainHeaderBean, so getItem needs an adapter built
 * through it. setNewData and remove change mData and then call notifyDataSetChanged. dataEquals
 * and getDataPosition answer the base class using GroupBean equality and indexOf.
 */
package com.cytelix.piaoquanvideoplus.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageVideoListFragment
import com.cytelix.piaoquanvideoplus.bean.GroupBean
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.util.adapter.OpenFragmentStatePagerAdapter

/**
 * 个人主页视频分组viewPager
 */
class UserMainViewPagerAdapter(fragmentManager: FragmentManager, val viewPager: ViewPager) : OpenFragmentStatePagerAdapter<GroupBean>(fragmentManager) {
    private lateinit var userMainHeaderBean :UserMainHeaderBean
    var mData = arrayListOf<GroupBean>()
    fun setNewData(data: List<GroupBean>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }
    constructor(userMainHeaderBean: UserMainHeaderBean, fragmentManager: FragmentManager, viewPager: ViewPager, data: List<GroupBean>?) : this(fragmentManager, viewPager) {
        mData.clear()
        this.userMainHeaderBean = userMainHeaderBean
        if (data != null) {
            mData.addAll(data)
        }
    }
    /**
     * Returns null for a position past the end instead of throwing; negative positions are not
     * guarded.
     */
    override fun getItemData(position: Int): GroupBean? {
        return if (mData.size > position) {
            mData[position]
        } else {
            null
        }
    }

    override fun getItem(position: Int): Fragment {
        // The last argument is true only when at least two groups are loaded.
        return UserMainPageVideoListFragment.newInstance(userMainHeaderBean,getItemData(position), mData.size > 1) as Fragment
    }

    override fun getCount(): Int {
        return mData.size
    }
    /**
     * removeAt throws IndexOutOfBoundsException for a position outside mData.
     */
    fun remove(position: Int){
        mData.removeAt(position)
        notifyDataSetChanged()
    }

    override fun dataEquals(oldData: GroupBean?, newData: GroupBean?): Boolean {
        return oldData == newData
    }

    /**
     * Gives -1 for null or for a group no longer in mData.
     */
    override fun getDataPosition(data: GroupBean?): Int {
        return if (data == null) {
            -1
        } else {
            mData.indexOf(data)
        }
    }

    /**
     * Returns null when there is no fragment at that position or when it is of another type.
     */
    fun getCachedFragmentByPosition(position: Int): UserMainPageVideoListFragment? {
        return getFragmentByPosition(position) as? UserMainPageVideoListFragment
    }
}
