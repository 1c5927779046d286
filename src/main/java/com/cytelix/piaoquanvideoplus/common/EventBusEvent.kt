/*
 * Shared integer codes for upload status and draft processing actions, carried in event payloads.
 */
package com.cytelix.piaoquanvideoplus.common

const val UPLOAD_START = 1
const val UPLOAD_ERROR = 2
const val UPLOAD_COMPLETE = 3

const val PROCESS_ACTION_DELETE = 2 //删除
const val PROCESS_ACTION_MODIFY = 1 //转载&修改上传
const val PROCESS_ACTION_REFRESH = 3 //停留在发布中页面
const val PROCESS_RE_UPLOAD = 4 //重新拉起界面
