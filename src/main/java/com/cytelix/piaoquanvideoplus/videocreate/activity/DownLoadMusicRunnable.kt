/*
 * Shows the selected rhythm music's name in the title ScrollTextView and makes it scroll only when
 * the text needs scrolling at a 140dp width.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.view.ScrollTextView

internal class DownLoadMusicRunnable(private val activity: CardPointActivity) : Runnable {
    override fun run() {
        activity.findViewById<ScrollTextView>(R.id.title_music_name_text)
            .setText(activity.rtythmMusicData?.rhythmMusicData?.musicName)
        // Both branches are needed so that a name that fits stops any scrolling begun for an
        // earlier name.
        if (activity.findViewById<ScrollTextView>(R.id.title_music_name_text)
                .isNeedScroll(getDp(140))
        ) {
            activity.findViewById<ScrollTextView>(R.id.title_music_name_text).startScroll()
        } else {
            activity.findViewById<ScrollTextView>(R.id.title_music_name_text).stopScroll()
        }
    }
}
