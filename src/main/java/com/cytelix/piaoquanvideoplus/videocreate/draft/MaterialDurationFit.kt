/*
 * Duration-fit setting; only the value matching fitType applies, and the other may stay null.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class MaterialDurationFit(
    val fitType:String,//长度适配,auto:自适应时长，multiple：变速，loop：循环
    val multipleValue:Float? = null,//multiple时生效。变速倍率
    val loopValue: Int? = null,//loop时生效。循环次数
)
