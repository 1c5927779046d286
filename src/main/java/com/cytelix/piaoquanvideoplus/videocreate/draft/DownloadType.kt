/*
 * Lists three result states, named for download success, local success and error.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

enum class DownloadType { DOWNLOAD_SUCCEED, LOCAL_SUCCEED, ERROR }
