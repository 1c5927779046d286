/*
 * Drives the red packet flow from the activity the server runs. serverRunsActivity sets it, and
 * fetchActivityInfo reads it back through doAfterGetActivityInfo. The fetched info then feeds the
 * finish window, the web page and the home feed entrance. The page test checks that a bridge call
 * from script is answered with the current user's uid. The feed test checks that the floating
 * entrance appears and that tapping it starts RedPacketActivity.
 */
package com.cytelix.piaoquanvideoplus.h5

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.RedPacketActivity
import com.cytelix.piaoquanvideoplus.h5.redpacket.doAfterGetActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.showCurrentActivityFinish
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.stub.apiserver.H5Activity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class RedPacketTest {
    @get:Rule
    val api = ApiServerRule()

    /** The server's running activity, in ActivityInfo's fields. */
    private fun serverRunsActivity(id: Int, personJoinStatus: Int) {
        H5Activity.current = JsonObject().apply {
            addProperty("activityDate", "2026-12-14"); addProperty("appActivityId", id)
            addProperty("activityMoney", 100000); addProperty("guessAmount", 1234)
            addProperty("preShareMoney", 88); addProperty("preCalShareMoney", 66)
            addProperty("personJoinStatus", personJoinStatus); addProperty("hasActivityGoing", 1)
            addProperty("needPlayCount", 10); addProperty("finishPlayCount", 3); addProperty("h5Url", "")
        }
    }

    /**
     * Turns the callback into a return value: the callback sets a local and waitFor polls until it
     * is set, so the final !! cannot throw once the wait has returned.
     */
    private fun fetchActivityInfo(): ActivityInfo {
        var got: ActivityInfo? = null
        doAfterGetActivityInfo(false) { got = it }
        api.waitFor { got != null }
        return got!!
    }

    @Test
    fun theActivityInfoIsTheServersAndAFinishedActivityShowsItsFinishWindowOnce() {
        serverRunsActivity(77, personJoinStatus = 4)
        api.answerWeChatSignIn("code-red-packet")
        val info = fetchActivityInfo()
        assertEquals(77, info.appActivityId)
        assertEquals(3, info.finishPlayCount)
        assertTrue(info.h5Url.startsWith("http://"))

        // A plain Activity is enough to host the window.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first call returns true and posts the window. The looper is drained before its text
        // view is looked up.
        assertTrue(showCurrentActivityFinish(host, info))
        ShadowLooper.idleMainLooper()
        val window = host.window.decorView.findViewById<View>(R.id.expect_money_text)
        assertNotNull(window)
        // once per activity
        assertFalse(showCurrentActivityFinish(host, info))
    }

    @Test
    fun thePageLoadsTheServersUrlAndItsLoginCallIsAnsweredWithTheCurrentUser() {
        serverRunsActivity(78, personJoinStatus = 1)
        api.answerWeChatSignIn("code-red-packet")
        val info = fetchActivityInfo()
        val intent = Intent(App.get(), RedPacketActivity::class.java).putExtra("activityInfo", info)
        val page = Robolectric.buildActivity(RedPacketActivity::class.java, intent).setup().get()
        // The WebView is found by walking the decor view's tree.
        val webView = findWebView(page.window.decorView)!!
        // Only a prefix is compared, so the loaded url may carry more after the served one.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith(info.h5Url))

        // The page's bridge script asks for the user as the served page does.
        val native = shadowOf(webView).getJavascriptInterface("JsBridgeNative")
        // Calls the bridge's send method by reflection with the name appLogin, an empty second
        // argument and the id js_0, as a script call would.
        native.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java)
            .apply { isAccessible = true }
            .invoke(native, "appLogin", "", "js_0")
        // The answer is evaluated as script on the main looper, which is drained first.
        ShadowLooper.idleMainLooper()
        val answer = shadowOf(webView).lastEvaluatedJavascript
        // The answer must carry the same id js_0 so the page can match it to its call. The script
        // itself is the failure message.
        assertTrue(answer, answer.contains("_answer") && answer.contains("js_0"))
        assertTrue(answer, answer.contains(currentUser!!.uid.toString()))
    }

    @Test
    fun theFeedShowsTheEntranceOfARunningActivityAndATapOpensTheRedPacketPage() {
        serverRunsActivity(79, personJoinStatus = 1)
        // Pauses Robolectric's choreographer so frame callbacks do not fire on their own while the
        // feed loads.
        ShadowChoreographer.setPaused(true)
        // Stored before MainActivity is built, so the home sees it from its start.
        PrefUtils.putBoolean(App.get(), "APP_AGREE_USER_PROTOCOL", true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        // the launch's activity answer comes before the feed is laid out; coming back to the app asks again
        api.waitFor { (home.get().findViewById<RecyclerView>(R.id.swipe_target)?.adapter?.itemCount ?: 0) > 0 }
        home.pause().resume()
        var entrance: View? = null
        // The lookup is repeated on each poll because the entrance may only become visible after
        // the second answer. The last view found is kept for the click.
        api.waitFor {
            entrance = home.get().findViewById(R.id.red_packet_float_view)
            entrance?.visibility == View.VISIBLE
        }
        entrance!!.performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes the intent it returns, so any activity started earlier is
        // passed over until RedPacketActivity's intent comes.
        api.waitFor { app.nextStartedActivity?.component?.className == RedPacketActivity::class.java.name }
        // Takes the home through its whole lifecycle before the test ends.
        home.pause().stop().destroy()
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    private fun findWebView(v: View): WebView? {
        if (v is WebView) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findWebView(v.getChildAt(i))?.let { return it }
        return null
    }
}
