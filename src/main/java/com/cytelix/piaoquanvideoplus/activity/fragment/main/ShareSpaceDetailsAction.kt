/*
 * Deferred navigation step that, when invoked, opens ShardNewsDetailsActivity for the message's
 * related video id and share id; ShareSpaceItemClickListener hands it to doAfterLogin.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import androidx.fragment.app.FragmentActivity

import com.cytelix.piaoquanvideoplus.activity.message.ShardNewsDetailsActivity
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage

internal class ShareSpaceDetailsAction(
        private val activity: FragmentActivity,
        private val shareSpaceMsg: ShareSpaceMessage) : () -> Unit {
    override fun invoke() {
        ShardNewsDetailsActivity.launchActivity(activity, shareSpaceMsg.relVideoData.id, shareSpaceMsg.shareId)
    }
}
