/*
 * Carries one speech synthesis result; every field except sentences has a default.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class SynthesizeSpeech(
    val duration: Long = 0L, val phraseText: String = "", val produceStatus : Int = 0, val sentences : List<SynthesizeSentence>
)
