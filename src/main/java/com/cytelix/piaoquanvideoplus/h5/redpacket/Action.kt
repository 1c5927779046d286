/*
 * Drives the red-packet activity popups and sharing. doAfterGetActivityInfo fetches the activity
 * info, caches it in globalActivityInfo and posts an availability event. Each show* function then
 * compares that info with SharedPreferences values, so a given popup appears only once per
 * activity id or once per guide reset. The share flow reloads the activity, opens H5ShareWindow
 * and, on a share tap, fetches invite data that is cached after the first successful request. The
 * caches and replayCount are file-level state that lasts as long as the process.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket

import android.content.Context
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo
import com.cytelix.piaoquanvideoplus.bean.ActivityShareInfo
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.RedPacketAvailableEvent
import com.cytelix.piaoquanvideoplus.common.RedPacketJoinStatusEvent
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.share
import com.cytelix.piaoquanvideoplus.h5.redpacket.view.H5ShareWindow
import com.cytelix.piaoquanvideoplus.h5.redpacket.view.RedPacketActivityWindow
import com.cytelix.piaoquanvideoplus.h5.redpacket.view.RedPacketCompleteWindow
import com.cytelix.piaoquanvideoplus.h5.redpacket.view.RedPacketFinishStatusWindow
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus

/**
 * These keys hold the appActivityId of the last activity whose popup was shown, not a flag.
 */
const val PREFERENCE_FINISH_ACTIVITY_ID = "PREFERENCE_TODAY_FINISH_STATUS"
const val PREFERENCE_REWARD_ACTIVITY_ID = "PREFERENCE_LAST_DAY_REWARD"
const val RED_PACKET_GUIDE_NEW_USER = "RED_PACKET_GUIDE_NEW_USER"

/**
 * This is set only by a successful fetch in doAfterGetActivityInfo, and nothing in this file
 * clears it.
 */
private var globalActivityInfo:ActivityInfo?=null
/**
 * This counts calls to showPacketWindow and is never reset here, so only the third call ever
 * reaches the guide logic.
 */
var replayCount:Int = 0

/**
 * Storing 0 makes every non-zero appActivityId count as not yet shown, and a false guide flag lets
 * the new-user popup appear again.
 */
fun resetRedPacketPrefs(context: Context) {
    PrefUtils.putBoolean(context, RED_PACKET_GUIDE_NEW_USER, false)
    PrefUtils.putInt(context, PREFERENCE_FINISH_ACTIVITY_ID, 0)
    PrefUtils.putInt(context, PREFERENCE_REWARD_ACTIVITY_ID, 0)
}

// 第 3 次调用时发送参与状态，并对未展示过引导的新用户弹出活动弹窗
fun showPacketWindow(context: Context,activityInfo: ActivityInfo):Boolean{
    replayCount++
    if(replayCount == 3){
        val hasShowNewUserGuid = PrefUtils.getBoolean(context, RED_PACKET_GUIDE_NEW_USER, false)
        // A user who is not logged in counts as new whatever the server's newUser value is.
        val isNewUser = !isLogin() || activityInfo.newUser == 1
        EventBus.getDefault().post(RedPacketJoinStatusEvent(isNewUser))
        // The flag is written before the window opens, so the guide shows at most once until
        // resetRedPacketPrefs runs. A fetch with newUser == 0 also sets the flag.
        if(!hasShowNewUserGuid && isNewUser){
            PrefUtils.putBoolean(context, RED_PACKET_GUIDE_NEW_USER, true)
            RedPacketActivityWindow.show(context,activityInfo)
        }
    }
    return false
}

fun showLastDayActivityReward(context: Context, activityInfo: ActivityInfo): Boolean {
    if (isLogin()) {
        val preference = PrefUtils.getInt(context, PREFERENCE_REWARD_ACTIVITY_ID, 0)
        // For example, with a stored value of 0, appActivityId 12 and preFinishStatus 2, the code
        // stores 12, shows the window and returns true. The next call for activity 12 returns
        // false.
        if (preference != activityInfo.appActivityId && (activityInfo.preFinishStatus == 1 || activityInfo.preFinishStatus == 2)) {
            PrefUtils.putInt(context, PREFERENCE_REWARD_ACTIVITY_ID, activityInfo.appActivityId)
            RedPacketFinishStatusWindow.show(context, activityInfo)
            return true
        }
    }
    return false
}

fun showCurrentActivityFinish(context: Context, activityInfo: ActivityInfo): Boolean {
    if (isLogin()) {
        val preference = PrefUtils.getInt(context, PREFERENCE_FINISH_ACTIVITY_ID, 0)
        // The stored id is updated before the popup shows, so a repeat call for the same activity
        // returns false.
        if (preference != activityInfo.appActivityId && activityInfo.personJoinStatus == 4) {
            PrefUtils.putInt(context, PREFERENCE_FINISH_ACTIVITY_ID, activityInfo.appActivityId)
            RedPacketCompleteWindow.show(context, activityInfo)
            return true
        }
    }
    return false
}

/**
 * This manager is shared by every activity-info fetch and is reset before each new subscription is
 * added.
 */
val activityRxManager: RxManager by lazy {
    RxManager()
}

fun doAfterGetActivityInfo(useCache: Boolean, action: (activityInfo: ActivityInfo) -> Unit) {
    // The cache path runs the action at once and does not check hasActivityGoing, unlike the
    // network path.
    if (useCache && globalActivityInfo != null) {
        action.invoke(globalActivityInfo!!)
    }else{
        activityRxManager.reset()
        activityRxManager.add(
                RequestService
                        .getInstance()
                        .getActivityInfo()
                        .subscribe(object : BaseResponseSubscriber<ActivityInfo>() {
                            override fun responseOnNext(activityInfo: ActivityInfo?) {
                               if(activityInfo != null){
                                   // The cache and the event are updated before the
                                   // hasActivityGoing check, so listeners are told even when no
                                   // activity is running.
                                   globalActivityInfo = activityInfo
                                   EventBus.getDefault().post(RedPacketAvailableEvent(activityInfo.appActivityId, activityInfo.hasActivityGoing))

                                   if(activityInfo.newUser == 0){
                                       PrefUtils.putBoolean(App.get(),RED_PACKET_GUIDE_NEW_USER,true)
                                   }
                                   // The action runs only for a running activity. A null body or
                                   // an error leaves the action uncalled.
                                   if(activityInfo.hasActivityGoing == 1){
                                       action.invoke(activityInfo)
                                   }
                               }
                            }

                            override fun responseOnError(errorMsg: String?) {
                                super.responseOnError(errorMsg)
                            }
                        })
        )
    }
}

/**
 * This cache is not keyed by activity id, so after one successful fetch, later calls reuse it for
 * any activityInfo.
 */
private var activityShareInfo:ActivityShareInfo ? = null


// 获取邀请好友活动 code 等信息
private fun getActivityShareInfo(activityInfo: ActivityInfo,callback:(activityShareInfo:ActivityShareInfo)->Unit){
    if(activityShareInfo != null){
        callback.invoke(activityShareInfo!!)
    }else{
        rxManager.add(RequestService
                .getInstance()
                .inviteFriendJoin(activityInfo.appActivityId)
                .subscribe(object :BaseResponseSubscriber<ActivityShareInfo>(){
                    // The result is cached before the callback runs. On error the callback is
                    // never invoked and only a toast appears.
                    override fun responseOnNext(t: ActivityShareInfo) {
                        activityShareInfo = t
                        callback.invoke(t)
                    }

                    override fun responseOnError(errorMsg: String?) {
                        super.responseOnError(errorMsg)
                        ToastUtil.showToast(errorMsg)
                    }

                    override fun requestComplete() {
                        super.requestComplete()

                    }
                })

        )
    }

}

// 展示分享弹窗
fun showActivityShareWindow(context:Context,objectType:String,pageSource:String="shanyinApp-h5"){
    // This click report always uses "shanyinApp-h5", while the share report below uses pageSource.
    bizTypeAndObjectTypeReport("shanyinApp-h5", BizTypeAndObjectType(objectType, "buttonClick"))

    // Passing false forces a fresh fetch, so the window opens only after a successful response
    // with hasActivityGoing == 1.
    doAfterGetActivityInfo(false){
        XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .dismissOnBackPressed(true)
                .asCustom(
                        H5ShareWindow(
                                context,
                                object :H5ShareWindow.ShareActionListener{
                                    override fun onShare(shareType: Int) {
                                        // shareType 2 reports the moment event, and every other
                                        // value reports the friend event.
                                        val s = if (shareType == 2) {
                                            "shanyinApp_playActivity_shareMoment"
                                        } else {
                                            "shanyinApp_playActivity_shareFriend"
                                        }
                                        bizTypeAndObjectTypeReport(pageSource, BizTypeAndObjectType(s, "buttonClick"))

                                        // Here `it` is the outer lambda's ActivityInfo. Inside the
                                        // callback, `it` is the fetched ActivityShareInfo.
                                        getActivityShareInfo(it){
                                            share(context,shareType,it)
                                        }

                                    }

                                }
                        )
                ).show()
    }


}

// 以 Context 扩展的形式展示分享弹窗（弹窗、页面里以 context.showActivityShareWindow(...) 调用）
@JvmName("showActivityShareWindowOf")
fun Context.showActivityShareWindow(objectType: String, pageSource: String = "shanyinApp-h5") {
    // Both functions compile to showActivityShareWindow(Context, String, String) in the same file
    // class, so the JvmName keeps their JVM signatures apart.
    showActivityShareWindow(this, objectType, pageSource)
}
