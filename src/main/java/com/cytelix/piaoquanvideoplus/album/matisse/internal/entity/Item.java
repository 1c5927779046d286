/*
 * Wraps one media store row as fixed values plus a mutable uri, built either from a cursor by
 * valueOf or from a parcel. The constructor derives a content uri from the id and the MIME type's
 * prefix, and the type checks go through MimeType. equals compares the id and the uri, and
 * hashCode uses the uri, so replacing uri changes how the item compares and hashes.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.cytelix.piaoquanvideoplus.album.matisse.MimeType;

/**
 * One image or video row of the MediaStore files table (Java, so that callers read isVideo/contentUri
 * as properties and getContentUri()/isVideo() as methods alike). The uri may be replaced by a file uri.
 */
public class Item implements Parcelable {

    public final long id;
    public final String mimeType;
    /**
     * Not final: createFromParcel overwrites the derived uri with the parcelled one, so a replaced
     * uri survives parcelling.
     */
    public Uri uri;
    public final long size;
    public final int width;
    public final int height;
    /** Milliseconds. */
    public final long duration;
    public final String path;

    public Item(long id, String mimeType, long size, int width, int height, long duration, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.path = path;
        Uri contentUri;
        // The collection is chosen by MIME prefix. For example, id 42 with "video/mp4" gives the
        // external video uri with /42 appended; a type that is neither image nor video falls back
        // to the files collection.
        if (isImage()) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        this.uri = ContentUris.withAppendedId(contentUri, id);
    }

    public Uri getContentUri() {
        return uri;
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: the seven constructor values in argument
        // order, then the uri last.
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeParcelable(uri, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // The same row under a content uri and under a file uri counts as two different items.
        return other instanceof Item && ((Item) other).id == id && ((Item) other).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        // This is consistent with equals: equal items share a uri, so they share a hash.
        return uri.hashCode();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel p) {
            // The constructor derives a content uri here, and the next line replaces it with the
            // uri that was written.
            Item item = new Item(p.readLong(), p.readString(), p.readLong(), p.readInt(), p.readInt(), p.readLong(), p.readString());
            item.uri = p.readParcelable(Uri.class.getClassLoader());
            return item;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /** Reads the row the cursor stands on (columns of AlbumMediaLoader's projection). */
    public static Item valueOf(Cursor cursor) {
        // Width and height are cut to int. With AlbumMediaLoader's projection, which has no _data
        // column, path comes out null.
        return new Item(
                longOf(cursor, MediaStore.Files.FileColumns._ID),
                stringOf(cursor, MediaStore.MediaColumns.MIME_TYPE),
                longOf(cursor, MediaStore.MediaColumns.SIZE),
                (int) longOf(cursor, MediaStore.MediaColumns.WIDTH),
                (int) longOf(cursor, MediaStore.MediaColumns.HEIGHT),
                longOf(cursor, "duration"),
                stringOf(cursor, MediaStore.MediaColumns.DATA));
    }

    private static long longOf(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column and an SQL NULL both read as 0; for example, an image row's null
        // duration becomes 0.
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    private static String stringOf(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives null, and a present column that holds NULL also gives null.
        return index < 0 ? null : cursor.getString(index);
    }
}
