/*
 * Marker annotation with no members, kept at runtime for reflection.
 */
package com.cytelix.piaoquanvideoplus.common

@Retention(AnnotationRetention.RUNTIME)
annotation class ShareType
