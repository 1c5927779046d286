/*
 * Declares a parameterless annotation whose retention lets reflection read it at runtime.
 */
package com.cytelix.piaoquanvideoplus.common.upload

@Retention(AnnotationRetention.RUNTIME)
annotation class UploadFileType
