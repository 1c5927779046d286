package com.cytelix.piaoquanvideoplus.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.push.impl.FollowListDetailUpdateRouter
import com.cytelix.piaoquanvideoplus.push.impl.FollowListUpdateRouter
import com.cytelix.piaoquanvideoplus.push.impl.MineVideoRouter
import com.cytelix.piaoquanvideoplus.push.impl.RecommendVideoRouter
import com.cytelix.piaoquanvideoplus.push.impl.ShareSpaceMsgDetailRouter
import com.cytelix.piaoquanvideoplus.push.impl.TabHeaderMsgRouter
import com.cytelix.piaoquanvideoplus.push.jump.CommunityJumpImpl
import com.cytelix.piaoquanvideoplus.push.jump.JumpListener
import com.cytelix.piaoquanvideoplus.push.jump.PiaoquanJumpImpl

/**
 * Registers with the vendors' push services and routes a received push (its type codes are listed
 * on PiaoquanJumpImpl.doJump) to the screen it names.
 */
object PushManager {

    /** A push's payload: the type code, the target id and the extra params (a share url). */
    data class PushBean(val type: Int, val targetId: Int, val ext: String = "")

    /** Type code -> the router that opens its screen. */
    enum class PushRouterEnum(val pushType: Int, val router: IPushRouter) {
        RecommendVideo(1, RecommendVideoRouter()),
        FollowListUpdate(2, FollowListUpdateRouter()),
        FollowListDetail(3, FollowListDetailUpdateRouter()),
        ShareSpaceMsgDetail(6, ShareSpaceMsgDetailRouter()),
        MsgNotifyDetail(7, TabHeaderMsgRouter()),
        MsgFansDetail(10, TabHeaderMsgRouter()),
        MsgLikeDetail(11, TabHeaderMsgRouter()),
        MineVideo(12, MineVideoRouter()),
        MineVideoDetail(13, MineVideoRouter()),
        MsgShareDetail(14, TabHeaderMsgRouter());

        companion object {
            fun get(type: Int?): PushRouterEnum? = values().firstOrNull { it.pushType == type }
        }
    }

    /** The flavour's jump table. */
    val jumpListener: JumpListener
        get() = if (AppConstants.isCommunity()) CommunityJumpImpl() else PiaoquanJumpImpl()

    fun isFindMain(activities: List<Activity>): Boolean = activities.any { it is MainActivity }

    /** A push the routers can't open lands on the main screen. */
    fun onRouterFail(landActivity: Activity) {
        jumpListener.startMain(landActivity)
        landActivity.finish()
    }

    /**
     * A received push: on an activity it goes through its router, from a receiver or service
     * through the flavour's jump table.
     */
    fun onPush(context: Context, pushBean: PushBean) {
        pushLog("onPush $pushBean")
        val router = PushRouterEnum.get(pushBean.type)?.router
        if (context is Activity && router != null && AppConstants.isPiaoquan()) {
            router.doJumpAction(pushBean, context)
        } else {
            jumpListener.doJump(pushBean.type, context, pushBean.targetId.toString(), pushBean.ext) {}
        }
    }

    /** The vendors hand the payload as the intent's extras type, targetId and ext. */
    fun onPush(context: Context, intent: Intent?) {
        val type = intent?.getStringExtra("type")?.toIntOrNull() ?: return
        onPush(context, PushBean(type, intent.getStringExtra("targetId")?.toIntOrNull() ?: 0,
                intent.getStringExtra("ext") ?: ""))
    }
}
