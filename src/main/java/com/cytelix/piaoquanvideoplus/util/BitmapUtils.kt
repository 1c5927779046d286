/*
 * Saves a bitmap as a JPEG under external storage, and fetches a GIF over HTTP to pass its first
 * frame and size to a listener. Both methods run blocking I/O on the calling thread and only print
 * the exceptions they catch, so callers get no failure signal from them.
 */
package com.cytelix.piaoquanvideoplus.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Movie
import android.os.Environment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object BitmapUtils {

    /**
     * Both callbacks run on the thread that called getGifFirstFrame, with onFirstFrame always
     * before onGifSize.
     */
    interface OnGifListener {
        fun onFirstFrame(bitmap: Bitmap)
        fun onGifSize(width: Int, height: Int)
    }

    fun saveImage(finalBitmap: Bitmap) {

        val root = Environment.getExternalStorageDirectory().toString()
        val myDir = File("$root/saved_images")
        myDir.mkdirs()
        // The millisecond timestamp makes each name distinct, so the exists check below only
        // matters for two saves in the same millisecond.
        val fname = "SurfaceView-Image-" + System.currentTimeMillis() + ".jpg"
        val file = File(myDir, fname)
        if (file.exists())
            file.delete()
        try {
            val out = FileOutputStream(file)
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            out.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun getGifFirstFrame(url: String?, listener: OnGifListener) {

        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            val input = connection.getInputStream()

            // A stream that cannot be decoded closes the input and returns without calling the
            // listener.
            val movie = Movie.decodeStream(input) ?: run { input.close(); return }

            val bitmap = Bitmap.createBitmap(
                movie.width(), movie.height(),
                Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Draws the frame at the movie's current time, which is never changed here, onto a
            // bitmap of the full GIF size.
            movie.draw(canvas, 0f, 0f)
            canvas.save()
            listener.onFirstFrame(bitmap)
            listener.onGifSize(movie.width(), movie.height())
            input.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


}
