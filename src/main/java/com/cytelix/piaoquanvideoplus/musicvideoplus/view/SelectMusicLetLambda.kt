/*
 * Callable that asks layout's mHandleListener to download music. Only a true result (null counts
 * as false) posts SelectMusicLetLambdaInner to the main thread, which reprocesses with
 * selectKeyTempo and then updates the audio line.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

/**
 * Small javaClass for Lambda
 */
internal class SelectMusicLetLambda(val selectKeyTempo: TempoConfig, val layout: CardPointFunLayout, private val music: IBaseModelEntity) : () -> Unit {

    override fun invoke() {
        val downLoadMusic = layout.mHandleListener?.downLoadMusic()
        if (downLoadMusic == true) {
            ThreadUtils.runMainThread(SelectMusicLetLambdaInner(this))
        }
    } //end fun

} //end class
