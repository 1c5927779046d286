package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A muted background video that loops (the sign-in page's backdrop): startPlay plays a local file,
 * stopPlay stops it; stopping one that never started does nothing.
 */
class SimpleVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    VideoView(context, attrs) {

    private var mStarted = false

    fun startPlay(path: String) {
        setOnPreparedListener { player ->
            player.isLooping = true
            player.setVolume(0f, 0f)
        }
        setVideoPath(path)
        start()
        mStarted = true
    }

    fun stopPlay() {
        if (mStarted) {
            stopPlayback()
            mStarted = false
        }
    }
}
