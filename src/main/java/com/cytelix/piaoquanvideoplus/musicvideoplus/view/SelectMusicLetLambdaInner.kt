package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * Small javaClass for Lambda
 */
internal class SelectMusicLetLambdaInner(val parent: SelectMusicLetLambda) : () -> Unit {

    /**
     * The callback passed to handleVideo refreshes the music handle view's audio line.
     */
    override fun invoke() {
        // the two middle arguments keep their defaults
        parent.layout.handleVideo(parent.selectKeyTempo) { SelectMusicLetLambdaInnerAudio(this).invoke() }
    } //end fun

} //end class
