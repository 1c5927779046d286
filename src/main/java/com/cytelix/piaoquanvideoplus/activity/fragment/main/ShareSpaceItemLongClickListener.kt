/*
 * On long press of a share-space row, shows a centered popup with one delete option and, when it
 * is picked, asks the fragment to delete that message.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceListAdapter
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage

internal class ShareSpaceItemLongClickListener(private val shareSpaceAdapter: ShareSpaceListAdapter, private val fragment: MessageFragment) : OnItemLongClickListener {

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // The pick is matched by comparing the selected text with the same string resource, so the
        // label and the check must stay in sync.
        XPopup.Builder(fragment.context)
                .hasShadowBg(true)
                .asCenterList("", mutableListOf(fragment.getString(R.string.msg_share_space_delete)).toTypedArray(),
                        mutableListOf(R.mipmap.icon_my_point_delete).toIntArray(),
                        OnSelectListener { _, text ->
                            if (text == fragment.getString(R.string.msg_share_space_delete)) {
                                // The message is read at the position captured at long-press time,
                                // when the option is chosen, and passed with that position to
                                // deleteShareSpaceMessage.
                                val shareSpaceMsg = shareSpaceAdapter.data[position] as ShareSpaceMessage
                                fragment.deleteShareSpaceMessage(shareSpaceMsg, position)
                            }
                        }).bindItemLayout(R.layout.video_adapter_text_match)
                .show()
        // Returning true marks the long press as handled.
        return true
    }

}
