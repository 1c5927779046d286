/*
 * Checks that PushManager.onPush sends three kinds of push to the right screen: a video's detail,
 * the message tab of MainActivity, and the fans page. Each test hands onPush a PushBean with the
 * application context. It then collects the activities the app context started through
 * startedUntil, which drains Robolectric's started-activity queue into an ordered list while
 * api.waitFor polls. The intent found is then checked for its extras, or opened as a real activity
 * to see which page or tab it lands on. View animations run for real during each test and go back
 * to Robolectric's stepping after it.
 */
package com.cytelix.piaoquanvideoplus.push

import android.content.Intent
import android.os.Looper
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MessageFragment
import com.cytelix.piaoquanvideoplus.activity.user.FansAndFollowActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.Main2ChildEvent
import com.cytelix.stub.apiserver.Store
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView

@RunWith(RobolectricTestRunner::class)
class PushRoutingTest {
    /**
     * Gives each test the API server rule, whose Store holds the videos the pushes refer to and
     * whose waitFor the polling below relies on.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * A getter rather than a stored value, so each use reads App.get() at that moment.
     */
    private val app get() = App.get()

    /** The feed's scroll guide repeats for ever: Robolectric's stepping of view animations would never let the looper idle. */
    @Before
    fun realViewAnimations() = ShadowView.setUseRealViewAnimations(true)

    /**
     * Puts the global ShadowView setting back after each test, so tests run later in the same
     * process get stepped animations again.
     */
    @After
    fun steppedViewAnimations() = ShadowView.setUseRealViewAnimations(false)

    /** The activities the app context started, in order, until [until] matches one (or none is left). */
    private fun startedUntil(until: (Intent) -> Boolean): List<Intent> {
        // Declared outside the polled block so that starts drained in earlier rounds are kept when
        // the block runs again.
        val seen = ArrayList<Intent>()
        // Each round drains every start queued since the last one and answers whether any start
        // seen so far matches. The list returned holds all of them, matching or not, oldest first.
        api.waitFor {
            // the shadow hands back the latest start first
            seen.addAll(generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed())
            seen.any(until)
        }
        return seen
    }

    @Test
    fun aPushForOneOfMyVideosOpensItsDetail() {
        // The main screen is running before the push comes in.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Takes any video the Store holds, under the lock on Store that every read of it in these
        // tests takes.
        val videoId = synchronized(Store) { Store.videos.keys.first() }

        // The push is built from 13 and the video's id. The test only expects it to end in that
        // video's detail screen.
        PushManager.onPush(app, PushManager.PushBean(13, videoId))

        val detail = startedUntil { it.component?.className == VideoDetailActivity::class.java.name }.last()
        // The detail intent must carry the chosen video as the parcelable selectedVideoBean, with
        // the same id.
        assertEquals(videoId, detail.getParcelableExtra<VideoBean>("selectedVideoBean")!!.id)
    }

    @Test
    fun aPushForSystemMessagesSelectsTheMessageTab() {
        // No MainActivity exists yet here. Idling the main looper runs whatever onPush queued on
        // it before the polling starts.
        PushManager.onPush(app, PushManager.PushBean(7, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The route passes through MainActivity, so the start to look for is the one that carries
        // PUSH_DATA.
        val withData = startedUntil { it.hasExtra("PUSH_DATA") }.last()
        assertEquals(MainActivity::class.java.name, withData.component!!.className)
        assertEquals(Main2ChildEvent(2, Constants.InMessageTabType.NOTIFY.type), withData.getParcelableExtra<Main2ChildEvent>("PUSH_DATA"))

        // Delivers that intent to a freshly set-up MainActivity through newIntent, as a second
        // start of a running main screen would.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().newIntent(withData).get()
        shadowOf(Looper.getMainLooper()).idle()
        // single throws unless exactly one fragment is visible, so the message fragment must be
        // the only one shown.
        assertTrue(main.supportFragmentManager.fragments.single { it.isVisible } is MessageFragment)
    }

    @Test
    fun aFansPushOpensTheFansPage() {
        // The controller is kept so the main screen can be destroyed at the end.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        PushManager.onPush(app, PushManager.PushBean(10, 0))

        val fans = startedUntil { it.component?.className == FansAndFollowActivity::class.java.name }.last()
        // The fans intent is opened as a real FansAndFollowActivity, so that its own handling of
        // the extras decides the page.
        val page = Robolectric.buildActivity(FansAndFollowActivity::class.java, fans).setup()
        // After setup the pager must show page 1, chosen from the intent the push produced.
        assertEquals(1, page.get().findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem)
        // Both screens are torn down, the newer first, so neither keeps running into the next
        // test.
        page.pause().stop().destroy()
        main.pause().stop().destroy()
    }
}
