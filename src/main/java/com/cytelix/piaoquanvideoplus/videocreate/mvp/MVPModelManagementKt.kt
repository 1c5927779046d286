/*
 * Declares the log tag that the presenter registry writes its debug messages under.
 */
@file:JvmName("MVPModelManagementKt")

package com.cytelix.piaoquanvideoplus.videocreate.mvp

const val MVP_TAG: String = "MVPModelManagement"
