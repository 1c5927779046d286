/*
 * Bundles an adapter, an item view and that item's position into one value.
 */
package com.cytelix.piaoquanvideoplus.util

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter

data class AdapterItemInfo(val adapter: BaseQuickAdapter<*, *>,val view:View,val position:Int)
