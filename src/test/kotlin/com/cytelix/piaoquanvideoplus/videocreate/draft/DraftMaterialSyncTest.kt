/*
 * Round-trips one video material through the uploader and downloader against the in-memory Store
 * of ApiServerRule. ffmpeg renders a one-second clip, and the upload must place exactly those
 * bytes in Store.objects and add a materials row. A second upload of the same content must reuse
 * that row. A download after the local file is deleted must rebuild identical bytes. ffmpeg has to
 * be on the path.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import android.net.Uri
import com.cytelix.piaoquanvideoplus.ApiServerRule
import com.cytelix.piaoquanvideoplus.activity.user.answerWeChatSignIn
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftDownloader
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftUploader
import com.cytelix.stub.apiserver.Store
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DraftMaterialSyncTest {
    @get:Rule
    val api = ApiServerRule()

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun anUploadedMaterialIsStoredOnceAndADownloadRestoresIt() {
        api.answerWeChatSignIn("draft-sync")
        val video = File(tmp.root, "clip.mp4")
        // A blue 64x64 lavfi colour source at 10 fps for 1 s, encoded as H.264 in yuv420p, gives a
        // small real mp4.
        val p = ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=blue:s=64x64:r=10", "-t", "1",
            "-c:v", "libx264", "-pix_fmt", "yuv420p", video.path).redirectErrorStream(true).start()
        // Stderr is merged into stdout, so a non-zero exit shows ffmpeg's own message as the
        // assertion text.
        assertEquals(p.inputStream.bufferedReader().readText(), 0, p.waitFor())
        val bytes = video.readBytes()
        val item = AlbumMediaItem().apply { uri = Uri.fromFile(video); mimeType = "video/mp4"; duration = 1 }

        val material = DefaultDraftUploader().uploader(item).get()
        assertEquals("video", material.materialType)
        // The object key is the URL with Store.base and one slash removed, e.g. base + "/a.mp4"
        // gives "a.mp4".
        val key = material.materialUrl!!.removePrefix(Store.base + "/")
        assertArrayEquals(bytes, Store.objects[key])
        // The same content again is found by its md5: no second material is made.
        assertEquals(material.materialId, DefaultDraftUploader().uploader(item).get().materialId)
        assertEquals(1, Store.table("materials").size)

        // With the local copy gone, the download fetches the stored object back.
        assertTrue(video.delete())
        // The file this returns is read back and compared byte for byte with the original clip.
        val restored = DefaultDraftDownloader().commonDownload(material.materialId, "video", material.materialUrl, FileUtils.getOssDownloadDir())
        assertArrayEquals(bytes, File(restored).readBytes())
    }
}
