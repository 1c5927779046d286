/*
 * Holds the shared sign-in helper that the user and community tests use to put a signed-in user in
 * place through the app's own WeChat callback page.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.robolectric.Robolectric

/**
 * Answers a WeChat sign-in request as WeChat does: starts the app's WXEntryActivity and hands it
 * a SendAuth.Resp with [code] (a refusal when [errCode] is not ERR_OK), then waits until the
 * callback page has finished.
 */
fun ApiServerRule.answerWeChatSignIn(code: String, errCode: Int = BaseResp.ErrCode.ERR_OK): WXEntryActivity {
    // The page is only created, not resumed, because the response is handed to onResp directly
    // rather than through an intent.
    val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
    entry.onResp(SendAuth.Resp().apply {
        this.errCode = errCode
        this.code = code
    })
    // The page finishes once it has handled the response, so callers can read the signed-in state
    // as soon as this returns.
    waitFor { entry.isFinishing }
    return entry
}
