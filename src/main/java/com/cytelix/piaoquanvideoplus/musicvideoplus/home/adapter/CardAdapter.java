/*
 * Declares what a card view component can ask its source for: how many cards there are, the base
 * elevation, and the card view at each position.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter;

import androidx.cardview.widget.CardView;

public interface CardAdapter {
    int MAX_ELEVATION_FACTOR = 8;

    int getCount();

    float getBaseElevation();

    CardView getCardViewAt(int position);
}
