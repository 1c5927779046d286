package com.cytelix.piaoquanvideoplus.videocreate.adapter

const val PAY_LOAD_SELECT_CHANGE = 1
/**
 * Media source codes; each must stay distinct from the others.
 */
const val VIDEO_CREATE_MEDIA_TYPE_ALBUM = 1
const val VIDEO_CREATE_MEDIA_TYPE_NET = 2
const val VIDEO_CREATE_MEDIA_TYPE_FAVORITE = 3
