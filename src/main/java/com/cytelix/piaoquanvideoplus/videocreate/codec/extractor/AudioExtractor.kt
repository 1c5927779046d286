package com.cytelix.piaoquanvideoplus.videocreate.codec.extractor

/**
 * Core's audio track extractor, opened on the path it is made with.
 */
class AudioExtractor(path: String) :
    IExtractor by (com.cytelix.core.player.extractor.AudioExtractor().apply { setDataSource(path) })
