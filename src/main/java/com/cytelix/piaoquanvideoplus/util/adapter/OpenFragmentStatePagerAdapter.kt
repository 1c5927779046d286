/*
 * Keeps three lists indexed by page position: live fragments, the data each page was made from,
 * and state saved when a page was scrolled away. It also keeps one pending FragmentTransaction.
 * instantiateItem and destroyItem queue adds and removes on that transaction, and finishUpdate
 * commits them at once. notifyDataSetChanged rebuilds the lists at each page's new data position
 * before the pager calls getItemPosition. saveState returns null, so none of this survives
 * recreation.
 */
package com.cytelix.piaoquanvideoplus.util.adapter

import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.viewpager.widget.PagerAdapter

/**
 * Fragment pager adapter whose pages follow their data when the data set changes: on
 * notifyDataSetChanged a page whose data ([getDataPosition]) moved keeps its fragment at the new
 * position, a page whose data is gone or no longer [dataEquals] the data there is destroyed and
 * made again by [getItem]. Fragments of pages scrolled away are removed with their state saved.
 */
abstract class OpenFragmentStatePagerAdapter<T>(private val fragmentManager: FragmentManager) : PagerAdapter() {

    /**
     * Indexed by page position. An entry is null where no page fragment is live.
     */
    private var fragments = ArrayList<Fragment?>()
    /**
     * The data each fragment was made with, checked by dataEquals on the next data change.
     */
    private var itemData = ArrayList<T?>()
    /**
     * State saved when a position was destroyed, applied to the next fragment created there.
     */
    private var savedStates = ArrayList<Fragment.SavedState?>()
    /**
     * Opened lazily by transaction() and committed and cleared in finishUpdate.
     */
    private var curTransaction: FragmentTransaction? = null
    private var currentPrimaryItem: Fragment? = null

    /**
     * Creates a new fragment. It is called only when no live fragment is held for the position.
     */
    abstract fun getItem(position: Int): Fragment

    abstract fun getItemData(position: Int): T?

    abstract fun dataEquals(oldData: T?, newData: T?): Boolean

    /**
     * Returns where the given old data sits now. Any value outside 0 until count drops that page.
     */
    abstract fun getDataPosition(data: T?): Int

    fun getFragmentByPosition(position: Int): Fragment? = fragments.getOrNull(position)

    fun getCurrentPrimaryItem(): Fragment? = currentPrimaryItem

    /**
     * Pads with nulls so a sparse position can be set. For example, with size 2 and position 4,
     * three nulls are added and then index 4 is set.
     */
    private fun <E> ArrayList<E?>.putAt(position: Int, value: E?) {
        while (size <= position) add(null)
        set(position, value)
    }

    private fun transaction(): FragmentTransaction =
        curTransaction ?: fragmentManager.beginTransaction().also { curTransaction = it }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A fragment already held for the position is reused, and no transaction is queued.
        fragments.getOrNull(position)?.let { return it }
        val fragment = getItem(position)
        // The saved state is not cleared here. It stays until this position is destroyed again or
        // the data changes.
        savedStates.getOrNull(position)?.let { fragment.setInitialSavedState(it) }
        // Both flags start off. setPrimaryItem turns them on for the page that becomes current.
        fragment.setMenuVisibility(false)
        @Suppress("DEPRECATION") fragment.userVisibleHint = false // BaseFragment loads its data once its page is shown
        fragments.putAt(position, fragment)
        // The data is recorded now so a later notifyDataSetChanged can find where this page's data
        // has moved.
        itemData.putAt(position, getItemData(position))
        // The add is only queued. finishUpdate commits all queued changes together.
        transaction().add(container.id, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as Fragment
        // The fragment is looked up by identity rather than by the given position, because
        // notifyDataSetChanged may have moved it to another index.
        val index = fragments.indexOf(fragment)
        if (index >= 0) {
            // State can be saved only while the fragment is added to the FragmentManager. A
            // fragment whose add was never committed gets null.
            savedStates.putAt(index, if (fragment.isAdded) fragmentManager.saveFragmentInstanceState(fragment) else null)
            fragments[index] = null
        }
        // Clearing the reference stops setPrimaryItem from later toggling flags on a fragment that
        // has been removed.
        if (fragment === currentPrimaryItem) currentPrimaryItem = null
        transaction().remove(fragment)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as? Fragment
        // The pager calls this on every layout pass. The identity check makes repeated calls for
        // the same page do nothing.
        if (fragment !== currentPrimaryItem) {
            currentPrimaryItem?.setMenuVisibility(false)
            fragment?.setMenuVisibility(true)
            @Suppress("DEPRECATION") currentPrimaryItem?.userVisibleHint = false
            @Suppress("DEPRECATION") fragment?.userVisibleHint = true
            currentPrimaryItem = fragment
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Runs the queued adds and removes synchronously, even after the host has saved its state.
        // Changes made at that point are not part of the saved state.
        curTransaction?.commitNowAllowingStateLoss()
        curTransaction = null
    }

    /**
     * A page's view is its fragment's view, which exists once the commit in finishUpdate has run.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = (`object` as Fragment).view === view

    /**
     * The position of a page's fragment after the last data change, or POSITION_NONE when its page
     * is gone.
     */
    override fun getItemPosition(`object`: Any): Int {
        // Reports the index in the rebuilt list. For example, a fragment moved from 2 to 0 reports
        // 0, and one that was dropped reports POSITION_NONE, so the pager destroys it.
        val index = fragments.indexOf(`object` as? Fragment)
        return if (index < 0) POSITION_NONE else index
    }

    override fun notifyDataSetChanged() {
        val newFragments = ArrayList<Fragment?>()
        val newData = ArrayList<T?>()
        val newStates = ArrayList<Fragment.SavedState?>()
        // Walks every position that has a live fragment or a saved state, since the two lists can
        // differ in length.
        for (i in 0 until maxOf(fragments.size, savedStates.size)) {
            val fragment = fragments.getOrNull(i)
            val state = savedStates.getOrNull(i)
            if (fragment == null && state == null) continue
            val data = itemData.getOrNull(i)
            // For example, data that sat at 0 and now sits at 2 moves its fragment, data and state
            // to index 2.
            val newPosition = getDataPosition(data)
            // A page is kept only if its new position is in range and the data there still equals
            // its old data. Anything else is left out of the new lists, so its fragment later gets
            // POSITION_NONE and its saved state is dropped.
            if (newPosition in 0 until count && dataEquals(data, getItemData(newPosition))) {
                newFragments.putAt(newPosition, fragment)
                newData.putAt(newPosition, data)
                newStates.putAt(newPosition, state)
            }
        }
        fragments = newFragments
        itemData = newData
        savedStates = newStates
        // The lists are swapped before super runs, because the pager calls getItemPosition during
        // this notification and needs the new indexes.
        super.notifyDataSetChanged()
    }

    /**
     * No state is returned, so after recreation all three lists start empty.
     */
    override fun saveState(): Parcelable? = null

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}
}
