package com.cytelix.piaoquanvideoplus.activity.upload

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class VideoUploadTest {
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        VideoUploadManager.clearAllUpload()
        AppConstants.flavour = AppConstants.Flavour.PIAOQUAN
        releaseLoginInfo()
    }

    /** A 2.5 MiB video (three 1 MiB parts) in the media store, with the metadata and frame the retriever reads. */
    private fun addVideo(): File {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "trip.mp4")
        file.writeBytes(Random(7).nextBytes(2_621_440))
        val path = file.absolutePath
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
        // VideoPublishActivity takes its cover frame at 1/20 of the duration, in microseconds
        ShadowMediaMetadataRetriever.addFrame(path, 12000L * 50, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        val store = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        store.db.insert("files", null, ContentValues().apply {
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
        val picker = Robolectric.buildActivity(MatisseActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        api.waitFor { picker.items.isNotEmpty() }
        picker.onItemPicked(picker.items[0])
        val options = Robolectric.buildActivity(UploadVideoOptionsActivity::class.java, shadowOf(picker).nextStartedActivity).setup().get()
        options.onClick(options.findViewById(R.id.upload_video_go_publish))
        val publish = Robolectric.buildActivity(VideoPublishActivity::class.java, shadowOf(options).nextStartedActivity).setup().get()
        api.waitFor { VideoUploadManager.getAllUploads().isNotEmpty() }
        return publish to VideoUploadManager.getAllUploads().single()
    }

    private fun publish(page: VideoPublishActivity, title: String) {
        page.findViewById<EditText>(R.id.video_edit_title_edit_text).setText(title)
        page.findViewById<View>(R.id.button_apply).performClick()
    }

    @Test
    fun aPickedVideoIsUploadedToTheStoreAndPublishedUnderTheUser() {
        api.answerWeChatSignIn("code-upload")
        val file = addVideo()
        val (page, upload) = openPublishPage()

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_SUCCESS }
        assertArrayEquals(file.readBytes(), Store.objects[upload.videoUploadObjectKey])

        publish(page, "周末旅行")
        api.waitFor(30_000) { upload.sendStatus == VideoUploadManager.SEND_STATUS_POST_SUCCESS }
        val uid = currentUser!!.uid
        assertTrue(Store.videos.values.any { it.get("uid").asInt == uid && it.get("title").asString == "周末旅行" })
        // a published video is no longer uploading: Mine lists the server's copy only
        assertTrue(VideoUploadManager.getAllUploadingForInsert().isEmpty())
    }

    @Test
    fun aStoreErrorFailsTheUploadAndTheRetryFinishesIt() {
        api.answerWeChatSignIn("code-retry")
        val file = addVideo()
        OssStore.failingWrites = Int.MAX_VALUE
        val (page, upload) = openPublishPage()

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_FAIL }
        OssStore.failingWrites = 0
        // what the upload bar's "retry" does
        VideoUploadManager.startUploadVideo(page, upload, false)

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_SUCCESS }
        assertArrayEquals(file.readBytes(), Store.objects[upload.videoUploadObjectKey])
    }

    @Test
    fun aPublishWithoutATitleIsRefused() {
        AppConstants.flavour = AppConstants.Flavour.COMMUNITY
        api.answerWeChatSignIn("code-notitle")
        addVideo()
        val (page, upload) = openPublishPage()
        val before = Store.videos.size

        publish(page, " ")

        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())
        assertEquals(VideoUploadManager.SEND_STATUS_EDITING, upload.sendStatus)
        assertEquals(before, Store.videos.size)
    }

    @Test
    fun theCoverTapChoosesThePublishedCoverAndTheOtherTapsAnswer() {
        api.answerWeChatSignIn("code-cover")
        val path = addVideo().absolutePath
        // the chooser's first two frames (at 1 ms and 1/10 of the duration)
        ShadowMediaMetadataRetriever.addFrame(path, 1000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        ShadowMediaMetadataRetriever.addFrame(path, 1_200_000L, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
        val (page, upload) = openPublishPage()
        val toAlbum = SPUtils.getInstance(Constants.SPTAG).getBoolean(Constants.SAVE_VIDEO_TO_PIC, true)
        page.findViewById<View>(R.id.video_edit_create_save_image).performClick()
        assertEquals(!toAlbum, SPUtils.getInstance(Constants.SPTAG).getBoolean(Constants.SAVE_VIDEO_TO_PIC, true))

        page.findViewById<View>(R.id.upload_options_player_container).performClick()
        api.waitFor { shadowOf(page).peekNextStartedActivityForResult().intent.component!!.className == ChooseCoverActivity::class.java.name }
        val started = shadowOf(page).nextStartedActivityForResult
        val chooserScreen = Robolectric.buildActivity(ChooseCoverActivity::class.java, started.intent).setup()
        val chooser = chooserScreen.get()
        val covers = chooser.findViewById<RecyclerView>(R.id.cover_recycler_view)
        api.waitFor { chooser.mCoverAdapter.data[1].imagePath.isNotEmpty() && covers.findViewHolderForAdapterPosition(1) != null }
        covers.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        chooser.findViewById<View>(R.id.button_apply).performClick()
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).resultIntent)
        chooserScreen.pause().stop().destroy()

        api.waitFor(30_000) { upload.videoUploadStatus == VideoUploadManager.UPLOAD_STATUS_SUCCESS }
        publish(page, "换了封面")
        api.waitFor(30_000) { upload.sendStatus == VideoUploadManager.SEND_STATUS_POST_SUCCESS }
        val cover = Store.videos.values.single { it.get("title").asString == "换了封面" }.getAsJsonObject("coverImg").get("coverImgPath").asString
        assertArrayEquals(File(chooser.mCoverAdapter.data[1].imagePath).readBytes(), Store.objects[cover.removePrefix(Store.base + "/")])

        page.findViewById<View>(R.id.save_draft).performClick()
        assertEquals(MyDraftListActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }
}
