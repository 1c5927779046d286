/*
 * Holds a group id and title together with its report reason strings.
 */
package com.cytelix.piaoquanvideoplus.bean

data class ReportReasonGroup(val groupId: Int, 
                        val groupTitle: String, 
                        val reasons: Array<String>)
