/*
 * Click handling branches on the fragment's mPageType. The fragment supplies the page type, the
 * activity and startActivity for both branches.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.content.Intent
import android.view.View

import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity

/**
 * 点击事件：页面类型为 1 时检查上传条件后打开上传选项，否则回到社区主页
 */
class FansFollowClickListener(val fragment: CommunityFansFollowFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.mPageType == 1) {
            // If the fragment has no activity, the click does nothing. The upload screen opens
            // only from uploadAvailableCheck's callback.
            fragment.activity?.let { activity ->
                uploadAvailableCheck(activity) {
                    fragment.startActivity(Intent(activity, UploadOptionsActivity::class.java))
                }

            }
        } else {
            Intent(fragment.context, CommunityMainActivity::class.java).let {
                it.putExtra("backTab", 1)
                // NEW_TASK is set because the intent is built from the fragment's context rather
                // than its activity.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                fragment.startActivity(it)
            }
        }
    }

}
