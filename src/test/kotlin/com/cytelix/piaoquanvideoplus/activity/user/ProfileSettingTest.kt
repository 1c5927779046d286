/*
 * Robolectric tests of profile editing on MineInfoSettingActivity, each starting from a WeChat
 * sign-in on the stub server. editNickName types into the nickname field and then drives the page
 * through pause and stop, which is when it saves. The tests then read the server's copy through
 * Store and the local copy through UserDao. They cover a nickname reaching the server, the Mine
 * tab and the database; the empty and over-long cases; an introduction that the page never shows
 * surviving the save; and account deletion through the more sheet.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MineFragment
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ProfileSettingTest {
    @get:Rule
    val api = ApiServerRule()

    /**
     * Reads the nickname from the stub server's user record; it needs a signed-in user, or the !!
     * throws.
     */
    private fun serverNickName() = Store.user(currentUser!!.uid)!!.get("nickName").asString

    /** Types [nickName] on the settings page and leaves it, which is when the page saves. */
    private fun editNickName(nickName: String): MineInfoSettingActivity {
        // setup() takes the page through create, start and resume, so its fields are already
        // filled when the new text is set.
        val settings = Robolectric.buildActivity(MineInfoSettingActivity::class.java).setup()
        settings.get().findViewById<EditText>(R.id.edit_nickname_input).setText(nickName)
        settings.pause().stop()
        return settings.get()
    }

    @Test
    fun aNicknameEditReachesTheServerAndShowsOnTheMineTab() {
        api.answerWeChatSignIn("code-nick")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mine = MineFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        // Waits for the fragment's first request, or the header may still show what it had before
        // any user data came.
        api.waitFor { mine.pageHasRequested() }
        val nick = mine.requireView().findViewById<TextView>(R.id.user_main_header_nick)
        assertEquals(serverNickName(), nick.text.toString())
        // Works, likes and shares: one MineVideoListFragment each.
        assertEquals(3, mine.requireView().findViewById<ViewPager>(R.id.mine_view_pager).adapter!!.count)

        editNickName("新的昵称")

        // The Mine fragment is not rebuilt, so the new nickname has to reach the still-open page;
        // the test polls until it does.
        api.waitFor { nick.text.toString() == "新的昵称" }
        assertEquals("新的昵称", serverNickName())
        assertEquals("新的昵称", UserDao.getCurrentUser().nickName)
    }

    @Test
    fun anEmptyNicknameIsNotSentAndALongOneIsCutToTwentyCharacters() {
        api.answerWeChatSignIn("code-rules")
        val before = serverNickName()

        // An empty name is dropped before any request, so the server name is compared at once with
        // no wait.
        editNickName("")
        assertEquals(before, serverNickName())

        // The input is 25 characters and the field keeps 20. So the counter reads 20/20, and only
        // 一 to 十 twice reaches the server.
        val settings = editNickName("一二三四五六七八九十一二三四五六七八九十多出来的")
        assertEquals("20/20", settings.findViewById<TextView>(R.id.edit_nickname_length_text).text.toString())
        api.waitFor { serverNickName() != before }
        assertEquals("一二三四五六七八九十一二三四五六七八九十", serverNickName())
    }

    @Test
    fun leavingThePageKeepsTheIntroductionItDoesNotShow() {
        api.answerWeChatSignIn("code-intro")
        val user = Store.user(currentUser!!.uid)!!
        // Store is shared with the server's thread, so the test's write takes its lock.
        synchronized(Store) { user.addProperty("introduction", "我的简介") }

        editNickName("新的昵称")

        api.waitFor { serverNickName() == "新的昵称" }
        // Saving the nickname must not overwrite the introduction, which this page never loaded
        // into a field.
        assertEquals("我的简介", user.get("introduction").asString)
    }

    @Test
    fun deletingTheAccountSignsOutAndTheSameWeChatAccountSignsInAsANewUser() {
        api.answerWeChatSignIn("code-delete")
        val uid = currentUser!!.uid
        val settings = Robolectric.buildActivity(MineInfoSettingActivity::class.java).setup()
        settings.get().findViewById<View>(R.id.more_icon).performClick()
        val sheet = shadowOf(App.get()).latestPopupWindow.contentView
        assertEquals("注销账号", sheet.findViewById<TextView>(R.id.logout_layout).text.toString())
        assertEquals("关闭个性化推荐", sheet.findViewById<TextView>(R.id.personalized_text).text.toString())
        // Tapping 注销账号 asks for confirmation, and the dialog's positive button confirms it.
        sheet.findViewById<View>(R.id.logout_layout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        api.waitFor { !isLogin() }
        settings.pause().stop().destroy()
        // The same code stands for the same WeChat profile. Because the old account was deleted,
        // the server must make a new user, so the uid differs.
        api.answerWeChatSignIn("code-delete")
        assertNotEquals(uid, currentUser!!.uid)
    }
}
