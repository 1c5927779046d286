/*
 * Holds a material's placement box; every field is optional and null by default.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class MaterialPosition(
    val x: Int? = null,//该素材素材左上角的x坐标。
    val y: Int? = null,//该素材素材左上角的y坐标。
    val width:Int? = null,//该素材的宽度。
    val height:Int? = null,//该素材的高度。
)
