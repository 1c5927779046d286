/*
 * Runs on its own thread. It asks the server to synthesize a part's whole original text, then
 * downloads each returned sentence's MP3 into the temp speech directory and reads its duration.
 * Sentences are sorted by index and downloaded one after another with the same client. The part's
 * sentence list is replaced, and success reported, only after the loop finishes without a failed
 * download. mIsRunning and the two stored calls are shared with stopTask, which may clear the flag
 * and cancel whatever request is in flight. The finally block always clears the flag and then
 * calls completeCallback.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice.generator

import android.media.MediaMetadataRetriever
import android.util.Log

import com.google.gson.Gson
import com.cytelix.module.http.http.HttpService
import com.cytelix.module.http.http.CoreResponse
import com.cytelix.piaoquanvideoplus.api.CreateApi
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.SentenceText
import com.cytelix.piaoquanvideoplus.videocreate.SynthesizeSpeech
import com.cytelix.piaoquanvideoplus.videocreate.draft.ProduceVoiceConfig
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.checkResponseAvailable

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CloudVoiceGeneratorTask constructor(
    private val createPart: CreatePart,
    private val successCallBack: (createPart: CreatePart, success: Boolean) -> Unit,
    private val completeCallback: () -> Unit
) : Thread() {

    private val TAG = "CloudVoiceGeneratorTask"

    /**
     * Holds the current sentence's download so that stopTask can cancel it mid-transfer.
     */
    private var mVoiceDownloadCall : okhttp3.Call ?= null

    /**
     * The Retrofit instance below uses this same client, so the synthesis request shares these
     * timeouts. Any single call is capped at 600 seconds, and up to 100 idle connections are kept
     * for 5 minutes.
     */
    private var mDownloadOKHttpClient = OkHttpClient().newBuilder()
        .connectTimeout(100, TimeUnit.SECONDS)
        .readTimeout(100, TimeUnit.SECONDS)
        .callTimeout(600,TimeUnit.SECONDS)
        .writeTimeout(100, TimeUnit.SECONDS)
        .connectionPool(ConnectionPool(100, 5, TimeUnit.MINUTES))
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Starts true and turns false through stopTask or the finally block, so isRunning reports
     * false once the task has ended on any path.
     */
    private var mIsRunning : Boolean = true

    /**
     * Keeps the synthesis request so that stopTask can cancel it while execute is blocking.
     */
    private var mRequestCall : Call<CoreResponse<SynthesizeSpeech>> ?= null

    /**
     * Built again for every task instance, on top of the download client.
     */
    private var mCreateApi = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .client(mDownloadOKHttpClient)
        .baseUrl(HttpService.apiUrl("https://api.example/longvideoapi/"))
        .build().create(CreateApi::class.java)

    override fun run() {
        super.run()
        sectionTextSpeechSynthesize()
    }

    private fun sectionTextSpeechSynthesize() {
        try {
            // This config goes to the server as JSON, next to the raw text.
            val produceVoiceConfig = ProduceVoiceConfig.build(createPart)
            Log.e(TAG,"produceVoiceConfig = $produceVoiceConfig")
            // Empty text reports failure without sending any request.
            if (createPart.originalText.isNotEmpty()) {
                val requestCall = mCreateApi.sectionTextSpeechSynthesize(
                    createPart.originalText,
                    Gson().toJson(produceVoiceConfig)
                )
                mRequestCall = requestCall
                // A null result from checkResponseAvailable falls through to the failure report
                // below.
                val resp = checkResponseAvailable(requestCall?.execute(), "sectionTextSpeechSynthesize")
                if (resp != null) {
                    // Sorting puts downloads and list entries in sentence order. Indices returned
                    // as 2, 0, 1 are processed as 0, 1, 2.
                    val sectionsResult = resp?.sentences?.sortedBy { it.index }
                    val newSectionsList = mutableListOf<SentenceText>()
                    sectionsResult?.forEach {
                        val newSentenceText = SentenceText(it.sentenceText)
                        // Once stopped, the loop returns without reporting anything and leaves the
                        // old sentence list as it was. The finally block still runs.
                        if (mIsRunning) {
                            val request =
                                Request.Builder().url(it.mediaUrl).addHeader("Connection", "close").build()
                            mVoiceDownloadCall = mDownloadOKHttpClient.newCall(request)
                            val res = mVoiceDownloadCall?.execute()
                            // A sentence whose download fails reports failure for the part, and the
                            // old list is kept.
                            if (res != null && res.isSuccessful) {
                                val inputStream: InputStream? = res?.body()?.byteStream()
                                inputStream?.let { _ ->
                                    val mp3File = createMp3File(it.index)
                                    val fos = FileOutputStream(mp3File)
                                    val byte = ByteArray(1024)
                                    var length: Int
                                    // Copies in 1024-byte chunks until the stream returns -1. A
                                    // stop during the copy breaks out early and leaves a partial
                                    // file.
                                    while (inputStream.read(byte).also { readLen ->
                                            length = readLen
                                        } != -1) {
                                        if (mIsRunning) {
                                            fos.write(byte, 0, length)
                                        }else {
                                            break
                                        }
                                    }
                                    // Flushing and closing before the metadata read lets the
                                    // retriever see the complete file.
                                    fos.flush()
                                    inputStream.close()
                                    fos.close()

                                    // The 1000 default survives only when the path is blank.
                                    // Otherwise the duration is the file's metadata value in
                                    // milliseconds.
                                    var voiceDuration = 1000
                                    voiceDuration = mp3File.absolutePath.let { path ->
                                        if (path.isNotBlank()) {
                                            val metadataRetriever = MediaMetadataRetriever()
                                            metadataRetriever.setDataSource(mp3File.absolutePath)
                                            val duration =
                                                metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                                            duration.toInt()
                                        } else {
                                            voiceDuration
                                        }
                                    }
                                    newSentenceText.voiceDuration = voiceDuration
                                    newSentenceText.voicePath = mp3File.absolutePath
                                    newSectionsList.add(newSentenceText)

                                    Log.e(
                                        TAG,
                                        "mp3 path = ${newSentenceText.voicePath} , duration = ${newSentenceText.voiceDuration}"
                                    )
                                }
                            } else {
                                successCallBack(createPart, false)
                                return
                            }
                        }else {
                            return
                        }
                    }
                    // The old list is swapped for the new one only at this point, so callers never
                    // see a half-filled list.
                    createPart.sentenceTexts.clear()
                    createPart.sentenceTexts.addAll(newSectionsList)
                    successCallBack(createPart, true)
                } else {
                    successCallBack(createPart, false)
                }
            } else {
                successCallBack(createPart, false)
            }
        } catch (error: Exception) {
            error.printStackTrace()
            Log.e(TAG,error.message.toString())

            // A cancelled OkHttp call fails with the message "Canceled", so a task stopped through
            // stopTask reports neither success nor failure.
            if (error.message == "Canceled") {
                //取消请求，返回的exception==如果成功不回调，失败会回调
            } else {
                successCallBack(createPart, false)
            }
        }finally {
            // Runs on every path, including the early returns inside the loop, so isRunning is
            // false before completeCallback runs.
            mIsRunning = false
            completeCallback()
        }
    }

    private fun createMp3File(index: Int): File {
        // For example, index 3 produces s_3_<current millis>.mp3.
        val mp3Name = "s_${index}_${System.currentTimeMillis()}.mp3"
        val mp3Path = FileUtils.getTempSpeechDir() + File.separator + mp3Name
        val mp3File = File(mp3Path)
        // The file is created empty here, and FileOutputStream fills it afterwards.
        if (!mp3File.exists()) {
            mp3File.createNewFile()
        }
        return mp3File
    }

    fun isRunning() : Boolean {
        return mIsRunning
    }

    /**
     * Can be called from another thread. Clearing the flag stops the loop, and cancelling makes
     * whichever execute is blocking throw.
     */
    fun stopTask() {
        mIsRunning = false
        mRequestCall?.cancel()
        mVoiceDownloadCall?.cancel()
    }
}
