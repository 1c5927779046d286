/*
 * Marker annotation with no members, kept at runtime so reflection can read it.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

@Retention(AnnotationRetention.RUNTIME)
annotation class VideoCreateFromScene
