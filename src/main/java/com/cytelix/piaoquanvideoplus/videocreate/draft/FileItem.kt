/*
 * Pairs a string identifier with a file; both can be reassigned.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import java.io.File

data class FileItem(var id: String, var file: File)
