/*
 * Tab layout kinds; TabBarAdapter keys its view types by ordinal and parcels the chosen kind by
 * name.
 */
package com.cytelix.piaoquanvideoplus.adapter.tabbar

enum class ItemType{
    Txt,
    Image,
    MessageTab,

    /**
     * 动态界面底部tab
     */
    LiftImageMidTxtRightPoint
}
