/*
 * Declares AUTO_SCREEN_SHOT_COUNT, a compile-time constant of 10 for the cover chooser.
 */
@file:JvmName("ChooseCoverActivityKt")

package com.cytelix.piaoquanvideoplus.activity.upload

const val AUTO_SCREEN_SHOT_COUNT = 10
