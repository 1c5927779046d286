/*
 * Deletes a message from the message page when the user picks an option in a selection popup. With
 * no network, it shows a toast and stops. Otherwise it removes the item from the adapter,
 * refreshes the page and reports success right away. It then sends the delete request only if the
 * picked text equals the del_message string.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.bean.message.MessageNormalBody
import com.cytelix.piaoquanvideoplus.bean.message.NormalMessage
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil

internal class DelMessageSelectListener
/**
 * @param normalMessage 删除的item数据
 */
(val activity: MessageTabHeaderActivity, val normalMessage: NormalMessage) : OnSelectListener {

    override fun onSelect(position: Int, text: String?) {
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.showToast("网络不可用")
            return
        }
        activity.mAdapter?.remove(normalMessage)
        activity.updateContentView()
        activity.mAdapter?.loadMoreModule?.loadMoreComplete()
        ToastUtil.showToast("删除成功")
        // Any other option text removes the item only locally.
        if (text == activity.getString(R.string.del_message)) {
            rxManager.add(MessageService.instance.deleteMessage(MessageNormalBody(messageId = normalMessage.id)).subscribe(DelMessageResponseSubscriber(this)))
        }
    }
}
