/*
 * Holds three required strings, abtestA, abtestB and abtestC, with no defaults.
 */
package com.cytelix.piaoquanvideoplus.bean

data class H5ShareImgPathMap(
	val abtestA: String,
	val abtestB: String,
	val abtestC: String
)
