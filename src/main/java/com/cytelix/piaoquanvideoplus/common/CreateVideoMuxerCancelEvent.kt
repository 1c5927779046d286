/*
 * Event carrying whether to cancel (0, default) or continue (1) video muxing.
 */
package com.cytelix.piaoquanvideoplus.common

data class CreateVideoMuxerCancelEvent(

    var status:Int = 0,//0：取消合成  1：继续合成

)
