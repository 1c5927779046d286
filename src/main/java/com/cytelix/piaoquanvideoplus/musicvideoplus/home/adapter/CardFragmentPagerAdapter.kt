/*
 * Feeds a FragmentStatePagerAdapter with CardPointVideoPlayerFragment pages and exposes each
 * page's CardView and a shared base elevation through CardAdapter. Pages must be added with
 * addCardFragment, and their list order fixes their positions. When the pager instantiates a page
 * it may hand back a restored fragment, which then replaces the stored entry so later lookups
 * reach the attached instance.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter

import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.CardPointVideoPlayerFragment

/**
 * fm must not be null, because the !! throws before the superclass is built.
 */
class CardFragmentPagerAdapter(fm: FragmentManager?, baseElevation: Float) : FragmentStatePagerAdapter(fm!!), CardAdapter {
    var TAG = this.javaClass.simpleName
    private val mFragments: MutableList<CardPointVideoPlayerFragment>
    private val mBaseElevation: Float

    override fun getBaseElevation(): Float {
        return mBaseElevation
    }

    override fun getCardViewAt(position: Int): CardView {
        // Throws if that fragment has no card view yet, because of the !!.
        return mFragments[position].getCardView()!!
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        LogUtils.d("CardFragmentPagerAdapter", "destroyItem---》$position")
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        if (fragment is CardPointVideoPlayerFragment) {
            // Swapping in the returned instance keeps getCardViewAt and getItem pointing at the
            // fragment the pager actually shows.
            mFragments[position] = fragment
        }
        LogUtils.d("CardFragmentPagerAdapter", "instantiateItem---》$position")
        return fragment
    }

    fun addCardFragment(fragment: CardPointVideoPlayerFragment) {
        mFragments.add(fragment)
    }

    init {
        mFragments = ArrayList()
        mBaseElevation = baseElevation
    }
}
