package com.cytelix.piaoquanvideoplus.album.matisse.internal.utils

/** The picker's orientation helper is core's. */
typealias ExifInterfaceCompat = com.cytelix.core.utils.ExifInterfaceCompat
