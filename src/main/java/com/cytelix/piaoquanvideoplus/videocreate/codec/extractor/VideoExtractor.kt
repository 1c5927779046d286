package com.cytelix.piaoquanvideoplus.videocreate.codec.extractor

/**
 * Core's video track extractor, opened on the path it is made with.
 */
class VideoExtractor(path: String) :
    IExtractor by (com.cytelix.core.player.extractor.VideoExtractor().apply { setDataSource(path) })
