/*
 * Robolectric tests for draft storage and the draft worker. The first test saves a draft for a
 * signed-in user, checks that it lists and reopens with its parts, then deletes it. The second
 * test shows that a database left at schema version 3 still accepts a draft. The third test checks
 * that the draft dispatch worker ends when removed while waiting.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.database.AppDatabaseHelper
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftDispatchHandleTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftDataDaoTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aSavedDraftListsForItsUserReopensWithItsPartsAndDeletes() {
        // Signs in so getCurrentUser returns a user. The second draft below takes that user's uid
        // plus one as its creator.
        api.answerWeChatSignIn("draft-owner")
        val parts = listOf(CreatePart(partId = 1, originalText = "第一段"), CreatePart(partId = 2, originalText = "第二段"))
        val dao = DraftDataDao.DraftLocalCacheImp
        assertTrue(dao.insertDraftData(DraftBean(draftId = "d-1", json = toJson(parts))))
        // Another user's draft stays out of this user's list.
        assertTrue(dao.insertDraftData(DraftBean(draftId = "d-other", json = "[]", createId = getCurrentUser()!!.uid.toLong() + 1)))

        assertEquals(listOf("d-1"), dao.queryDraftLists()!!.map { it.draftId })
        assertTrue(dao.isDraftExist("d-1"))
        // The other draft was stored, yet it counts as absent for this user.
        assertFalse(dao.isDraftExist("d-other"))

        val reopened = getCreateParts(dao.queryDraftByMessageId("d-1")!!.json)
        assertEquals(listOf(1, 2), reopened.map { it.partId })
        assertEquals(listOf("第一段", "第二段"), reopened.map { it.originalText })

        assertTrue(dao.deleteDraftData("d-1"))
        assertTrue(dao.queryDraftLists()!!.isEmpty())
        assertNull(dao.queryDraftByMessageId("d-1"))
    }

    @Test
    fun aDraftSavesAfterUpgradingAnInstallOnSchemaVersion3() {
        // Resets the helper so the insert below opens the hand-built file rather than an already
        // open database.
        AppDatabaseHelper.refreshUserDatabase()
        val file = ApplicationProvider.getApplicationContext<android.content.Context>().getDatabasePath("QingquVideoPlus.db")
        file.delete()
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // The file holds only tb_user at user_version 3, so the draft insert succeeds only if
            // opening it upgrades the schema.
            execSQL("CREATE TABLE `tb_user` (`id` INTEGER, `UID` VARCHAR, `ACCESS_TOKEN` VARCHAR, `NICK_NAME` VARCHAR, `AVATAR_URL` VARCHAR, `PHONE` VARCHAR, PRIMARY KEY (`id`))")
            version = 3
            close()
        }

        val saved = DraftDataDao.DraftLocalCacheImp.insertDraftData(DraftBean(draftId = "d-upgraded", json = "[]"))
        // the next test opens its own database
        AppDatabaseHelper.refreshUserDatabase()
        // Asserting after the reset keeps a failure from leaving this file open for the next test.
        assertTrue(saved)
    }

    @Test
    fun removeEndsAWorkerWaitingOnAnEmptyQueue() {
        val task = DraftDispatchHandleTask()
        // A daemon thread cannot keep the JVM alive if remove fails to end it.
        val worker = Thread(task).apply { isDaemon = true; start() }
        // Waiting for WAITING makes remove hit a worker already blocked on the empty queue, not
        // one still starting.
        api.waitFor { worker.state == Thread.State.WAITING }
        task.remove()
        worker.join(5_000)
        assertFalse(worker.isAlive)
    }
}
