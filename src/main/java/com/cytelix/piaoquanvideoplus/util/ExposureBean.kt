/*
 * Base for list items whose flag marks them as already reported.
 */
package com.cytelix.piaoquanvideoplus.util

open class ExposureBean(var hasReportExposure: Boolean = false)
