/*
 * Runs the first launch twice, once for each answer to the protocol dialog that SplashActivity
 * shows during setup. Each test presses one dialog button, then moves the main looper's clock
 * three seconds so the splash's delayed work runs. It then checks the stored agreement flag and
 * which activity, if any, the splash started. On acceptance, the splash's own intent is fed to a
 * real MainActivity so that its tab bar can be counted.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The start: the launcher's splash asks for the protocol; accepted it goes on to the tab screen, declined it ends. */
@RunWith(RobolectricTestRunner::class)
class ShellStartTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun acceptingTheProtocolGoesOnToMainWithItsTabs() {
        // the feed's first video shows an endlessly repeating scroll guide: frames run only as the clock moves
        ShadowChoreographer.setPaused(true)
        // the user allows what the splash asks for
        shadowOf(App.get()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
        // Setup shows the protocol dialog, so getLatestDialog on the next line finds it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_confirm_button).performClick()
        // past the splash's 2.5 s fallback timer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        // The flag is read with a false default, so an entry that was never written counts as not
        // agreed.
        assertTrue(PrefUtils.getBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", false))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is built from the intent the splash produced, so any extras the splash set
        // reach it.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // home, follow, upload, message, mine
        assertEquals(5, main.findViewById<RecyclerView>(R.id.tab_bar).adapter!!.itemCount)
    }

    @Test
    fun decliningTheProtocolEndsTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // No permissions are granted here; the cancel button is the only thing pressed.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_cancel_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertTrue(splash.isFinishing)
        assertFalse(PrefUtils.getBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", false))
        // Three seconds is past the 2.5 s timer, so a null here shows that declining stops the
        // hand-off to MainActivity, not just delays it.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
