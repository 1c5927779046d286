/*
 * Runs the upload path end to end. A real mp4 made by ffmpeg is put into a content provider,
 * picked in the album, carried through the options page to VideoPublishActivity, stored as an
 * object and then published. VideoUploadManager keeps its uploads beyond any one activity, so
 * tearDown clears them, resets the flavour that one test changes and signs the user out. Uploading
 * and posting run asynchronously and are followed through the VideoUploadInfo status fields with
 * long waits. The stored bytes are compared with the file through Store.objects.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.app.Activity
import android.content.ContentValues
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.album.TestMediaStore
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForVideoUpload
import com.cytelix.piaoquanvideoplus.album.matisse.ui.MatisseActivity
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.util.releaseLoginInfo
import com.cytelix.piaoquanvideoplus.videocreate.activity.MyDraftListActivity
import com.cytelix.stub.apiserver.OssStore
import com.cytelix.stub.apiserver.Store
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class VideoUploadTest {
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Uploads outlive the activities, so without this the next test's single() in
        // openPublishPage would find two.
        VideoUploadManager.clearAllUpload()
        // Restores the default after aPublishWithoutATitleIsRefused switches to COMMUNITY.
        AppConstants.flavour = AppConstants.Flavour.PIAOQUAN
        releaseLoginInfo()
    }

    /** A 12 s 640x360 video in the media store, padded (an mp4 "free" box) to [size], by default 2.5 MiB: three 1 MiB parts. */
    private fun addVideo(size: Int = 2_621_440): File {
        // The same file name on every call; ffmpeg's -y overwrites it.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "trip.mp4")
        // testsrc at 5 frames per second for 12 s gives 60 frames at 640x360, matching the
        // duration, width and height written into the store row. This needs ffmpeg on the PATH.
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=640x360:r=5:d=12", "-pix_fmt", "yuv420p", file.path)
            .inheritIO().start().waitFor()
        // pad must be at least 8 to hold the box header, so the encoded clip must be at least 8
        // bytes smaller than size.
        val pad = size - file.length().toInt()
        // A 4-byte big-endian length and the type "free" make an mp4 box that readers skip, and
        // Random(7) fills it with the same bytes on every run. For example, a 200,000-byte clip
        // padded to the default size gets a 2,421,440-byte box.
        file.appendBytes(ByteBuffer.allocate(8).putInt(pad).put("free".toByteArray()).array() + Random(7).nextBytes(pad - 8))
        val path = file.absolutePath
        // Registered under MediaStore.AUTHORITY, so the album's media queries read this table.
        val store = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        store.db.insert("files", null, ContentValues().apply {
            // _size is read after appending, so it is the padded length.
            put("_display_name", "trip.mp4"); put("mime_type", "video/mp4"); put("_size", file.length()); put("duration", 12000)
            put("width", 640); put("height", 360); put("bucket_id", "camera"); put("bucket_display_name", "Camera")
            put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO); put("date_modified", 1); put("_data", path)
        })
        return file
    }

    /** Tab 4's way: the upload picker lists the video, a pick goes to the options page, then to the publish page. */
    private fun openPublishPage(): Pair<VideoPublishActivity, VideoUploadManager.VideoUploadInfo> {
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        launchAlbumForVideoUpload(home)
        // The album is built from the intent that launchAlbumForVideoUpload started on a bare
        // FragmentActivity.
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The picker loads its items from the provider asynchronously.
        api.waitFor { picker.items.isNotEmpty() }
        picker.onItemPicked(picker.items[0])
        val options = Robolectric.buildActivity(UploadVideoOptionsActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        options.onClick(options.findViewById(R.id.upload_video_go_publish))
        val publish = Robolectric.buildActivity(VideoPublishActivity::class.java, shadowOf(options).nextStartedActivity).setup().get()
        // The upload entry shows up only after the publish page is set up, so it is waited for;
        // tearDown's clear makes single() hold.
        api.waitFor { VideoUploadManager.getAllUploads().isNotEmpty() }
        return publish to VideoUploadManager.getAllUploads().single()
    }

    private fun publish(page: VideoPublishActivity, title: String) {
        page.findViewById<EditText>(R.id.video_edit_title_edit_text).setText(title)
        // button_apply submits with whatever the title field holds.
        page.findViewById<View>(R.id.button_apply).performClick()
    }

    @Test
    fun aPickedVideoIsUploadedToTheStoreAndPublishedUnderTheUser() {
        api.answerWeChatSignIn("code-upload")
        val file = addVideo()
        val (page, upload) = openPublishPage()

        // The object must be fully stored before the title is posted, so the two stages are
        // awaited in turn.
        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_SUCCESS }
        // Byte-for-byte equality, padding included, shows every part landed whole and in order.
        assertArrayEquals(file.readBytes(), Store.objects[upload.videoUploadObjectKey])

        publish(page, "周末旅行")
        api.waitFor(30_000) { upload.sendStatus == VideoUploadManager.SEND_STATUS_POST_SUCCESS }
        val uid = currentUser!!.uid
        // The published video must belong to the signed-in uid and carry the given title.
        assertTrue(Store.videos.values.any { it.get("uid").asInt == uid && it.get("title").asString == "周末旅行" })
        // a published video is no longer uploading: Mine lists the server's copy only
        assertTrue(VideoUploadManager.getAllUploadingForInsert().isEmpty())
    }

    @Test
    fun aVideoOfWholeMebibytesIsUploadedWhole() {
        api.answerWeChatSignIn("code-whole")
        // 2,097,152 bytes: by addVideo's 1 MiB parts, exactly two, with no short last part.
        val file = addVideo(2 * 1024 * 1024)
        val (_, upload) = openPublishPage()

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_SUCCESS }
        assertArrayEquals(file.readBytes(), Store.objects[upload.videoUploadObjectKey])
    }

    @Test
    fun aStoreErrorFailsTheUploadAndTheRetryFinishesIt() {
        api.answerWeChatSignIn("code-retry")
        val file = addVideo()
        // Int.MAX_VALUE keeps every write failing throughout the first attempt.
        OssStore.failingWrites = Int.MAX_VALUE
        val (page, upload) = openPublishPage()

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_FAIL }
        // Writes are let through again before the retry starts.
        OssStore.failingWrites = 0
        // what the upload bar's "retry" does
        VideoUploadManager.startUploadVideo(page, upload, false)

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_SUCCESS }
        assertArrayEquals(file.readBytes(), Store.objects[upload.videoUploadObjectKey])
    }

    @Test
    fun aPublishWithoutATitleIsRefused() {
        // Set before sign-in and before the page opens; tearDown puts it back.
        AppConstants.flavour = AppConstants.Flavour.COMMUNITY
        api.answerWeChatSignIn("code-notitle")
        addVideo()
        val (page, upload) = openPublishPage()
        val before = Store.videos.size

        // A single space is expected to count as no title.
        publish(page, " ")

        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        // The upload must stay in editing, and the store must gain no video.
        assertEquals(VideoUploadManager.SEND_STATUS_EDITING, upload.sendStatus)
        assertEquals(before, Store.videos.size)
    }

    @Test
    fun theCoverTapChoosesThePublishedCoverAndTheOtherTapsAnswer() {
        api.answerWeChatSignIn("code-cover")
        addVideo()
        val (page, upload) = openPublishPage()
        // Read with the same true default as the check below, so on a store with no entry one tap
        // must turn true into false.
        val toAlbum = SPUtils.getInstance(Constants.SPTAG).getBoolean(Constants.SAVE_VIDEO_TO_PIC, true)
        page.findViewById<View>(R.id.video_edit_create_save_image).performClick()
        assertEquals(!toAlbum, SPUtils.getInstance(Constants.SPTAG).getBoolean(Constants.SAVE_VIDEO_TO_PIC, true))

        page.findViewById<View>(R.id.upload_options_player_container).performClick()
        // The cover chooser is started for a result, and the wait lets that start be posted first.
        api.waitFor { shadowOf(page).peekNextStartedActivityForResult().intent.component!!.className == ChooseCoverActivity::class.java.name }
        val started = shadowOf(page).nextStartedActivityForResult
        val chooserScreen = Robolectric.buildActivity(ChooseCoverActivity::class.java, started.intent).setup()
        val chooser = chooserScreen.get()
        val covers = chooser.findViewById<RecyclerView>(R.id.cover_recycler_view)
        // Position 1 is tapped only once its frame image exists and its row is bound.
        api.waitFor { chooser.mCoverAdapter.data[1].imagePath.isNotEmpty() && covers.findViewHolderForAdapterPosition(1) != null }
        covers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        chooser.findViewById<View>(R.id.button_apply).performClick()
        // The chooser was built on its own, so its result intent is handed back to the publish
        // page by hand.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).resultIntent)
        chooserScreen.pause().stop().destroy()

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_SUCCESS }
        publish(page, "换了封面")
        api.waitFor(30_000) { upload.sendStatus == VideoUploadManager.SEND_STATUS_POST_SUCCESS }
        // The published cover path is Store.base plus "/" plus the object key, which is stripped
        // to look the object up.
        val cover = Store.videos.values.single { it.get("title").asString == "换了封面" }.getAsJsonObject("coverImg").get("coverImgPath").asString
        // The stored cover must be the bytes of the frame file chosen at position 1.
        assertArrayEquals(File(chooser.mCoverAdapter.data[1].imagePath).readBytes(), Store.objects[cover.removePrefix(Store.base + "/")])

        page.findViewById<View>(R.id.save_draft).performClick()
        // Saving a draft opens the draft list and closes the publish page.
        assertEquals(MyDraftListActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }
}
