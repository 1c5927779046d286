/*
 * Accepts only video items in the album picker, and rejects an item whose duration is under 5 *
 * 1000 or whose size is over 10 GiB. A rejection returns a cause carrying a user message, and null
 * leaves the item selectable.
 */
package com.cytelix.piaoquanvideoplus.album

import android.content.Context
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType
import com.cytelix.piaoquanvideoplus.album.matisse.filter.Filter
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.IncapableCause
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item

class VideoFilter : Filter() {

    override fun constraintTypes(): Set<MimeType> {
        return MimeType.ofVideo()
    }

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (item.duration < 5 * 1000) {
            return IncapableCause(0, "请选择大于5s的视频")
        }
        // The L suffix keeps 10 * 1024^3 = 10,737,418,240 in Long range, since that product would
        // overflow Int.
        if (item.size > 10L * 1024*1024*1024) {
            return IncapableCause(0, "请选择小于" + 10L + "G的视频")
        }
        return null
    }
}
