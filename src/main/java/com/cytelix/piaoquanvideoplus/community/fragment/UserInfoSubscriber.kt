/*
 * Fills the profile header of CommunityMineFragment from a UserMainHeaderBean response: avatar,
 * nickname, introduction, video count, play count, follow count and fans count. The follow and
 * fans counts, and their description labels, open CommunityFansAndFollowActivity on a chosen page.
 * The introduction is then copied into the current user record and saved through UserDao.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.view.View
import android.widget.TextView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityFansAndFollowActivity
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import org.jetbrains.anko.startActivity

class UserInfoSubscriber(
    private val fragment: CommunityMineFragment
) : BaseResponseSubscriber<UserMainHeaderBean>() {

    override fun responseOnNext(it : UserMainHeaderBean) {
        fragment.setAvatarAndNick(it.avatarUrl, it.nickName,it.userExtInfoVO.introduction)
        fragment.requireView().findViewById<TextView>(R.id.all_video_text).text = "全部视频 " + it.videos
        fragment.requireView().findViewById<TextView>(R.id.play_count_text).text = it.playCountFormatStr
        //获赞数置空
        fragment.requireView().findViewById<TextView>(R.id.favorite_count_text).text = ""
        // Follow and fans counts go through Utils.formatCountFor with 万 as the unit argument,
        // while the play count uses the bean's preformatted string.
        fragment.requireView().findViewById<TextView>(R.id.follow_count_text).text = Utils.formatCountFor(it.idols, "万")
        fragment.requireView().findViewById<TextView>(R.id.fans_count_text).text = Utils.formatCountFor(it.fans, "万")
        // The count and its label share one listener, so tapping either opens the same page; fans
        // taps pass initPageIndex 1 and follow taps pass 0.
        val fansListener = View.OnClickListener {
            fragment.requireActivity().startActivity<CommunityFansAndFollowActivity>("initPageIndex" to 1)
        }
        val followListener = View.OnClickListener {
            fragment.requireActivity().startActivity<CommunityFansAndFollowActivity>("initPageIndex" to 0)
        }
        fragment.requireView().findViewById<TextView>(R.id.follow_count_text).setOnClickListener(followListener)
        fragment.requireView().findViewById<TextView>(R.id.follow_count_text_description).setOnClickListener(followListener)
        fragment.requireView().findViewById<TextView>(R.id.fans_count_text).setOnClickListener(fansListener)
        fragment.requireView().findViewById<TextView>(R.id.fans_count_text_description).setOnClickListener(fansListener)

        //更新个人信息
        getCurrentUser()?.apply {
            introduce = it.userExtInfoVO.introduction
            UserDao.updateCurrentUser(getCurrentUser())
        }
    }
}
