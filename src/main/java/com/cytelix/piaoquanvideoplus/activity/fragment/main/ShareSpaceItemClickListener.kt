/*
 * Handles taps on a share-space row. A related video with status 2, 3 or 6 only gets a
 * deleted-video toast, any other status opens the details page through the login check, and a
 * click report is sent either way.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceListAdapter
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

internal class ShareSpaceItemClickListener(private val shareSpaceAdapter: ShareSpaceListAdapter, private val fragment: MessageFragment) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val shareSpaceMsg = shareSpaceAdapter.data[position] as ShareSpaceMessage
        when (shareSpaceMsg.relVideoData.status) {
            2, 3, 6 -> {
                ToastUtil.showToast("该视频已被删除")
            }
            else -> {
                // Skipped when the fragment has no activity; ShareSpaceDetailsAction is the step
                // handed to doAfterLogin.
                fragment.activity?.let { doAfterLogin(it, ShareSpaceDetailsAction(it, shareSpaceMsg)) }
            }
        }
        // Sent whichever branch ran, with the exposure report's payload but action "click";
        // readStatus 1 maps to 2, anything else to 1.
        val extParams = mapOf("videoId" to shareSpaceMsg.relVideoData.id, "shareId" to shareSpaceMsg.shareId)
        rxManager.add(MessageService.getInstance().reportStation(
                6, shareSpaceMsg.shareId, if (shareSpaceMsg.readStatus == 1) 2 else 1,
                605, "click", extParams = Gson().toJson(extParams)
        ).subscribe(EmptyResponseSubscriber()))
    }
}
