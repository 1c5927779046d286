/*
 * A compound view that shows one voice clip of a CreatePart and plays it on tap. setVoiceData
 * binds the part: it stops any playback, then picks the avatar, bar background, and either a
 * loading spinner or a duration label by voiceSource (1 for speech synthesized from sentences, 2
 * for a recording). Taps on the container go through setPlayerStatus, which toggles between
 * playVoice and stopPlay. playVoice starts an AudioPlayer that posts to mAudioPlayerHandler, and
 * handleMessage chains the sentence clips. setVoiceData must run before any tap, because
 * mCreatePart is lateinit.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.cytelix.core.player.AudioPlayer
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.dp
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import kotlinx.android.synthetic.main.layout_voice_player_view.view.*
import org.jetbrains.anko.runOnUiThread

/**
 * 音频播放器
 */
class VoicePlayerView : FrameLayout, View.OnClickListener, Handler.Callback {
    /**
     * Host callbacks: onVoicePlay fires as playback starts, and onVoiceDeleted fires after the
     * delete icon has stopped playback.
     */
    interface VoicePlayerListener{
        fun onVoicePlay()
        fun onVoiceDeleted()
    }

    /**
     * Each constructor inflates the same layout, routes both clickable children to onClick, and
     * creates the handler that receives player messages.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_player_view, this)
        voice_content_container.setOnClickListener(this)
        voice_delete_icon.setOnClickListener(this)
        mAudioPlayerHandler = Handler(this)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_player_view, this)
        voice_content_container.setOnClickListener(this)
        voice_delete_icon.setOnClickListener(this)
        mAudioPlayerHandler = Handler(this)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_player_view, this)
        voice_content_container.setOnClickListener(this)
        voice_delete_icon.setOnClickListener(this)
        mAudioPlayerHandler = Handler(this)
    }

    /**
     * Set by playVoiceAnimal and cleared by stopPlay or by handleMessage when the clips run out;
     * setPlayerStatus reads it to choose stop or play.
     */
    private var mPlaying = false
    private lateinit var mCreatePart: CreatePart
    /**
     * Counts dot-animation ticks; the value modulo 3 picks the frame.
     */
    private var mVoiceWaveCount = 0
    private var mCountDownTimer: CountDownTimer? = null
    private var mAudioPlayer: AudioPlayer?= null
    private var mVoicePlayerListener: VoicePlayerListener?= null
    /**
     * Index into sentenceTexts of the synthesized clip that is playing now.
     */
    private var mVoiceIndex = 0

    fun setVoicePlayerListener(voicePlayerListener: VoicePlayerListener){
        mVoicePlayerListener = voicePlayerListener
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.voice_content_container -> {
                // Synthesized speech plays only after all sentence audio is complete; a recording
                // plays unless recordVoiceStatus is 1.
                if (mCreatePart.voiceSource == 1) { // 文字合成的语音
                    if(mCreatePart.sentenceVoiceCompleted) {
                        setPlayerStatus(mCreatePart)
                    } else {
                        ToastUtil.showToast("声音生成中...")
                    }
                }else if (mCreatePart.voiceSource == 2) { // 录音
                    if (mCreatePart.recordVoiceStatus == 1) {
                        ToastUtil.showToast("录音合成中...")
                    } else {
                        setPlayerStatus(mCreatePart)
                    }
                }
            }
            R.id.voice_delete_icon -> {
                stopPlay()
                mVoicePlayerListener?.onVoiceDeleted()
                // Rebinding the same part refreshes the view from its current fields after the
                // listener has handled the deletion.
                setVoiceData(mCreatePart)
            }
        }
    }

    /**
     * Player and timer are nullable, so this also works when nothing has played yet.
     */
    fun stopPlay() {
        mPlaying = false
        mAudioPlayer?.stop()
        mCountDownTimer?.cancel()
        voice_play_dot_image.setImageResource(R.mipmap.voice_dot_three)
    }


    private fun playVoice() {
        try {
            mVoicePlayerListener?.onVoicePlay()
            // Drops pending messages from an earlier player, so a stale end message cannot advance
            // the new sequence.
            mAudioPlayerHandler.removeCallbacksAndMessages(null)
            mVoiceIndex = 0
            var voicePath:String?= null
            if (mCreatePart.voiceSource == 1) { // 文字合成的语音
                // Synthesized playback starts at the first sentence; if sentenceTexts is empty
                // this throws, and the catch below logs it.
                voicePath = mCreatePart.sentenceTexts[mVoiceIndex].voicePath
            }else { // 录音
                voicePath = mCreatePart.recordMergedVoice?.path
            }
            // Each play creates a new player that reports to the shared handler.
            mAudioPlayer = AudioPlayer(context, mAudioPlayerHandler)
            mAudioPlayer?.playUrl(voicePath)
            playVoiceAnimal()
        } catch (e :Throwable){
            e.message?.let { LogUtils.d("playVoice", it) }
        }
    }

    fun playVoiceAnimal() {
        mCountDownTimer?.cancel()
        mPlaying = true
        // Duration in milliseconds. For example, 3000 ms with a 500 ms interval gives about six
        // ticks, so the three frames cycle about twice. The timer does not follow the player, so
        // it keeps running after clips end.
        val duration = mCreatePart.textVoiceDuration
        mCountDownTimer = object : CountDownTimer(duration.toLong(), 500L) {
            override fun onTick(millisUntilFinished: Long) {
                when (mVoiceWaveCount % 3) {
                    0 -> voice_play_dot_image.setImageResource(R.mipmap.voice_dot_one)
                    1 -> voice_play_dot_image.setImageResource(R.mipmap.voice_dot_two)
                    2 -> voice_play_dot_image.setImageResource(R.mipmap.voice_dot_three)
                }
                mVoiceWaveCount++
            }

            override fun onFinish() {
                voice_play_dot_image.setImageResource(R.mipmap.voice_dot_three)
            }
        }
        mVoiceWaveCount = 0
        mCountDownTimer?.start()
    }

    /**
     * Declared here but assigned in every constructor, before any message can arrive.
     */
    private lateinit var mAudioPlayerHandler:Handler
    override fun handleMessage(msg: Message): Boolean {

        // A message with what 0 ends the current clip. For synthesized speech the next sentence
        // plays. With three sentences, the index goes 1, 2, then 3, which equals the size, so
        // playback is marked stopped. A recording has one clip, so it stops at once.
        if (msg.what == 0) {
            if (mCreatePart.voiceSource == 1){ // 文字合成的语音
                mVoiceIndex++
                if (mVoiceIndex < mCreatePart.sentenceTexts.size) {
                    val voiceText = mCreatePart.sentenceTexts[mVoiceIndex]
                    val voicePath = voiceText.voicePath
                    mAudioPlayer?.playUrl(voicePath)
                }else{
                    mPlaying = false
                }
            }else { // 录音
                mPlaying = false
            }
        }
        // Every message is reported as handled.
        return true
    }

    // 设置语音数据
    fun setVoiceData(createPart: CreatePart) {
        // View work is posted to the UI thread, so mCreatePart is not updated until this block
        // runs.
        context.runOnUiThread {
            mCreatePart = createPart
            stopPlay()
            if (createPart.voiceSource == 1){ // 文字合成的语音
                visibility = View.VISIBLE
                ImageLoader.getInstance().displayRoundImage(createPart.voiceAvatar, R.mipmap.voice_default_avatar, voice_speaker_avatar, 1.5f.dp)
                voice_background_image.setImageResource(if(createPart.voiceSpeakerGender == 1) R.mipmap.voice_bar_man else R.mipmap.voice_bar_female)
                if (createPart.sentenceVoiceCompleted) {
                    voice_loading_view.visibility = View.GONE
                    voice_duration_text.visibility = View.VISIBLE
                    // The duration is floored at 1000 ms, so a zero or very short value is still
                    // formatted as at least one second.
                    voice_duration_text.text = Voice.formatVoiceDuration(createPart.textVoiceDuration.coerceAtLeast(1000))
                }else {
                    voice_loading_view.visibility = View.VISIBLE
                    voice_loading_view.setLoadingColor(createPart.voiceSpeakerGender == 1)
                    voice_loading_view.startLoading()
                    voice_duration_text.visibility = View.GONE
                }
            }else if (createPart.voiceSource == 2) { // 录音
                visibility = View.VISIBLE
                // Local recordings show a bundled avatar; any other recording loads its avatarUrl.
                if (createPart.recordMergedVoice?.type == "local" ) {
                    voice_speaker_avatar.setImageResource(R.mipmap.recorder_avatar_local)
                }else{
                    ImageLoader.getInstance().displayRoundImage(createPart.recordMergedVoice?.avatarUrl, R.mipmap.voice_default_avatar, voice_speaker_avatar, 1.5f.dp)
                }
                voice_background_image.setImageResource(R.mipmap.voice_bar_record)
                Log.e("recordVoiceStatus", "recordVoiceStatus = ${createPart.recordVoiceStatus}")
                if (createPart.recordVoiceStatus == 1) {
                    voice_loading_view.visibility = View.VISIBLE
                    voice_loading_view.setLoadingColor(true)
                    voice_loading_view.startLoading()
                    voice_duration_text.visibility = View.GONE
                }else{
                    voice_loading_view.visibility = View.GONE
                    voice_duration_text.visibility = View.VISIBLE
                    voice_duration_text.text = Voice.formatVoiceDuration(createPart.textVoiceDuration.coerceAtLeast(1000))
                }
            }else {
                // Any voiceSource other than 1 or 2 hides the whole view.
                visibility = View.GONE
            }
        }
    }

    fun setPlayerStatus(createPart: CreatePart) {
        // The branch follows the bound mCreatePart, while the synthesized case also checks the
        // argument; onClick always passes mCreatePart, so the two match there.
        if (mCreatePart.voiceSource == 1) { // 文字合成的语音
            if (createPart.voiceSource == 1 && createPart.sentenceVoiceCompleted) {
                if (mPlaying) {
                    stopPlay()
                } else {
                    playVoice()
                }
            }
        }else if (mCreatePart.voiceSource == 2) { // 录音
            // Recordings toggle with no status check here, because onClick has already blocked
            // status 1.
            if (mPlaying) {
                stopPlay()
            }else {
                playVoice()
            }
        }
    }
}
