/*
 * Function object that, when invoked, fills the message page's status view with the likes tab's
 * empty state: an icon, two texts and a publish button. The button's click goes to
 * LikeEmptyClickListener, which holds this action to reach the activity.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.PQStatusView

internal class LikeEmptyAction
/**
 * @param activity 展示空页面的消息页
 */
(val activity: MessageTabHeaderActivity) : () -> Unit {

    override fun invoke() {
        showLikeEmptyView()
    }

    private fun showLikeEmptyView() {
        activity.findViewById<PQStatusView>(R.id.statusview).showEmptyView(
                true,
                R.mipmap.message_tab_in_like,
                "还没有被喜欢",
                "发布更多作品，会获得更多喜欢哦",
                R.drawable.like_button_background,
                R.mipmap.to_publish,
                "去发布", LikeEmptyClickListener(this))
    }
}
