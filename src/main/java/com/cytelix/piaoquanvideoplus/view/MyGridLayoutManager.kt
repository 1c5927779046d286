package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid of the media pickers.
 */
class MyGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
