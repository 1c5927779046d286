/*
 * Declares local storage of DraftBean records: insert, update, an existence check, deletion of one
 * draft or all drafts, and queries for the list or a single draft. Several of these methods
 * declare SQLException.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftBean
import java.sql.SQLException

interface IDraftLocalCache {
    fun insertDraftData(draftBean: DraftBean?): Boolean
    @Throws(SQLException::class)
    fun isDraftExist(draftId :String?): Boolean
    @Throws(SQLException::class)
    fun deleteDraftData(messageId: String?):Boolean
    @Throws(SQLException::class)
    fun deleteAllDraftData():Boolean
    fun updateDraft(draftBean: DraftBean?): Boolean
    fun queryDraftLists():List<DraftBean>?
    fun queryDraftByMessageId(draftId: String?):DraftBean?
}
