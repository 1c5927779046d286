/*
 * Holds the text, index, voice and VoiceConfig for one sentence but has no behaviour of its own.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.generator.impl

import com.cytelix.piaoquanvideoplus.videocreate.VoiceConfig

class MicroSoftVoiceGeneratorTask(private val text: String,
                                  private val index: Int, private val voice: String,
                                  private val voiceConfig: VoiceConfig) {
}
