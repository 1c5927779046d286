/*
 * Mutable data holder wrapping one nullable, untyped music configuration value.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

data class CardPointMusicConfig(var musicConfig: Any?) {
}
