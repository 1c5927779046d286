/*
 * Event carrying a single flag for whether the media search input is visible.
 */
package com.cytelix.piaoquanvideoplus.common

data class MediaSearchInputVisibleEvent(val visible: Boolean)
