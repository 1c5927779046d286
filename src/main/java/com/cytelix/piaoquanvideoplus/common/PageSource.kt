package com.cytelix.piaoquanvideoplus.common

/**
 * 页面来源标记
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PageSource
