/*
 * Robolectric tests of WeChat sign-in against the stub API server that ApiServerRule holds. An
 * action behind doAfterLogin first sends the host to LoginActivity. answerWeChatSignIn then feeds
 * WXEntryActivity a response. After that the signed-in user must be held both in memory
 * (currentUser) and in UserDao, and must match the server Store's record. logout has to clear both
 * copies again. A cancelled response must leave nobody signed in and nothing in the database.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.app.Activity
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.logout
import com.cytelix.stub.apiserver.Store
import com.tencent.mm.opensdk.modelbase.BaseResp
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

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun anActionBehindLoginOpensTheLoginPageAndSigningInStoresTheUserUntilLogout() {
        // A bare Activity is the host, so the next started activity can only have come from
        // doAfterLogin.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        var ran = false
        host.doAfterLogin { ran = true }
        val loginIntent = shadowOf(host).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, loginIntent.component!!.className)
        // The action is held back until a sign-in succeeds; it does not run when the login page
        // opens.
        assertFalse(ran)
        // The login page is built from the very intent the host sent before the answer arrives, so
        // the test can later see that page finish.
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()

        api.answerWeChatSignIn("code-1")

        assertTrue(isLogin())
        val user = currentUser!!
        assertEquals(user.uid, UserDao.getCurrentUser().uid)
        assertEquals(user.accessToken, UserDao.getCurrentUser().accessToken)
        // The server's login made this user from the WeChat profile the code stood for.
        assertEquals("wx-union-code-1", Store.user(user.uid)!!.get("unionid").asString)
        assertEquals(Store.user(user.uid)!!.get("nickName").asString, user.nickName)
        // The pending action ran and the login page closed.
        assertTrue(ran)
        assertTrue(login.isFinishing)

        logout()
        assertFalse(isLogin())
        assertNull(currentUser)
        assertNull(UserDao.getCurrentUser())
    }

    @Test
    fun aCancelledWeChatSignInSignsNobodyIn() {
        // No LoginActivity is built here: the callback page alone takes the refusal, and it still
        // finishes.
        val entry = api.answerWeChatSignIn("code-3", BaseResp.ErrCode.ERR_USER_CANCEL)
        assertTrue(entry.isFinishing)
        assertFalse(isLogin())
        assertNull(UserDao.getCurrentUser())
    }
}
