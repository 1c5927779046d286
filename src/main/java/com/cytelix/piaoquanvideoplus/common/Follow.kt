/*
 * Turns a tap into a follow, unfollow, subscribe or unsubscribe request for another user, each run
 * through doAfterLogin with a login prompt naming the action. Callers pass the current state and
 * get its opposite: followed true unfollows, and subscribeStatus 1 unsubscribes. Every request
 * joins the shared followRxManager. Follow changes post FollowedEvent after the server replies,
 * while subscribe changes post UserSubscribeEvent before the request is sent.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.player.GsyVideoStatusManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.view.popwindow.PushOpenWindow
import com.cytelix.piaoquanvideoplus.view.popwindow.SubscribeWindow
import kotlin.LazyThreadSafetyMode
import org.greenrobot.eventbus.EventBus

/**
 * 关注的来源，随关注请求一起提交
 */
const val FOLLOW_FROM_BUTTON = "followButton"
const val FOLLOW_FROM_CARD = "followCard"
const val FOLLOW_FROM_CARD_RECOMMEND = "followCardRecommend"


fun follow(
    context: Context,
    targetUid: Int,
    followed: Boolean,
    pageSource: String = "",
    notSendEvent: Boolean = false, //关注成功后是否不发送事件通知
    followFrom: String = FOLLOW_FROM_BUTTON,
    relatedUid: Int = 0,
    videoId: Int = 0,
) {
    // Only follow checks the network, and it does so before the login prompt, so an offline user
    // gets the error toast and no request is queued.
    if (!NetworkUtil.isConnected(context)) {
        ToastUtil.showToast(context.getString(R.string.error_network))
        return
    }
    doAfterLogin(context, "登录后即可" + (if (followed) "取消关注" else "关注")) {
        // Set as soon as the logged-in block runs and before the request, so it is true even if
        // the request then fails; nothing here resets it.
        communityFollowChanged = true
        if (!followed) {
            val extParams = FollowExtParams(relatedUid, videoId)
            followRxManager.add(
                UserService.getInstance()
                    .followUser(targetUid, pageSource, followFrom, extParams)
                    .subscribe(object : BaseResponseSubscriber<String>(true) {
                        override fun responseOnNext(t: String) {
                            if (!notSendEvent) {
                                EventBus.getDefault().post(FollowedEvent(targetUid, true))
                            }
                        }
                    })
            )
        } else {
            // Unlike the follow branch, unfollow sends only videoId, so relatedUid and followFrom
            // are not passed.
            val followExtParams = FollowExtParams(videoId = videoId)
            followRxManager.add(
                UserService.getInstance()
                    .unFollowUser(targetUid, pageSource, followExtParams)
                    .subscribe(object : BaseResponseSubscriber<String>(true) {
                        override fun responseOnNext(t: String) {
                            // Unfollow always posts its event; notSendEvent is ignored here.
                            EventBus.getDefault().post(FollowedEvent(targetUid, false))
                        }
                    })
            )

        }
    }
}

fun subscribeUser(
    context: Context,
    targetUid: Int,
    subscribeStatus: Int,
    pageSource: String = "",
    videoId: Int = 0,
) {
    doAfterLogin(context, "登录后即可" + (if (subscribeStatus == 1) "取消订阅" else "订阅")) {
        // subscribeStatus 1 means already subscribed; any other value, such as 0, takes the
        // subscribe branch.
        if (subscribeStatus == 1) {
            // The event and the success toast come before the request, and nothing here reverts
            // them if it fails.
            EventBus.getDefault().post(
                UserSubscribeEvent(targetUid, 0)
            )
            ToastUtil.showToast("取消订阅成功")
            followRxManager.add(
                UserService.getInstance().unsubscribeUser(targetUid, pageSource, mapOf("videoId" to videoId))
                    .subscribe(
                        EmptyResponseSubscriber()
                    )
            )
        } else {
            EventBus.getDefault().post(
                UserSubscribeEvent(targetUid, 1)
            )

            followRxManager.add(
                UserService.getInstance().subscribeUser(targetUid, pageSource, mapOf("videoId" to videoId))
                    .subscribe(
                        EmptyResponseSubscriber()
                    )
            )

            // After subscribing a SubscribeWindow is shown, and the push prompt is only considered
            // once it is dismissed.
            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss() {
                        super.onDismiss()

                        // 非全屏且通知未开启时，提示打开推送
                        if (!GsyVideoStatusManager.instance()
                                .isFullScreen && !NotificationManagerCompat.from(context)
                                .areNotificationsEnabled()
                        ) {
                            XPopup.Builder(context)
                                .moveUpToKeyboard(false)
                                .asCustom(PushOpenWindow(context))
                                .show()
                        }
                    }
                })
                .asCustom(SubscribeWindow(context))
                .show()

        }
    }
}

var communityFollowChanged = false
/**
 * One RxManager holds every request from both functions; it is built on first use under a lock, so
 * concurrent first calls share one instance.
 */
val followRxManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    RxManager()
}
