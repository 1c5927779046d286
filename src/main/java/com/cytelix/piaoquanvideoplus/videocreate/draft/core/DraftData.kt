/*
 * Pairs a draft kind code with its payload; DraftControl handles kinds 2 and 5.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

data class DraftData(
    var type: Int = 2,
    var data: ExData
)
