package com.cytelix.piaoquanvideoplus.videocreate.draft

//特效
data class MaterialEffect(
    var params:String? = null,
    var type:String? = null,
)
