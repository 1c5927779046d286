package com.cytelix.piaoquanvideoplus.common.annotation

/**
 * Marks a VideoBean field that goes into the video's report ext params (read by reflection).
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReportField
