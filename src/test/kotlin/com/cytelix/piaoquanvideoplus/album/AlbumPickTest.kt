/*
 * Registers TestMediaStore, an in-memory SQLite files table, as the media store's provider, so
 * AlbumMediaLoader and the album loader run their real queries against rows the test inserts. Each
 * test loads through the picker's collection classes, whose callbacks arrive asynchronously, so
 * the test idles the main looper in a bounded polling loop before it reads the results. It then
 * checks ordering, counts, path lookup and the video length filter.
 */
package com.cytelix.piaoquanvideoplus.album

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.cytelix.piaoquanvideoplus.album.matisse.MimeType
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album
import com.cytelix.piaoquanvideoplus.album.matisse.internal.model.AlbumCollection
import com.cytelix.piaoquanvideoplus.album.matisse.internal.model.AlbumMediaCollection
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.PathUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The media store of the test: one files table, as MediaStore's "external" volume answers it. */
class TestMediaStore : ContentProvider() {
    /**
     * Created in onCreate and read directly by the tests, which insert rows without going through
     * the resolver.
     */
    lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // A null path gives a database held only in memory, fresh for each provider that is set
        // up.
        db = SQLiteDatabase.create(null)
        // The columns cover AlbumMediaLoader's projection, the media_type, size, bucket and
        // date_modified columns its selection and sort use, and _data for path lookups.
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT, _size INTEGER, duration INTEGER," +
                " width INTEGER, height INTEGER, media_type INTEGER, bucket_id TEXT, bucket_display_name TEXT, date_modified INTEGER, _data TEXT)")
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // content://media/external/file (the picker's query) or content://media/external/<kind>/media/<id> (one item)
        val id = uri.lastPathSegment?.toLongOrNull()
        // A single-item lookup ignores the caller's selection and sort and matches on _id only.
        return if (id != null) db.query("files", projection, "_id=?", arrayOf(id.toString()), null, null, null)
        else db.query("files", projection, selection, args, null, null, sort)
    }

    /**
     * Returns the given uri with the new row id appended, so the id can be looked up again through
     * the single-item branch of query.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = Uri.withAppendedPath(uri, db.insert("files", null, values).toString())
    override fun getType(uri: Uri): String? = null
    /**
     * Nothing is deleted or updated; both calls report zero affected rows.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class AlbumPickTest {

    /**
     * Every row gets a size of 2048, which passes the loader's SIZE>0 filter, and a media_type
     * taken from the MIME prefix; modified sets the sort order.
     */
    private fun addMedia(store: TestMediaStore, name: String, mime: String, durationMs: Long, modified: Long, bucket: String = "camera", bucketName: String = "Camera") {
        store.db.insert("files", null, ContentValues().apply {
            put("_display_name", name); put("mime_type", mime); put("_size", 2048); put("duration", durationMs)
            put("width", 64); put("height", 64); put("bucket_id", bucket); put("bucket_display_name", bucketName)
            put("media_type", if (mime.startsWith("video")) MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO else MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            put("date_modified", modified); put("_data", "/sdcard/DCIM/$name")
        })
    }

    /** The upload picker lists the store's videos, newest first; VideoFilter refuses one under 5 s. */
    @Test
    fun pickerListsStoreVideosAndFilterRefusesShortOnes() {
        val store = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        addMedia(store, "short.mp4", "video/mp4", 3_000, 1)
        addMedia(store, "photo.jpg", "image/jpeg", 0, 2)
        // Modified times 1, 2 and 3 make trip.mp4 the newest; photo.jpg drops out of a video-only
        // query.
        addMedia(store, "trip.mp4", "video/mp4", 12_000, 3)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        var loaded: List<Item>? = null
        val collection = AlbumMediaCollection()
        collection.onCreate(activity, object : AlbumMediaCollection.AlbumMediaCallbacks {
            override fun onAlbumMediaLoad(cursor: Cursor) {
                loaded = generateSequence { if (cursor.moveToNext()) Item.valueOf(cursor) else null }.toList()
            }
            override fun onAlbumMediaReset() {}
        })
        // A null album adds no bucket filter, and ofVideo keeps only MEDIA_TYPE_VIDEO rows, giving
        // trip (12 s) and then short (3 s).
        collection.load(null, MimeType.ofVideo())
        val deadline = System.currentTimeMillis() + 5_000
        // Polls for up to five seconds and idles the main looper each round, so a delivered result
        // can reach the callback; loaded!! fails the test on timeout.
        while (loaded == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val items = loaded!!
        assertEquals(listOf(12_000L, 3_000L), items.map { it.duration })
        // The path comes back from _data through the provider's single-id branch.
        assertEquals("/sdcard/DCIM/trip.mp4", PathUtils.getPath(activity, items[0].uri))

        val filter = VideoFilter()
        assertNull(filter.filter(activity, items[0]))
        // The 3 s clip is refused with the filter's message, while the 12 s clip passes with null.
        assertEquals("请选择大于5s的视频", filter.filter(activity, items[1])?.message)
    }

    /** The album list (as the create screen's album view loads it) has the "all" album, the video album and one album per folder. */
    @Test
    fun theAlbumListHasOneAlbumPerFolder() {
        val store = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        // One image in camera, plus a video and an image in the wechat folder.
        addMedia(store, "a.jpg", "image/jpeg", 0, 1)
        addMedia(store, "b.mp4", "video/mp4", 8_000, 2, "wechat", "WeiXin")
        addMedia(store, "c.jpg", "image/jpeg", 0, 3, "wechat", "WeiXin")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        var albums: List<Album>? = null
        val collection = AlbumCollection()
        collection.onCreate(activity, object : AlbumCollection.AlbumCallbacks {
            override fun onAlbumLoad(cursor: Cursor?) {
                albums = generateSequence { if (cursor!!.moveToNext()) Album.valueOf(cursor) else null }.toList()
            }
            override fun onAlbumReset() {}
        }, true)
        collection.loadAlbums()
        val deadline = System.currentTimeMillis() + 5_000
        while (albums == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        // Expected order and counts: all three items, the one video, wechat's two and camera's
        // one.
        assertEquals(listOf(Album.ALBUM_ID_ALL to 3L, Album.ALBUM_ID_VIDEO to 1L, "wechat" to 2L, "camera" to 1L),
            albums!!.map { it.id to it.count })
        // The folder album's name comes from bucket_display_name.
        assertEquals("WeiXin", albums!![2].getDisplayName(activity))
    }
}
