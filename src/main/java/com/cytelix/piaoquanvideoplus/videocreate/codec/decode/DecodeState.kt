package com.cytelix.piaoquanvideoplus.videocreate.codec.decode

/**
 * @Description 解码状态
 */
enum class DecodeState {
    START,  //  解码开始
    DECODING,  //  解码中
    PAUSE,  // 暂停
    SEEKING,  //  寻轨中
    FINISH,  //  解码完成
    STOP  //  停止
}
