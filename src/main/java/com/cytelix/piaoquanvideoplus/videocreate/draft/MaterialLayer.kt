package com.cytelix.piaoquanvideoplus.videocreate.draft

//素材层级
data class MaterialLayer(
    var layer:Int? = 0,
)
