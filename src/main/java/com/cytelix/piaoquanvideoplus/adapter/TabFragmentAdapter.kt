/*
 * Pages a fixed list of ready-made fragments, with titles taken by the same index for the
 * TabLayout. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed, and the
 * others stop at STARTED.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * A fixed set of fragments with their tab titles, in the same order, for a ViewPager and its TabLayout.
 */
class TabFragmentAdapter(
    private val fragments: List<Fragment>,
    private val titles: List<String>,
    fragmentManager: FragmentManager,
    private val context: Context
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns the existing instance. FragmentPagerAdapter calls this only when no fragment for the
     * position is already held by the manager.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A titles list shorter than the fragments gives a null title for the extra pages instead of
     * an exception.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
