package com.cytelix.piaoquanvideoplus.videocreate.activity

const val MATERIAL_MODEL = "MATERIAL_MODEL"
/**
 * The value ends in an underscore and is not the same as the constant's name.
 */
const val PREVIEW_DATA = "PREVIEW_MODEL_"
