/*
 * Routes a push notification to screens of the main app in two stages. doJump first starts
 * MainActivity, with extras or a fetched video depending on the type. It then hands the same
 * arguments to expandNotifyType, which opens message, share or my-works pages for the types it
 * handles and does nothing for the rest. Each second-stage helper either launches the page
 * directly when a MainActivity is already running, or starts MainActivity with a PUSH_DATA
 * Main2ChildEvent for it to act on. finish_ runs after the launches; for type 1 with an id, it
 * runs only once the network request completes.
 */
package com.cytelix.piaoquanvideoplus.push.jump

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants.InMessageTabType
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.activity.message.ShardNewsDetailsActivity
import com.cytelix.piaoquanvideoplus.activity.user.FansAndFollowActivity
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.Main2ChildEvent
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.push.PushManager
import com.cytelix.piaoquanvideoplus.push.pushLog
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals

@SuppressLint("CheckResult")
class PiaoquanJumpImpl : JumpListener {
    override fun isAppLaunched(): Boolean {
        return App.get().activities.firstOrNull { it is MainActivity } != null
    }

    override fun startMain(context: Context) {
        startMainActivityAndInsertVideo(context, finish_ =  null)
    }

    /*
     * 1 - 打开视频详情页
     * 2 - 打开关注页
     * 3 - 打开作者首页
     * 4 - 打开房间页
     * 6 - 打开消息二级页-信递空间
     * 7 - 打开消息二级页-系统消息列表
     * 8 - 评论消息二级页（仅记录日志）
     * 10 - 打开消息二级页-粉丝列表
     * 11 - 打开消息二级页-点赞列表
     * 12 - 移动到我的作品页
     * 13 - 打开我的作品下具体的视频作品详情页
     * 14 - 打开消息二级页-分享列表
     */
    override fun doJump(type: Int, context: Context, targetIdStr: String?, pushExtParams: String, finish_: () -> Unit) {
        when(type) {
            1 -> {
                // A missing id falls back to the plain main screen; otherwise targetIdStr must
                // parse as an Int, since toInt throws on anything else.
                if (targetIdStr.isNullOrBlank()) {
                    startMainActivityAndInsertVideo(context, finish_ = finish_)
                }else{
                    val targetId = targetIdStr.toInt()
                    // Both outcomes of the detail request start MainActivity and call finish_, but
                    // only success passes the VideoBean for insertion, so finish_ is deferred
                    // until the response arrives. The subscription is held in rxManager.
                    rxManager.add(RequestService.instance
                            .getVideoDetail(targetId)
                            .subscribe(object : BaseResponseSubscriber<VideoBean>(true) {
                                override fun responseOnNext(t: VideoBean) {
                                    pushLog("responseOnNext ${t.title}")
                                    startMainActivityAndInsertVideo(context, t, finish_)
                                }

                                override fun responseOnError(message: String?) {
                                    super.responseOnError(message)
                                    pushLog("responseOnError $message")
                                    startMainActivityAndInsertVideo(context, null, finish_)
                                }
                            }))
                    expandNotifyType(context, type, targetIdStr, pushExtParams, finish_ )
                    // Returning here skips the expandNotifyType call at the end of doJump, so it
                    // runs exactly once on this path, as on every other.
                    return
                }
            }
            2 -> {
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("enterFollowFromPush", true)
                intent.putExtra("refreshFollowTab", true)
                intent.putExtra("fromRouter", true)
                // Starting an activity from a non-Activity Context, such as a service or receiver,
                // requires FLAG_ACTIVITY_NEW_TASK; an Activity context launches into its own task.
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                context.startActivity(intent)
                finish_()

            }

            3, 4 -> {
                if (targetIdStr.isNullOrBlank()) {
                    startMainActivityAndInsertVideo(context, finish_ = finish_)
                }else{
                    val intent = Intent(context, MainActivity::class.java)
                    intent.putExtra("enterFollowFromPush", true)
                    intent.putExtra("fromRouter", true)
                    if (context !is Activity) {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)

                    // MainActivity is started first so the detail screen opens above it;
                    // targetIdStr must be numeric here.
                    VideoDetailActivity.launchVideoDetailFromFollow(context, targetIdStr.toInt())
                    finish_()

                }
            }
            else -> {
                // Every other type, including the message and my-works types, opens the plain main
                // screen first; expandNotifyType then adds the specific page.
                startMainActivityAndInsertVideo(context, finish_ = finish_)
            }
        }
        expandNotifyType(context, type, targetIdStr, pushExtParams, finish_ )

    }

    /**
     * finish_ is nullable so startMain can reuse this without a callback; a VideoBean goes to
     * MainActivity under "insertVideo" only when one was fetched.
     */
    private fun startMainActivityAndInsertVideo(context: Context, videoBean: VideoBean? = null, finish_: (() -> Unit)?) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("fromRouter", true)
        if (videoBean != null) {
            intent.putExtra("insertVideo", videoBean)
        }
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
        finish_?.invoke()

    }

    /**
     * Types 1 to 4 fall into the empty else branch here, because doJump has already handled them.
     * Only types 6, 12 and 13 call finish_ from this method.
     */
    private fun expandNotifyType( context: Context, type: Int?, targetId: String?, ext: String? = "",  finish_: () -> Unit) {
        when (type) {

            //分享消息二级页
            14 -> {
                navigateToMsgSecondActivity(InMessageTabType.SHARE, context)
            }
            //系统通知二级页
            7 -> {
                navigateToMsgSecondActivity(InMessageTabType.NOTIFY, context)
            }
            //评论消息二级页
            8 -> {
                LogUtils.d("pushTag", "评论消息二级页面")
            }
            //点赞消息二级页
            11 -> {
                navigateToMsgSecondActivity(InMessageTabType.LIKE, context)
            }
            //粉丝消息二级页
            10 -> {
                navigateToMsgSecondActivity(InMessageTabType.FANS, context)
            }
            //消息分享空间二级页
            6 -> {
                // ext carries the share URL. A null targetId skips both the launch and finish_,
                // and a non-numeric one makes toInt throw.
                if (ext != null) {
                    LogUtils.d("pushTag", "消息分享空间二级页面 $ext")
                    val shareUrl = ext
                    targetId?.toInt()?.let { shareID ->
                        if(App.get().activities.size>0&&PushManager.isFindMain(App.get().activities)){
                            //存在则到message
                            doAfterLogin(context) {
                                // When PushManager finds a main screen, the share detail launch is
                                // handed to doAfterLogin as a block.
                                ShardNewsDetailsActivity.launchActivity(context, shareID,shareUrl)
                            }
                        }else{
                            // Otherwise MainActivity is started with the share id and URL packed
                            // into a Main2ChildEvent under PUSH_DATA; this branch adds
                            // FLAG_ACTIVITY_NEW_TASK whatever the Context type.
                            val intent = AnkoInternals.createIntent(context, MainActivity::class.java,
                                    arrayOf<Pair<String, Any>>("PUSH_DATA" to
                                            Main2ChildEvent(
                                                    2,
                                                    6, shareID,shareUrl)))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            context.startActivity(intent)
                        }
                        finish_()
                    }
                }
            }
            //我的作品
            12 -> {
                //Main fragment3到我的作品作品
                LogUtils.d("pushTag", "我的作品")
                toMineWorks(false, targetId, context, finish_)
            }
            //我的作品详情页
            13 -> {
                LogUtils.d("pushTag", "我的作品详情页:videoID" + targetId)
                toMineWorks(true, targetId, context, finish_)
            }
            else -> {
            }
        }

    }

    /**
     * Opens a message sub-page directly when PushManager reports a MainActivity among the live
     * activities. Otherwise it starts MainActivity with a Main2ChildEvent, built from the tab's
     * type value, as PUSH_DATA and leaves the page to MainActivity.
     */
    private fun navigateToMsgSecondActivity(messageTabType: InMessageTabType, context: Context) {
        if (App.get().activities.size>0&&PushManager.isFindMain(App.get().activities)){
            // The fans tab is the exception: it opens FansAndFollowActivity instead of the tabbed
            // message header.
            if(messageTabType == InMessageTabType.FANS){
                FansAndFollowActivity.launchActivity(context,true)
                return
            }
            MessageTabHeaderActivity.launchActivity(context, messageTabType, Utils.getGUID(), messageTabType.name)
        }else{
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("PUSH_DATA", Main2ChildEvent(2,messageTabType.type))
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }


    /**
     * 到我的作品详情页
     */
    private fun toMineWorks(isToChild: Boolean, targetId: String?, context: Context, finish_: () -> Unit) {
        // This check is stricter than in the other helpers: only a MainActivity on top of the
        // stack counts. In that case the Main2ChildEvent is posted over EventBus, which reaches
        // only subscribers registered at that moment, instead of being passed in an intent.
        if (App.get().activities.size > 0 && App.get().activities.last() is MainActivity) {
            if (!isToChild) {//3
                toEvent(Main2ChildEvent(3))
            } else {
                toEvent(Main2ChildEvent(3))
                if (targetId != null) {
                    val id = targetId.toInt()
                    VideoDetailActivity.launchVideoDetailFromMessageByVideoId(context, id)
                }
            }
        } else {
            if (!isToChild) {//3
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("PUSH_DATA", Main2ChildEvent(3))
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            } else if (targetId != null) {
                val id = targetId.toInt()
                val intent = Intent(context, MainActivity::class.java)
                // The id travels inside the Main2ChildEvent here, whereas the top-of-stack branch
                // launches the detail itself.
                intent.putExtra("PUSH_DATA", Main2ChildEvent(3, 9, id))
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }
        }
        finish_()
    }


    /**
     * EventBus keeps a sticky post for subscribers that register later; every call in this file
     * uses the non-sticky default.
     */
    private fun toEvent(any: Any, isSticty: Boolean = false) {
        if (isSticty) EventBus.getDefault().postSticky(any) else EventBus.getDefault().post(any)
    }

}
