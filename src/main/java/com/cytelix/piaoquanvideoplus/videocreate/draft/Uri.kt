/*
 * Wraps a URI string as a Parcelable generated by @Parcelize.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Uri(
    var uriString: String
) : Parcelable
