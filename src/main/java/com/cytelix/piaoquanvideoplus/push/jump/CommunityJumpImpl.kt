/*
 * Routes a push notification's numeric type to screens of the community section, and always
 * invokes the caller's callback at the end. doJump picks a branch for the type. Video types start
 * CommunityMainActivity before opening the video detail, so the detail sits above it. Message
 * types go through goMessage, which requires a login. isAppLaunched scans the app's live activity
 * list, and both start helpers add FLAG_ACTIVITY_NEW_TASK so any Context can launch them.
 */
package com.cytelix.piaoquanvideoplus.push.jump

import android.content.Context
import android.content.Intent
import android.os.Handler

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants.InMessageTabType
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityMessageFragment
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.isLogin

class CommunityJumpImpl: JumpListener {
    override fun doJump(type: Int, context: android.content.Context, targetIdStr: String?, pushExtParams: String, finish_: () -> Unit) {
        when (type) {
            12 -> {
                startMainAndToTab(context, 5)
            }
            13 -> {
                startMainAndToTab(context, 5)
                // runCatching absorbs a null or non-numeric targetIdStr, so the main screen still
                // opens and only the detail page is skipped.
                runCatching {
                    CommunityVideoDetailActivity.launchActivityById(context, targetIdStr!!.toInt())
                }
            }
            1 -> {
                if (!isAppLaunched()) {
                    startMain(context)
                }
                runCatching {
                    // The detail launch is delayed 500 ms so a freshly started main activity comes
                    // up first; finish_ at the end of doJump runs before this delayed launch.
                    Handler().postDelayed({
                        runCatching {
                            CommunityVideoDetailActivity.launchActivityById(context, targetIdStr!!.toInt())
                        }
                    },500)
                }
            }
            7 -> {
                goMessage(context, InMessageTabType.NOTIFY)
            }
            11 -> {
                goMessage(context, InMessageTabType.LIKE)

            }
            8 -> {
                goMessage(context, InMessageTabType.COMMENT)

            }

            14 -> {
                goMessage(context, InMessageTabType.SHARE)

            }
            10 -> {
                goMessage(context, InMessageTabType.FANS)
            }
            else -> startMain(context)
        }
        finish_()
    }

    private fun goMessage(context: Context, type: InMessageTabType) {
        // Logged-out users get only the main screen; otherwise the main screen opens on tab 4 and
        // the message page for the given tab is launched on top of it.
        if (isLogin()) {
            startMainAndToTab(context, 4)
            MessageTabHeaderActivity.launchActivity(context, type, Utils.getGUID(), CommunityMessageFragment.getName(type))
        } else {
            startMain(context)
        }
    }

    override fun isAppLaunched(): Boolean {
        return App.get().activities.firstOrNull { it is CommunityMainActivity } != null
    }

    override fun startMain(context: android.content.Context) {
        val intent = Intent(context, CommunityMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)

    }

    /**
     * Unlike startMain, this marks the launch with "fromPush" and passes the tab to show in
     * "backTab".
     */
    private fun startMainAndToTab(context: Context, tabIndex: Int) {
        val intent = Intent(context, CommunityMainActivity::class.java)
        intent.putExtra("fromPush", true)
        intent.putExtra("backTab", tabIndex)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }


}
