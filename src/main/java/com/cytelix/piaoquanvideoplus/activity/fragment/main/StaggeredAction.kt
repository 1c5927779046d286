/*
 * Callback contract adding top-video and staggered-video tap events to BaseAction.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

interface StaggeredAction : BaseAction {
    fun onTopVideoTaped()
    fun onStaggeredVideoTaped()
}
