/*
 * Checks how ScrollLine maps playback progress to the line's x position on a 400 px wide view, and
 * how it reports drags once setMaxWidth limits the range. measure and layout must run first so the
 * view has its width before setProgress computes a position.
 */
package com.cytelix.piaoquanvideoplus.view

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cytelix.piaoquanvideoplus.view.clipview.ScrollLine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScrollLineTest {

    /**
     * Builds a single-pointer event at x, with y fixed at 10, and hands it straight to
     * onTouchEvent.
     */
    private fun touch(line: ScrollLine, action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        line.onTouchEvent(MotionEvent.obtain(now, now, action, x, 10f, 0))
    }

    @Test
    fun lineFollowsProgressAndReportsDragsAsAPercentageOfItsRange() {
        val line = ScrollLine(ApplicationProvider.getApplicationContext())
        line.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        line.layout(0, 0, 400, 50)

        line.setProgress(30, 120, 120000)
        // The position is 30/120 of the 400 px width: 100.
        assertEquals(100, line.xLocation)
        // Past the end it stops at the end; no duration puts it at the start.
        line.setProgress(500, 120, 120000)
        // 500/120 of 400 would pass the width, so the position is clamped to 400.
        assertEquals(400, line.xLocation)
        line.setProgress(30, 0, 0)
        assertEquals(0, line.xLocation)

        val reported = mutableListOf<String>()
        line.addOnScrollProgressCallback(object : ScrollLine.OnScrollLineListener {
            override fun onStartProgress(progress: Int) { reported += "$progress" }
            override fun onUp() { reported += "up" }
        })
        // Limited to the first 200 px, a drag to 50 is a quarter and a drag beyond stops at all.
        line.setMaxWidth(200)
        touch(line, MotionEvent.ACTION_DOWN, 50f)
        touch(line, MotionEvent.ACTION_MOVE, 350f)
        touch(line, MotionEvent.ACTION_UP, 350f)
        // Down and move each report one percentage (50/200 is 25, 350 clamps to 100), and up
        // reports only up.
        assertEquals(listOf("25", "100", "up"), reported)
        // The drag also moves the line, clamped to the 200 px limit rather than the full 400 px
        // width.
        assertEquals(200, line.xLocation)
    }
}
