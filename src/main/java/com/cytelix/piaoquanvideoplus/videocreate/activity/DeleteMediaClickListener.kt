/*
 * Handles child clicks in the selected-media lists: a tap on the delete icon takes the
 * MediaItemEntity at that position and unselects it through MediaSelectionSpec. Taps on any other
 * child view are ignored. The cast assumes the adapter holds MediaItemEntity items.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View
import com.bytesflow.musicvideoplus.duoshan.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec

internal object DeleteMediaClickListener : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        if (view.id == R.id.voice_delete_icon) {
            val media = adapter.data[position] as MediaItemEntity
            media.let {
                MediaSelectionSpec.unSelectMedia(it)
            }
        }
    }

}
