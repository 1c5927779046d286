/*
 * Checks the splash ad flow under Robolectric for a channel whose ad never arrives: the listener
 * must get exactly one onClose, no onShow, and one "adRequest" event carrying the config's code,
 * channel and crowd. A second test checks that the factory yields no provider for an unknown
 * channel.
 */
package com.cytelix.advertisement

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.cytelix.advertisement.bean.AdConfigInfoVO
import com.cytelix.advertisement.listener.AdBusinessEventListener
import com.cytelix.advertisement.listener.SplashAdListener
import com.cytelix.advertisement.platform.AdProviderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    private fun config(channel: String) = AdConfigInfoVO("9000", ConfigConstant.AD_TYPE_SPLASH, channel, 0, 1, 0, 2)

    @Test
    fun aSplashAdThatDoesNotComeClosesTheSplashAfterReportingTheRequest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = ArrayList<AdBusinessEventListener.BusinessParams>()
        // The factory gives a provider for the "qq" channel. For an unknown channel it returns
        // null, which the second test asserts.
        val provider = AdProviderFactory().get(config("qq"), object : AdBusinessEventListener {
            override fun onAdBusinessEvent(businessParams: AdBusinessEventListener.BusinessParams) {
                // A copy is recorded, so the assertions see each event as it was when it was
                // posted.
                events.add(businessParams.copy())
            }
        })!!
        var closed = 0
        var shown = false
        provider.showSplashAd(activity, FrameLayout(activity), object : SplashAdListener {
            override fun onSplashAdViewLoad(splashAdView: View) {}
            override fun onShow() { shown = true }
            override fun onClose() { closed++ }
        })
        // Runs the queued main-thread work, so the request, its failure and the close callback all
        // happen before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, closed)
        assertFalse(shown)
        // Exactly one event is expected: only the request is reported, with no show or click
        // events.
        assertEquals(listOf("adRequest"), events.map { it.businessType })
        assertEquals("qq", events[0].adChannel)
        assertEquals("9000", events[0].adCode)
        assertEquals(2, events[0].adCrowd)
        assertEquals(ConfigConstant.AD_POSITION_SPLASH, events[0].adPosition)
    }

    @Test
    fun anUnknownAdChannelHasNoProvider() {
        assertNull(AdProviderFactory().get(config("other"), object : AdBusinessEventListener {
            override fun onAdBusinessEvent(businessParams: AdBusinessEventListener.BusinessParams) {}
        }))
    }
}
