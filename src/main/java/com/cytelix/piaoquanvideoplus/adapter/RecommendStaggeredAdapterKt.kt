/*
 * Shared view-type and payload keys for the staggered recommendation adapter.
 */
package com.cytelix.piaoquanvideoplus.adapter

const val STAGGERED_ITEM_TYPE_TOP_VIDEO = 100

const val PAYLOAD_TOP_VIDEO_START_PLAY = "payload_top_video_start_play"

const val PAYLOAD_TOP_VIDEO_START_RESUME = "payload_top_video_start_resume"
