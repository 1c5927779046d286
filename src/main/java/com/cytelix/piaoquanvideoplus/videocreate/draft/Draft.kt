package com.cytelix.piaoquanvideoplus.videocreate.draft

/** 默认从video直接进入  */
const val DEFAULT_FROM_CREATE = 1

/** 上传视频来源  */
const val UPLOADER_FROM_CREATE = 1
/** 视频制作工具  */
const val VIDEO_CREATE_TOOLS = 2
/** 上传的视频进行二次编辑  */
const val COMMON_UPLOAD_TO_VIDEO_CREATE = 3

/** 表示后台转码的记录  */
const val BACKGROUND_TRANSFER_PROCESSING = 4

/** 模板视频编辑草稿  */
const val CARD_POINT_VIDEO_CREATE = 5
