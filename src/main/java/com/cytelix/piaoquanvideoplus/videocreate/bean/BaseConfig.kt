/*
 * Holds config with a list of rhythm video titles, empty by default.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

data class BaseConfig(
    var rhythmVideoTitles: List<String> = arrayListOf()
)
