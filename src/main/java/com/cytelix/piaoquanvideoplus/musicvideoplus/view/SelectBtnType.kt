package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * CardPointFunLayout 底部按钮：配乐 / 剪辑
 */
enum class SelectBtnType {
    MUSIC,
    CLIP
}
