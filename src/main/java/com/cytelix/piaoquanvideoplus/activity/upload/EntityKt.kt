/*
 * Codes for where a cover item came from, kept in resFrom.
 */
@file:JvmName("EntityKt")

package com.cytelix.piaoquanvideoplus.activity.upload

const val COVER_FROM_SCREEN_SHOT = 1
const val COVER_FROM_AUTO_SHOT = 2
const val COVER_FROM_USER_SELECT = 3
const val COVER_FROM_ORIGINAL = 4
