package com.cytelix.piaoquanvideoplus.videocreate.draft

/**
 * 素材的尺寸裁剪信息。VisionTrackMaterial.materialSizeClip 暂时不赋值，所以没有字段，只占住草稿 json 的位置。
 */
class MaterialSizeClip
