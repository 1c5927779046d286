/*
 * Holds the item-type id under which MainHeaderAdapter registers its header layout.
 */
@file:JvmName("MainHeaderAdapterKt")

package com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter

const val HEADER_ITEM = 0
