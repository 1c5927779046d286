/*
 * Restricts annotated Int values to the two upload scene constants, and the annotation is retained
 * at runtime.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(
    UPLOAD_SCENE_VIDEO,
    UPLOAD_SCENE_USER
)
annotation class UploadSceneType
