/*
 * Handles the read-all button by sending the read-all request and marking the loaded share-space
 * list as read.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View

import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.common.rxManager

internal class ReadAllClickListener (val fragment: MessageFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        //全部已读
        rxManager.add(MessageService.getInstance().shareSpaceReadAll().subscribe(ReadAllSubscriber(this)))
        // Runs right after subscribing, not in the response handler, and nothing happens while the
        // adapter is null.
        fragment.mShareSpaceListAdapter?.apply {
            for (msg in data) {
                msg.readStatus = 1
            }
            this.notifyDataSetChanged()
        }
    }
}
