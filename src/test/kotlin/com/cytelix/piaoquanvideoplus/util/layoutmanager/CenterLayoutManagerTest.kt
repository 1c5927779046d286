/*
 * Checks the centring that CenterLayoutManager's smooth scroller performs. calculateDtToFit must
 * return the distance from the item's centre to the centre of the list's padded box, whatever the
 * snap preference. Each call passes the item's start and end, then the box's start and end.
 */
package com.cytelix.piaoquanvideoplus.util.layoutmanager

import android.app.Application
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CenterLayoutManagerTest {

    /**
     * Built on the bare context. calculateDtToFit is called directly with edges, with no list
     * attached.
     */
    private val scroller = CenterLayoutManager.CenterSmoothScroller(ApplicationProvider.getApplicationContext())

    @Test
    fun smoothScrollPutsTheTargetItemInTheMiddleOfTheList() {
        // An item at 0..100 in a 300 px list moves 100 px on, its centre onto the list's 150.
        assertEquals(100, scroller.calculateDtToFit(0, 100, 0, 300, LinearSmoothScroller.SNAP_TO_START))
        // One past the middle moves back, whatever the snap preference.
        assertEquals(-200, scroller.calculateDtToFit(300, 400, 0, 300, LinearSmoothScroller.SNAP_TO_END))
        // A list with padding centres within the padded box.
        assertEquals(0, scroller.calculateDtToFit(150, 250, 100, 300, LinearSmoothScroller.SNAP_TO_ANY))
    }
}
