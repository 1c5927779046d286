/*
 * Annotation with SOURCE retention and no members; it is dropped at compile time.
 */
package com.cytelix.piaoquanvideoplus.common

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class LogType
