/*
 * Declares one top-level string constant shared by this package's importers.
 */
package com.cytelix.module.http.bean

const val REPORT_FLAG = "videoFiledReport"
