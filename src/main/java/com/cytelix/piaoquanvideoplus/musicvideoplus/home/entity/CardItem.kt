/*
 * Holds two string resource ids: a card's title and its text.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity

import androidx.annotation.StringRes

class CardItem(
    @StringRes val title: Int,
    @StringRes val text: Int,
)
