/*
 * Immutable value for one sentence of a synthesis result: its index, text, media URL, duration and
 * numeric produce status, all with defaults.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class SynthesizeSentence(
    val duration: Long = 0,
    val index: Int = 0,
    val mediaUrl: String = "",
    val produceStatus: Int = 0,
    val sentenceText: String = "",
) {
    override fun toString(): String {
        return "SynthesizeSentence(duration=$duration, index=$index, mediaUrl='$mediaUrl', produceStatus=$produceStatus, sentenceText='$sentenceText')"
    }
}
