/*
 * Joins the encoded audio samples of several recordings into one output file without decoding
 * them. mergeMP3Files recreates the result file, opens one buffered stream and passes each part's
 * path to writeVideoFile. writeVideoFile opens the part with MediaExtractor, selects the track
 * found by getAudioTrack and writes each sample's bytes in read order. A part with no audio track
 * adds nothing, and an IOException while reading a part is printed and the loop moves on to the
 * next part.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.media.MediaExtractor
import android.media.MediaFormat

import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

object JavaMp3Merge {
    fun mergeMP3Files(videoPath: List<RecordPartVoice>, resultPath: String?, isAdd: Boolean = true) {
        val resultFile = File(resultPath)
        if (resultFile.exists()) {
            resultFile.delete()
        }
        if (!resultFile.parentFile.exists()) {
            resultFile.parentFile.mkdirs()
        }
        resultFile.createNewFile()
        try {
            // The file was just recreated empty, so writing starts at zero length whether isAdd is
            // true or false.
            val outputStream = BufferedOutputStream(FileOutputStream(resultPath,isAdd), 200 * 1024)
            videoPath.forEach {
                writeVideoFile(it.path, outputStream)
            }
            outputStream.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    fun writeVideoFile(videoPath: String?, outputStream: BufferedOutputStream) {
        try {
            val mediaExtractor = MediaExtractor()
            mediaExtractor.setDataSource(videoPath)

            val audioTrack = getAudioTrack(mediaExtractor)
            // A negative index means getAudioTrack found no audio track, so this part contributes
            // no bytes.
            if (audioTrack < 0) return

            mediaExtractor.selectTrack(audioTrack)
            val mediaFormat = mediaExtractor.getTrackFormat(audioTrack)
            val maxSize = mediaFormat.getLong(MediaFormat.KEY_DURATION)

            val byteBuffer = ByteBuffer.allocate(200 * 1024)
            var audioSize = 0


            while (true) {
                audioSize = mediaExtractor.readSampleData(byteBuffer, 0);
                // readSampleData returns a negative value once the selected track has no more
                // samples, which ends the copy.
                if (audioSize <= 0) {
                    break
                }

                // Copies only the audioSize bytes of this sample out of the reused 200 KB buffer.
                val buffer = ByteArray(audioSize)
                byteBuffer.get(buffer, 0, audioSize)
                outputStream.write(buffer)

                // Moves to the next sample; without it, the same sample would be read again on
                // every pass.
                mediaExtractor.advance();
            }
            mediaExtractor.release()
        } catch (e: IOException) {
            e.printStackTrace()
        }


    }

    /**
     * Returns the index of the first track whose MIME type starts with "audio", or -1 when there
     * is none.
     */
    private fun getAudioTrack(mediaExtractor: MediaExtractor): Int {
        val trackCount = mediaExtractor.trackCount
        for (index in 0 until trackCount) {
            val trackFormat = mediaExtractor.getTrackFormat(index)
            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            if (mime.startsWith("audio")) {
                return index;
            }
        }
        return -1;
    }
}
