/*
 * Carries the id of a draft, or null, as an event object.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class DraftBoxEvent constructor(var draftId: String?)
