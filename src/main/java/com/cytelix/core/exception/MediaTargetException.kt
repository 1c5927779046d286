/*
 * Carries the failure kind, output path and format both as fields and in the exception message.
 */
package com.cytelix.core.exception

/**
 * 输出文件（MediaMuxer）创建失败
 */
class MediaTargetException(
    val error: Error,
    val outputFilePath: String,
    val outputFormat: Int,
    cause: Throwable
) : Exception("${error.name} path=$outputFilePath format=$outputFormat", cause) {
    enum class Error {
        INVALID_PARAMS,
        IO_FAILUE
    }
}
