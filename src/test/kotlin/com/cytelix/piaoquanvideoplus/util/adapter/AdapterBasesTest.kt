/*
 * Checks two adapter bases the app builds its lists and pagers on. BaseMultiItemExpandAdapter must
 * pick each row's layout by its item type, keep a mutable list it is given as its data, and copy a
 * read-only one so rows can be added. OpenFragmentStatePagerAdapter must move existing page
 * fragments to their data's new positions after notifyDataSetChanged, and replace the fragments
 * whose data is gone. It learns where data went through getItemData, dataEquals and
 * getDataPosition, which Pages answers from its names list. A plain Application runs in place of
 * the app's own class.
 */
package com.cytelix.piaoquanvideoplus.util.adapter

import android.app.Application
import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdapterBasesTest {

    /**
     * A row carries only the item type that the adapter picks a layout by.
     */
    private data class Row(override val itemType: Int) : MultiItemEntity

    private class RowAdapter(data: List<Row>) : BaseMultiItemExpandAdapter<Row, BaseViewHolder>(data) {
        init {
            // Type 1 inflates the report bottom menu and type 2 the report input dialog. The test
            // tells them apart by a view id that each layout holds.
            addItemType(1, R.layout.layout_report_bottom_menu)
            addItemType(2, R.layout.layout_report_input_dialog)
        }

        /**
         * Nothing is bound; only the inflated layout is checked.
         */
        override fun convert(holder: BaseViewHolder, item: Row) {}
    }

    @Test
    fun eachItemTypeGetsItsOwnLayoutAndAMutableListIsKeptAsTheData() {
        val rows = mutableListOf(Row(2), Row(1))
        val adapter = RowAdapter(rows)
        // The adapter's data is the very list passed in, not a copy.
        assertSame(rows, adapter.data)
        // Serves only as the parent for inflation; the adapter is never set on it.
        val parent = RecyclerView(ApplicationProvider.getApplicationContext()).apply { layoutManager = LinearLayoutManager(context) }
        // Position 0 holds Row(2), so it gets the type-2 layout with report_input_edit. Position 1
        // holds Row(1) and gets the type-1 layout with report_reason_container.
        val second = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0))
        val first = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1))
        assertEquals(R.id.report_input_edit, second.getView<android.view.View>(R.id.report_input_edit).id)
        assertEquals(R.id.report_reason_container, first.getView<android.view.View>(R.id.report_reason_container).id)

        // A read-only list is copied into a list the adapter can grow.
        val fromReadOnly = RowAdapter(listOf(Row(1)))
        fromReadOnly.addData(Row(2))
        assertEquals(listOf(Row(1), Row(2)), fromReadOnly.data)
    }

    class PageFragment : Fragment() {
        /**
         * Reads the name that getItem put in the arguments. This is how the test tells fragments
         * apart after they move.
         */
        val name: String get() = requireArguments().getString("name")!!
    }

    /**
     * names is a var so the test can swap in a new list before calling notifyDataSetChanged.
     */
    private class Pages(fm: FragmentManager, var names: List<String>) : OpenFragmentStatePagerAdapter<String>(fm) {
        override fun getItem(position: Int): Fragment =
            PageFragment().apply { arguments = Bundle().apply { putString("name", names[position]) } }

        override fun getCount() = names.size
        /**
         * Returns the data at a position, or null past the end of the list.
         */
        override fun getItemData(position: Int) = names.getOrNull(position)
        override fun dataEquals(oldData: String?, newData: String?) = oldData == newData
        /**
         * Returns -1 for data no longer in names, as with "a" once "y" replaces it.
         */
        override fun getDataPosition(data: String?) = names.indexOf(data)
    }

    @Test
    fun pagesFollowTheirDataWhenTheDataSetChanges() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A fragment pager adapter adds its pages to the container by the pager's id, so the pager
        // needs a real id; any id from R will do.
        val pager = ViewPager(activity).apply { id = R.id.common_web_view }
        activity.setContentView(FrameLayout(activity).apply { addView(pager) })
        val adapter = Pages(activity.supportFragmentManager, listOf("a", "b", "c"))
        pager.adapter = adapter
        // Fragment transactions commit on the main looper, so idling it adds the first pages.
        shadowOf(Looper.getMainLooper()).idle()
        // With ViewPager's default offscreen limit of one, pages 0 and 1 exist while page 0 is
        // shown.
        val a = adapter.getFragmentByPosition(0) as PageFragment
        val b = adapter.getFragmentByPosition(1) as PageFragment
        assertEquals("a", a.name)

        // A page put in front moves the others on, keeping their fragments, and the pager stays on
        // the page it showed.
        adapter.names = listOf("x", "a", "b", "c")
        // getDataPosition("a") is now 1 and getDataPosition("b") is 2. Their fragments move up
        // one, and currentItem follows "a" from 0 to 1.
        adapter.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pager.currentItem)
        assertSame(a, adapter.getFragmentByPosition(1))
        assertSame(b, adapter.getFragmentByPosition(2))
        assertEquals("x", (adapter.getFragmentByPosition(0) as PageFragment).name)

        // A page whose data is replaced gets a new fragment; the old one is removed.
        adapter.names = listOf("x", "y", "b", "c")
        // getDataPosition("a") is now -1, so a's fragment is removed and position 1 gets a new
        // fragment from getItem for "y".
        adapter.notifyDataSetChanged()
        shadowOf(Looper.getMainLooper()).idle()
        val y = adapter.getFragmentByPosition(1) as PageFragment
        assertNotSame(a, y)
        assertEquals("y", y.name)
        assertFalse(a.isAdded)
        assertSame(b, adapter.getFragmentByPosition(2))
    }
}
