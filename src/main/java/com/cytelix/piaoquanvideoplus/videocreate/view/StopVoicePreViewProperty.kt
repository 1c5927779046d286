/*
 * Get and set wrapper around the synthesizer view's mPageInstance field; both go straight to that
 * field and keep no state of their own.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity

    internal class StopVoicePreViewProperty(private val view: VideoCreateVoiceSynthesizerView) {
        fun get(): VideoCreateActivity = view.mPageInstance
        fun set(value: VideoCreateActivity) {
            view.mPageInstance = value
        }
    }
