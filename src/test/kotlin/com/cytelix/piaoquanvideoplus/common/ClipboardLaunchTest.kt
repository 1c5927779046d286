package com.cytelix.piaoquanvideoplus.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ClipboardLaunchTest {
    @get:Rule
    val api = ApiServerRule()

    private fun clip(text: String) {
        val app = App.get()
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", text))
    }

    @Test
    fun sharedTextOnTheClipboardIsReadIntoTheAppAtStart() {
        // A share text as the H5 page writes it: the video in data.content, the launch report in reportData.
        clip(CLIP_FLAG_PREFIX_NEW +
            "{\"type\":1,\"data\":{\"content\":\"{\\\"id\\\":42}\",\"isEncoded\":0,\"cutBoardInfo\":\"from-h5\"}," +
            "\"reportData\":{\"content\":{\"downloadFromVideoId\":42,\"downloadFromAppType\":\"7\"},\"isEncoded\":0}}" +
            CLIP_FLAG_SUFFIX_NEW)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper()

        val app = App.get()
        assertEquals(42, app.h5MsgVid)
        assertEquals("7", app.cutBoard)
        assertEquals("from-h5", app.cutBoardInfo)
    }

    @Test
    fun otherTextLeavesTheAppAsItWas() {
        clip("just some text")
        val before = App.get().h5MsgVid
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertEquals(before, App.get().h5MsgVid)
        assertEquals("", App.get().cutBoardInfo ?: "")
    }
}
