/*
 * When the recommended-users result is non-empty, expands the app bar, shows the recommendation
 * container and hands the list to RecommendUserView. The view's dismiss callback hides the
 * container again. A null or empty list changes nothing, so the container keeps its previous
 * visibility.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.view.View
import android.widget.LinearLayout
import com.google.android.material.appbar.AppBarLayout
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.RecommendUser
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.view.user.RecommendUserView

class UserMainPageRecommendUsersSubscriber(
    private val bean: UserMainHeaderBean,
    private val activity: UserMainPageActivity
) : BaseResponseSubscriber<List<RecommendUser>>() {
    override fun responseOnNext(t: List<RecommendUser>?) {
        if(t?.isNotEmpty() == true){
            activity.findViewById<AppBarLayout>(R.id.my_video_app_bar_layout)?.setExpanded(true, true)
            activity.findViewById<LinearLayout>(R.id.user_main_recommend_user_container)?.visibility = View.VISIBLE
            // Each user is tagged with this profile's uid as relatedUid before it is shown.
            t.forEach { user-> user.relatedUid = bean.uid }
            activity.findViewById<LinearLayout>(R.id.user_main_recommend_user_container)?.visibility = View.VISIBLE
            activity.findViewById<RecommendUserView>(R.id.user_recommend_view)?.setInfoAndView(true, t, "shanyinApp" + "-userMainPage",dismiss = {
                activity.findViewById<LinearLayout>(R.id.user_main_recommend_user_container)?.visibility = View.GONE
            })
        }
    }
}
