package com.cytelix.piaoquanvideoplus.musicvideoplus

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.MainActivity
import com.cytelix.piaoquanvideoplus.musicvideoplus.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The music-video home's settings tab opens the settings screen through its ARouter path. */
@RunWith(RobolectricTestRunner::class)
class MusicVideoRouteTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun theSettingsTabOpensTheSettingsScreenByItsRoute() {
        // ARouter is inited once a process, by the first App; the tests of this JVM each have their own App, so it
        // is inited again on this one (destroy is allowed in debug mode only).
        ARouter.openDebug()
        ARouter.getInstance().destroy()
        ARouter.init(RuntimeEnvironment.getApplication())
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()

        home.get().findViewById<View>(R.id.ll_home_tab_setting).performClick()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started?.component?.className)
        // the home's requests are still out: closed, it drops their answers instead of laying out players in the next test
        home.pause().stop().destroy()
    }
}
