/*
 * Subclasses supply pageCount and createFragment, which back getCount and getItem. instantiateItem
 * records the fragment the base returns for each position, and destroyItem removes it, so the map
 * holds only the pages the pager currently keeps. The resume-only-current behaviour keeps just the
 * shown page resumed.
 */
package com.cytelix.piaoquanvideoplus.util.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * FragmentStatePagerAdapter that keeps the fragments it has instantiated, so callers can reach
 * the page fragment at a position with [getRegisteredFragment].
 */
abstract class BetterFragmentStatePagerAdapter(fm: FragmentManager?) :
    FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Maps position to fragment. get returns null for a page that was never instantiated or has
     * already been destroyed.
     */
    private val registeredFragments = SparseArray<Fragment>()

    abstract fun pageCount(): Int

    abstract fun createFragment(position: Int): Fragment

    override fun getCount(): Int = pageCount()

    /**
     * The base calls this only when it holds no fragment for the position.
     */
    override fun getItem(position: Int): Fragment = createFragment(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super returns either the fragment it already holds for the position or a new one from
        // getItem, restoring any saved state. Recording its result covers both cases.
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The entry is removed here, and a later instantiateItem at this position records the new
        // fragment.
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    fun getRegisteredFragment(position: Int): Fragment? = registeredFragments.get(position)
}
