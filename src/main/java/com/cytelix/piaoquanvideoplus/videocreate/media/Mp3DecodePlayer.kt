/*
 * Plays one local audio file by running an AudioDecoder on its own thread, set to replay
 * automatically between a start and end time. Control calls pass straight to the decoder. The
 * decoder's progress and replay callbacks reach an optional listener as the current pts and a
 * replay notice. startPlay may be called only once per instance.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.AudioDecoder
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.BaseDecoder
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.DecodeListenerAdapter

/**
 * 播放本地音频
 */
class Mp3DecodePlayer(private val mp3Path:String,startTime:Long,endTime:Long):DecodeListenerAdapter(),BaseDecoder.DecodeExtraListener {


    private var mAudioDecoder:AudioDecoder
    private var mMp3DecodePlayerListener:Mp3DecodePlayerListener? = null
    private var mStarted=false



    /**
     * The player registers itself as both the play listener and the extra listener, so onProgress
     * and onReplay call back into this class.
     */
    init {
        mAudioDecoder = AudioDecoder(mp3Path).apply {
            setAutoReplay(true)
            setStartTime(startTime)
            setEndTime(endTime)
        }

        mAudioDecoder.setPlayListener(this)
        mAudioDecoder.mDecodeExtraListener = this
    }

    fun setMp3DecodePlayerListener(mp3DecodePlayerListener: Mp3DecodePlayerListener){
        mMp3DecodePlayerListener = mp3DecodePlayerListener
    }

    fun startPlay(){
        // The flag is never reset, so a second call throws even after stopPlay, and a new instance
        // is needed to play again.
        if(mStarted){
            throw IllegalStateException("mp3 player already start")
        }
        mStarted=true
        Thread(mAudioDecoder).start()
    }


    fun setStartAndEndTime(startTime:Long,endTime:Long){
        mAudioDecoder.setStartAndEndTime(startTime,endTime)
    }

    fun seekTo(seekTime:Long){
        mAudioDecoder.setCurrentTime(seekTime)
    }

    /**
     * Pausing and resuming only toggle the decoder's run status; the thread started by startPlay
     * is not started again.
     */
    fun pausePlay(){
        mAudioDecoder.setRunStatus(true)
    }

    fun resumePlay(){
        mAudioDecoder.setRunStatus(false)
    }

    fun stopPlay(){
        mAudioDecoder.stop()
    }



    override fun onPrepared() {
        super.onPrepared()

    }

    override fun onProgress(progress: Int, pts: Long) {
        super.onProgress(progress, pts)
        mMp3DecodePlayerListener?.onMp3PlayProgress(pts)
    }

    override fun onError(e: Exception) {
        super.onError(e)
    }

    override fun onReplay() {
        mMp3DecodePlayerListener?.onMp3Replay()
    }

    /**
     * Returns false before startPlay, whatever the decoder reports.
     */
    fun isPlaying():Boolean{
        return mStarted&&!mAudioDecoder.isStop()
    }
    interface Mp3DecodePlayerListener{
        fun onMp3PlayProgress(pts: Long)

        fun onMp3Replay()
    }

}
