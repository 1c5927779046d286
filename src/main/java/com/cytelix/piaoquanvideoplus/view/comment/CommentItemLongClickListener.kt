/*
 * Opens a centered list menu when a top-level comment's container is long-pressed in
 * CommentWindow's list. It reads the CommentBean at the pressed position and compares the current
 * user's uid with the video owner's and with the commenter's. It then builds the menu from string
 * resources and hands the chosen entry to CommentLongClickSelectListener, together with the
 * position and both flags.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.util.currentUser

class CommentItemLongClickListener(val window: CommentWindow) : OnItemChildLongClickListener {

    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {


        when (view.id) {
            R.id.comment_container -> {
                // Assumes the adapter item at this position is a CommentBean; the cast throws
                // otherwise.
                val commentItemBean = window.mCommentAdapter.data[position] as CommentBean
                val user = currentUser
                val userId = user?.uid
                val userIdEqualsVideoOwner = userId == window.videoBean?.user?.uid

                // 登录用户评论
                val userIdEqualsCommenter = user != null && user.uid == commentItemBean.uid

                val dialogMenuList = mutableListOf<String>()
                dialogMenuList.add(window.context.getString(R.string.copy))

                // Copy is always first. Delete follows for the video owner or the commenter, and
                // report follows for anyone else, because the two conditions are complementary, so
                // the menu always has exactly two entries.
                if (userIdEqualsVideoOwner || userIdEqualsCommenter) {
                    dialogMenuList.add(window.context.getString(R.string.delete))
                }
                //举报
                if (!userIdEqualsVideoOwner && !userIdEqualsCommenter) {
                    dialogMenuList.add(window.context.getString(R.string.report))
                }
                XPopup.Builder(window.context)
                        .hasShadowBg(true)
                        .asCenterList("", dialogMenuList.toTypedArray(),
                                CommentLongClickSelectListener(this, commentItemBean,
                                        position, userIdEqualsCommenter, userIdEqualsVideoOwner)
                        ).show()
            }
        }
        // Returns true for any view id, so every long press is consumed.
        return true
    }
}
