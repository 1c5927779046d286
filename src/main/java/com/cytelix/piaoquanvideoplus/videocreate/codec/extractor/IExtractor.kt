package com.cytelix.piaoquanvideoplus.videocreate.codec.extractor

/**
 * The create code's extractors are core's: the same interface under the name its importers use.
 */
typealias IExtractor = com.cytelix.core.player.extractor.IExtractor
