/*
 * Deferred step that opens the screen for a message tab chosen by name: the fans tab opens
 * FansAndFollowActivity, while the like, share and notify tabs open MessageTabHeaderActivity with
 * their tab type, the click id and the name.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.activity.user.FansAndFollowActivity
import com.cytelix.piaoquanvideoplus.common.ExtParams

internal class TabClickAction(
        private val listener: TabItemClickListener,
        private val tabName: String,
        private val extParams: ExtParams): () -> Unit {

    override fun invoke() {
        // A name matching none of the four tab types falls through and opens nothing.
        when (tabName) {
            // Uses the fragment's context rather than its activity, and passes true.
            Constants.InMessageTabType.FANS.tabName -> FansAndFollowActivity.launchActivity(listener.fragment.context, true)
            Constants.InMessageTabType.LIKE.tabName -> {
                MessageTabHeaderActivity.launchActivity(listener.fragment.activity, Constants.InMessageTabType.LIKE, extParams.clickId, tabName)
            }
            Constants.InMessageTabType.SHARE.tabName -> {
                MessageTabHeaderActivity.launchActivity(listener.fragment.activity, Constants.InMessageTabType.SHARE, extParams.clickId, tabName)
            }
            Constants.InMessageTabType.NOTIFY.tabName -> {
                MessageTabHeaderActivity.launchActivity(listener.fragment.activity, Constants.InMessageTabType.NOTIFY, extParams.clickId, tabName)
            }
        }
    }
}
