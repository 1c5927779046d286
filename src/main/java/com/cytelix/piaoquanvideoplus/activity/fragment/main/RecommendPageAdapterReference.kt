/*
 * Property delegate whose get and set go straight to the fragment's mVideoPageAdapter field and
 * ignore thisRef and property.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.piaoquanvideoplus.adapter.VideoPageAdapter
import kotlin.reflect.KProperty

class RecommendPageAdapterReference(private val fragment: RecommendFragment) {
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: VideoPageAdapter) {
        fragment.mVideoPageAdapter = value
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): VideoPageAdapter {
        return fragment.mVideoPageAdapter
    }
}
