/*
 * Starts SplashActivity with the protocol already agreed and the permission alert already shown,
 * so no dialog stands in its way, and with a cached ad placement for the splash page. It checks
 * that the splash goes on to MainActivity and finishes as soon as the ad side answers with no ad.
 * It does not wait for the fallback timer.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.os.Looper
import com.cytelix.advertisement.bean.AdConfigInfoVO
import com.cytelix.advertisement.bean.AdPositionInfoVO
import com.cytelix.advertisement.bean.SHOW_PAGE_SPLASH
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashNoAdTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theSplashGoesOnToMainAtOnceWhenTheCachedSplashAdDoesNotCome() {
        val app = App.get()
        PrefUtils.putBoolean(app, "APP_AGREE_USER_PROTOCOL", true)
        PrefUtils.putBoolean(app, "SPLASH_PERMISSION_ALERT", true)
        // One placement holding one ad config, tagged SHOW_PAGE_SPLASH so that the splash takes it
        // as its own.
        val splashPlace = AdPositionInfoVO(mutableListOf(AdConfigInfoVO("9000", 5, "qq", 0, 1, 0, 0)), SHOW_PAGE_SPLASH)
        // Stored as a JSON array of placements under the key the cached ad info is kept in.
        PrefUtils.putString(app, "key_cache_ad_info", Gson().toJson(listOf(splashPlace)))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Only what is due now runs: the ad's "no ad" answer, not the 2.5 s fallback timer.
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
