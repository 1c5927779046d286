/*
 * resolve reports every miss as null: another scheme, a failed query, an empty cursor or a thrown
 * exception. getPath then turns all of them into one value.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Turns a picked uri into a file path: file uris give their path, content uris the media store's _data;
 * an empty string when there is none (the callers take a String).
 */
object PathUtils {

    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String = resolve(context, uri) ?: ""

    private fun resolve(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        // Scheme checks ignore case, so "FILE" and "Content" also match.
        if ("file".equals(uri.scheme, true)) return uri.path
        if (!"content".equals(uri.scheme, true)) return null
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                // Only the first row's _data is read; a null in that column also gives null.
                if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
