package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import com.cytelix.piaoquanvideoplus.R

/**
 * Small javaClass for Lambda
 */
internal class SelectMusicLetLambdaInnerAudio(private val parent: SelectMusicLetLambdaInner) : () -> Unit {

    /**
     * The lookup result is used unchecked, so this id must exist in the layout.
     */
    override fun invoke() {
        parent.parent.layout.findViewById<MusicHandleView>(R.id.music_handle_view).updateAudioLine()
    } //end fun

} //end class
