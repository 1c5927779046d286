/*
 * Function object that, when invoked, fills the message page's status view with the shared tab's
 * empty state: an icon, two texts and a publish button. The button's click goes to
 * SharedEmptyClickListener, which holds this action to reach the activity.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.PQStatusView

internal class SharedEmptyAction
/**
 * @param activity 展示空页面的消息页
 */
(val activity: MessageTabHeaderActivity) : () -> Unit {

    override fun invoke() {
        showSharedEmptyView()
    }

    private fun showSharedEmptyView() {
        activity.findViewById<PQStatusView>(R.id.statusview).showEmptyView(
                true,
                R.mipmap.shard_news,
                "还没有作品被分享",
                "发布更多作品，会获得更多人分享哦",
                R.drawable.like_button_background,
                R.mipmap.to_publish,
                "去发布", SharedEmptyClickListener(this))
    }
}
