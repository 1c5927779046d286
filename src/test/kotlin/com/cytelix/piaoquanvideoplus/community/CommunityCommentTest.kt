/*
 * Robolectric tests of the community video detail page against the stub server. openVideoOne
 * builds the page for the seed's video 1 straight from Store. openVideoOnesMore signs in first and
 * opens the page's more window. Each test drives the UI and then waits until the server's Store
 * records the result: a comment row, a videoHated action report, or a report with a chosen reason.
 */
package com.cytelix.piaoquanvideoplus.community

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.stub.apiserver.Store
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import android.content.Intent

@RunWith(RobolectricTestRunner::class)
class CommunityCommentTest {
    @get:Rule
    val api = ApiServerRule()

    /** The community detail page of the seed's video 1. */
    private fun openVideoOne(): CommunityVideoDetailActivity {
        // Video 1's JSON is read under the Store lock and turned into a VideoBean, the extra the
        // page reads under videoBean.
        val video = Gson().fromJson(synchronized(Store) { Store.videos[1] }, VideoBean::class.java)
        val intent = Intent(App.get(), CommunityVideoDetailActivity::class.java).putExtra("videoBean", video)
        // Idles the main looper so that work the page posted during setup has run before the test
        // taps anything.
        return Robolectric.buildActivity(CommunityVideoDetailActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /** Signed in as [code]'s account, the detail of video 1 with its more window open. */
    private fun openVideoOnesMore(code: String): CommunityVideoDetailActivity {
        api.answerWeChatSignIn(code)
        // Signing in comes first, so that the more window's actions are sent as this user.
        return openVideoOne().also { it.findViewById<View>(R.id.community_detail_more).performClick(); ShadowLooper.idleMainLooper() }
    }

    @Test
    fun aCommentPostedOnACommunityVideoReachesTheServersList() {
        api.answerWeChatSignIn("code-community-comment")
        // The number is set on the in-memory user only; the server's record stays as the sign-in
        // made it.
        currentUser!!.phoneNumber = "13800000000"
        val page = openVideoOne()

        // The bottom bar's comment entry opens the input; send posts the first-level comment.
        page.findViewById<TextView>(R.id.community_detail_bottom_comment_text).performClick()
        ShadowLooper.idleMainLooper()
        // The comment input is not in the activity's content view, so the test searches for it
        // from the window's decor view.
        page.window.decorView.findViewById<EditText>(R.id.comment_edit_text).setText("拍得真好")
        page.window.decorView.findViewById<TextView>(R.id.comment_input_send).performClick()

        // The list is read afresh on each call, under the Store lock, because the server's thread
        // adds rows. It holds the comments on video 1 by the signed-in uid.
        val mine = { synchronized(Store) { Store.table("comments").filter { it.get("videoId").asInt == 1 && it.get("uid").asInt == currentUser!!.uid } } }
        api.waitFor { mine().isNotEmpty() }
        assertEquals(listOf("拍得真好"), mine().map { it.get("content").asString })
    }

    @Test
    fun notInterestedInTheDetailsMoreWindowReportsTheVideo() {
        val page = openVideoOnesMore("code-community-hate")
        // 不感兴趣 closes the window and tells the page, which reports the video as hated
        page.window.decorView.findViewById<View>(R.id.community_video_more_dislike).performClick()
        // Each entry in Store.reports maps field names to string values, with the request path
        // under path. The match needs the action-report path and a videoHated value.
        api.waitFor { synchronized(Store) { Store.reports.any { it["path"]!!.endsWith("video/videoActionReport") && it.values.contains("videoHated") } } }
    }

    @Test
    fun aReasonChosenInTheDetailsReportSheetReachesTheServer() {
        val page = openVideoOnesMore("code-community-report")
        // 举报 asks the server for its reasons and shows them in a sheet; a reason tapped is reported with the video
        page.window.decorView.findViewById<View>(R.id.community_video_more_report).performClick()
        var reasons: ViewGroup? = null
        // The reason sheet appears only after the server's reasons arrive, so the latest popup is
        // polled until it holds the container.
        api.waitFor { reasons = shadowOf(App.get()).latestPopupWindow?.contentView?.findViewById(R.id.report_reason_container); reasons != null }
        (0 until reasons!!.childCount).map { reasons!!.getChildAt(it) as TextView }.first { it.text == "侵犯权益" }.performClick()
        // The report's fields are strings, so videoId is compared with "1".
        api.waitFor { synchronized(Store) { Store.reports.any { it["path"]!!.endsWith("video/report") && it["videoId"] == "1" && it["reason"] == "侵犯权益" } } }
    }
}
