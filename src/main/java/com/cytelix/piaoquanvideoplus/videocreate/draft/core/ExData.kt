/*
 * Holds a draft payload with scene, copy-type and origin-project fields that DraftControl copies
 * onto outgoing messages.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

data class ExData(
    val data: Any,
    var fromScene: Int = 2,
    var copyType: Int? = null,
    var originProjectId: String? = null
)
