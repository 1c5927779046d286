/*
 * Holds helpers for community screens. One pair reads a stored flag and sends the user's age and
 * gender. Another pair decides whether to show the recommended-topic window, then loads and shows
 * it. The last one plays a short particle burst over a view.
 */
package com.cytelix.piaoquanvideoplus.community

import android.content.Context
import android.view.View
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.community.widget.window.TopicRecommendWindow
import com.cytelix.piaoquanvideoplus.util.PrefUtils
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.plattysoft.leonids.ParticleSystem
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import kotlin.random.Random

object Constants {
    /**
     * Returns false until the "hasSavePersonalizedInfo" preference has been set to true.
     */
    fun hasSavePersonalizedInfo(context: Context): Boolean {
        return PrefUtils.getBoolean(context, "hasSavePersonalizedInfo", false)
    }

    /**
     * Sends gender before age, in the order the service call takes them, and passes nulls through
     * as they are. Each call makes its own RxManager.
     */
    fun savePersonalizedInfo(context: Context, age: Int?, gender: Int?) {
        val rxManager = RxManager()
        rxManager.add(CommunityService.getInstance().saveUserPersonalizedInfo(gender, age)
            .subscribe(EmptyResponseSubscriber(true)))
    }

    /**
     * All three must hold: the user is logged in, the device is online, and the window has not yet
     * been shown.
     */
    fun needShowRecommendTopicWindow(context: Context): Boolean {
        return isLogin() && NetworkUtil.isConnected(context)
                && !PrefUtils.getBoolean(context, "hasShowRecommendTopicWindow", false)
    }

    fun showRecommendTopicWindow(context: Context) {
        val rxManager = RxManager()
        rxManager.add(CommunityService.getInstance().getTopicRecommendList()
            .subscribe(object : BaseResponseSubscriber<List<TopicInfo>>(true){
                override fun responseOnNext(t: List<TopicInfo>) {
                    // The flag is written only after a successful response, so a failed request
                    // leaves it false and needShowRecommendTopicWindow stays true for a later try.
                    PrefUtils.putBoolean(context, "hasShowRecommendTopicWindow", true)
                    TopicRecommendWindow.show(context, t.toMutableList())
                }
            }))
    }

    fun showPraiseAnimation(context: Context, view: View) {
        // The upper bound is exclusive, so this is 5 or 6; the same number caps the particle pool
        // and sets how many are emitted.
        val num = Random.nextInt(5, 7)
        val activity = CommonUtil.scanForActivity(context)
        // If no activity can be found from the context, nothing is shown.
        activity?.let {
            ParticleSystem(activity, num, R.drawable.ic_community_praise_24_press, 500)
                .setSpeedModuleAndAngleRange(0.05f, 0.2f, 180, 360)
                .setFadeOut(400)
                .oneShot(view, num)
        }
    }

}
