/*
 * Handles taps on the avatar or name inside a share-space row by opening a page for the first
 * acting user.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceListAdapter
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage

internal class ShareSpaceItemChildClickListener(private val shareSpaceAdapter: ShareSpaceListAdapter, private val fragment: MessageFragment) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast expects every adapter item to be a ShareSpaceMessage, and position indexes the
        // adapter's own data list.
        val shareSpaceMsg = shareSpaceAdapter.data[position] as ShareSpaceMessage
        when (view.id) {
            // Taps on any other child view fall through and do nothing.
            R.id.message_user_icon, R.id.user_name -> {
                // Nothing opens when the fragment has no context or the message has no acting
                // users.
                fragment.context?.let { ctx ->
                    if (shareSpaceMsg.bizActionUserDatas.isNotEmpty()) {
                        // Only the first user is used: a non-null uid opens the page by uid,
                        // otherwise launchActivityForUnLoginUser gets that user's avatar URL and
                        // nickname.
                        if (shareSpaceMsg.bizActionUserDatas[0].uid != null) {
                            UserMainPageActivity.launchActivity(ctx, shareSpaceMsg.bizActionUserDatas[0].uid!!)
                        } else {
                            shareSpaceMsg.bizActionUserDatas[0].let {
                                UserMainPageActivity.launchActivityForUnLoginUser(ctx, it.avatarUrl, it.nickName)
                            }
                        }
                    }
                }
            }
        }
    }

}
