/*
 * Lets the user pick a text-to-speech voice for the current part of a video being created, preview
 * it, tune speed and pitch, keep favorites and apply the chosen voice. Two horizontal lists share
 * TextSpeechListAdapter: favorites from listFavoriteVoices and all voices from listAllVoices, both
 * requested on construction, plus a style list for MicroSoft-channel voices. Selection lives in
 * each TextSpeech's selected flag, and currentSelectedAdapter treats the favorites list as active
 * when any favorite is selected, otherwise the all list. Previews run through one
 * VoicePreviewManager whose listener reports back through updateTextSpeechItemStatus.
 * setPageInstance must be called before item clicks, play, use or status updates, since those read
 * mPageInstance.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.FavoriteVoice
import com.cytelix.piaoquanvideoplus.videocreate.MicroStyleConfig
import com.cytelix.piaoquanvideoplus.videocreate.TextSpeech
import com.cytelix.piaoquanvideoplus.videocreate.VoiceConfig
import com.cytelix.piaoquanvideoplus.videocreate.VoiceData
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.adapter.MicrosoftVoiceStyleAdapter
import com.cytelix.piaoquanvideoplus.videocreate.adapter.TextSpeechListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import com.cytelix.piaoquanvideoplus.videocreate.voice.VoicePreviewManager

class VideoCreateVoiceSynthesizerView : RelativeLayout, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
    OnItemClickListener, OnItemChildClickListener {
    private val TAG = "VideoCreateVoiceView"

    /**
     * Assigned only by setPageInstance. stopVoicePreView checks isInitialized, but every other
     * reader assumes it is set and would throw UninitializedPropertyAccessException if called
     * earlier.
     */
    internal lateinit var mPageInstance: VideoCreateActivity
    /**
     * Compared with the loaded favorites count in favoriteVoice, so with 50 entries already
     * listed, a 51st favorite is refused with a toast.
     */
    private var MAX_FAVORITE_COUNT = 50
    /**
     * One manager serves both lists, so starting a preview from either list goes through the same
     * instance; it is released in onDetachedFromWindow.
     */
    private val mVoicePreviewManager = VoicePreviewManager()

    /**
     * Holds the subscriptions for the voice lists and the favorite and unfavorite requests made by
     * this view.
     */
    private val mRxManager = RxManager()
    private lateinit var mFavoriteTextSpeechListAdapter: TextSpeechListAdapter // 常用语音列表
    private lateinit var mAllTextSpeechListAdapter: TextSpeechListAdapter // 全部语音列表
    lateinit var mMicrosoftVoiceStyleAdapter: MicrosoftVoiceStyleAdapter // 微软合成语音风格列表

    /**
     * All three constructors run the same setup: inflate the layout, wire the three lists, label
     * and listen to both seek bars, hook the bottom buttons, then request both voice lists.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_voice_synthesizer_view, this)
        mFavoriteTextSpeechListAdapter = TextSpeechListAdapter(R.layout.layout_item_speech_voice, ArrayList())
        mFavoriteTextSpeechListAdapter.setOnItemClickListener(this)
        mFavoriteTextSpeechListAdapter.setOnItemChildClickListener(this)
        // Only the favorites list registers this child id, so tapping the favorite icon inside a
        // favorite cell reaches onItemChildClick and removes it, while the all list has no child
        // click.
        mFavoriteTextSpeechListAdapter.addChildClickViewIds(R.id.voice_favorite_image)
        findViewById<RecyclerView>(R.id.voice_favorite_recycler_view).adapter = mFavoriteTextSpeechListAdapter
        findViewById<RecyclerView>(R.id.voice_favorite_recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mAllTextSpeechListAdapter = TextSpeechListAdapter(R.layout.layout_item_speech_voice, ArrayList())
        mAllTextSpeechListAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.voice_all_recycler_view).adapter = mAllTextSpeechListAdapter
        findViewById<RecyclerView>(R.id.voice_all_recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mMicrosoftVoiceStyleAdapter = MicrosoftVoiceStyleAdapter(R.layout.layout_item_microsoft_voice_style, ArrayList())
        findViewById<RecyclerView>(R.id.microsoft_voice_style_list).adapter = mMicrosoftVoiceStyleAdapter
        findViewById<RecyclerView>(R.id.microsoft_voice_style_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Style clicks go to a separate listener that keeps a reference to this view rather than
        // to onItemClick.
        mMicrosoftVoiceStyleAdapter.setOnItemClickListener(VoiceStyleItemClickListener(this))
        // Labels are filled from the layout's initial progress before the listeners are attached,
        // because onProgressChanged only reports later changes.
        setSeekBarProgressText(findViewById(R.id.speed_value_text), findViewById<SeekBar>(R.id.speed_seek_bar).progress)
        setSeekBarProgressText(findViewById(R.id.pitch_value_text), findViewById<SeekBar>(R.id.pitch_seek_bar).progress)
        findViewById<SeekBar>(R.id.speed_seek_bar).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.pitch_seek_bar).setOnSeekBarChangeListener(this)
        findViewById<ImageView>(R.id.voice_bottom_favorite_icon).setOnClickListener(this)
        findViewById<ImageView>(R.id.voice_bottom_play_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.voice_bottom_voice_use).setOnClickListener(this)
        // Both requests start inside the constructor and fill their lists whenever the responses
        // arrive; neither needs mPageInstance.
        getAllVoices()
        getFavoriteVoices()
    }

    /**
     * Same setup as the single-argument constructor; a change to one constructor must be copied to
     * the other two.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_voice_synthesizer_view, this)
        mFavoriteTextSpeechListAdapter = TextSpeechListAdapter(R.layout.layout_item_speech_voice, ArrayList())
        mFavoriteTextSpeechListAdapter.setOnItemClickListener(this)
        mFavoriteTextSpeechListAdapter.setOnItemChildClickListener(this)
        mFavoriteTextSpeechListAdapter.addChildClickViewIds(R.id.voice_favorite_image)
        findViewById<RecyclerView>(R.id.voice_favorite_recycler_view).adapter = mFavoriteTextSpeechListAdapter
        findViewById<RecyclerView>(R.id.voice_favorite_recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mAllTextSpeechListAdapter = TextSpeechListAdapter(R.layout.layout_item_speech_voice, ArrayList())
        mAllTextSpeechListAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.voice_all_recycler_view).adapter = mAllTextSpeechListAdapter
        findViewById<RecyclerView>(R.id.voice_all_recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mMicrosoftVoiceStyleAdapter = MicrosoftVoiceStyleAdapter(R.layout.layout_item_microsoft_voice_style, ArrayList())
        findViewById<RecyclerView>(R.id.microsoft_voice_style_list).adapter = mMicrosoftVoiceStyleAdapter
        findViewById<RecyclerView>(R.id.microsoft_voice_style_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mMicrosoftVoiceStyleAdapter.setOnItemClickListener(VoiceStyleItemClickListener(this))

        setSeekBarProgressText(findViewById(R.id.speed_value_text), findViewById<SeekBar>(R.id.speed_seek_bar).progress)
        setSeekBarProgressText(findViewById(R.id.pitch_value_text), findViewById<SeekBar>(R.id.pitch_seek_bar).progress)
        findViewById<SeekBar>(R.id.speed_seek_bar).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.pitch_seek_bar).setOnSeekBarChangeListener(this)
        findViewById<ImageView>(R.id.voice_bottom_favorite_icon).setOnClickListener(this)
        findViewById<ImageView>(R.id.voice_bottom_play_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.voice_bottom_voice_use).setOnClickListener(this)
        getAllVoices()
        getFavoriteVoices()
    }

    /**
     * Same setup as the other constructors, with defStyleAttr passed to RelativeLayout.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_voice_synthesizer_view, this)
        mFavoriteTextSpeechListAdapter = TextSpeechListAdapter(R.layout.layout_item_speech_voice, ArrayList())
        mFavoriteTextSpeechListAdapter.setOnItemClickListener(this)
        mFavoriteTextSpeechListAdapter.setOnItemChildClickListener(this)
        mFavoriteTextSpeechListAdapter.addChildClickViewIds(R.id.voice_favorite_image)
        findViewById<RecyclerView>(R.id.voice_favorite_recycler_view).adapter = mFavoriteTextSpeechListAdapter
        findViewById<RecyclerView>(R.id.voice_favorite_recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mAllTextSpeechListAdapter = TextSpeechListAdapter(R.layout.layout_item_speech_voice, ArrayList())
        mAllTextSpeechListAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.voice_all_recycler_view).adapter = mAllTextSpeechListAdapter
        findViewById<RecyclerView>(R.id.voice_all_recycler_view).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        mMicrosoftVoiceStyleAdapter = MicrosoftVoiceStyleAdapter(R.layout.layout_item_microsoft_voice_style, ArrayList())
        findViewById<RecyclerView>(R.id.microsoft_voice_style_list).adapter = mMicrosoftVoiceStyleAdapter
        findViewById<RecyclerView>(R.id.microsoft_voice_style_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mMicrosoftVoiceStyleAdapter.setOnItemClickListener(VoiceStyleItemClickListener(this))

        setSeekBarProgressText(findViewById(R.id.speed_value_text), findViewById<SeekBar>(R.id.speed_seek_bar).progress)
        setSeekBarProgressText(findViewById(R.id.pitch_value_text), findViewById<SeekBar>(R.id.pitch_seek_bar).progress)
        findViewById<SeekBar>(R.id.speed_seek_bar).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.pitch_seek_bar).setOnSeekBarChangeListener(this)
        findViewById<ImageView>(R.id.voice_bottom_favorite_icon).setOnClickListener(this)
        findViewById<ImageView>(R.id.voice_bottom_play_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.voice_bottom_voice_use).setOnClickListener(this)
        getAllVoices()
        getFavoriteVoices()
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.voice_favorite_image) {
            // The position indexes the favorites data directly, since only that adapter registers
            // the favorite image as a child click view.
            unFavoriteVoice(mFavoriteTextSpeechListAdapter.data[position] as TextSpeech)
        }
    }

    /**
     * Tapping a voice with empty subtitle text only shows a toast. Otherwise the clicked list
     * becomes the only one with a selection: tapping the already selected cell deselects it, stops
     * preview and resets the bottom bar; tapping any other cell sets up the style panel, marks
     * that cell selected and loading, and starts synthesis.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because only the two TextSpeechListAdapter lists use this view as their
        // item click listener; the style list uses VoiceStyleItemClickListener.
        val adapter = adapter as TextSpeechListAdapter
        if (mPageInstance.getCurrentSubTitleText().isNullOrBlank()) {
            ToastUtil.showToast("请输入文字")
            return
        }
        val clickedTextSpeech = adapter.data[position] as TextSpeech
        // Read before any flag changes. Example: favorite B is selected and the user taps a cell
        // in the all list; this returns the favorites adapter, it differs, so B's flags are
        // cleared and the all list becomes current.
        val currentSelectedAdapter = currentSelectedAdapter()
        if (currentSelectedAdapter != adapter) { // 如果当前选中的adapter不一样，需要将之前显示的状态都重置
            // 将之前的选中和播放状态重置
            currentSelectedAdapter.data.forEach {
                it.loading = false
                it.playing = false
                it.selected = false
            }
            currentSelectedAdapter.notifyDataSetChanged()
        }
        // Checks the flag from before this click's update, so a second tap on the same cell acts
        // as a stop toggle.
        if (clickedTextSpeech.selected) { // 点击了相同cell，停止当前播放
            clickedTextSpeech.selected = false
            updateTextSpeechItemStatus(adapter, clickedTextSpeech, loading = false, playing = false)
            // Hiding the bottom container keeps the speed and pitch controls from showing with
            // nothing selected.
            findViewById<LinearLayout>(R.id.voice_bottom_sticky_container).visibility = GONE
            mVoicePreviewManager.stop()
            setBottomUI(null)
        } else { //停止其他播放，重新播放点击的cell
            when (adapter) {
                mAllTextSpeechListAdapter -> { //全部
                    // The bottom container is shown only for the all list, because favorites play
                    // with their saved VoiceConfig rather than the seek bars.
                    findViewById<LinearLayout>(R.id.voice_bottom_sticky_container).visibility = VISIBLE
                    // No style panel for the Aliyun channel or when the voice carries no
                    // azureStyleConfig JSON.
                    if (clickedTextSpeech.voiceData.channel == Voice.VoiceSynthesizerType.Aliyun.type || clickedTextSpeech.voiceData.azureStyleConfig.isEmpty()) {
                        //阿里合成
                        findViewById<LinearLayout>(R.id.microsoft_voice_style_container).visibility = GONE
                    } else { //微软合成
                        try {
                            val configList = JsonUtil.getListFromJson(
                                clickedTextSpeech.voiceData.azureStyleConfig,
                                Array<MicroStyleConfig>::class.java
                            ).orEmpty().toMutableList()
                            // The first style starts selected; getMicrosoftVoiceStyle reads the
                            // last selected entry. Example: three configs give flags true, false,
                            // false, so the first style is used until another is tapped.
                            for (i in 0..configList.size - 1) {
                                configList[i].selected = i == 0 //默认选择第一个
                            }
                            // An empty or unparsable config list hides the panel, so
                            // getMicrosoftVoiceStyle falls back to "general".
                            if (configList.isEmpty()) {
                                findViewById<LinearLayout>(R.id.microsoft_voice_style_container).visibility = GONE
                            } else {
                                findViewById<RecyclerView>(R.id.microsoft_voice_style_list).scrollToPosition(0)
                                mMicrosoftVoiceStyleAdapter.setNewInstance(configList)
                                findViewById<LinearLayout>(R.id.microsoft_voice_style_container).visibility = VISIBLE
                                if (currentSelectedAdapter() == mAllTextSpeechListAdapter) {
                                    // The 300 ms delay lets layout take in the newly shown style
                                    // container before scrolling; Int.MAX_VALUE asks for the
                                    // farthest offset, animated over 400 ms, so the style list
                                    // comes into view.
                                    findViewById<NestedScrollView>(R.id.voice_nested_scroll_view).postDelayed({
                                        findViewById<NestedScrollView>(R.id.voice_nested_scroll_view).smoothScrollTo(
                                            0,
                                            Int.MAX_VALUE,
                                            400
                                        )
                                    }, 300)
                                }
                            }
                        } catch (e: Throwable) {
                        }
                    }
                }
                else -> { //常用
                    findViewById<LinearLayout>(R.id.voice_bottom_sticky_container).visibility = GONE
                }
            }

            // Only the clicked cell is selected and loading, and playing is cleared for all; the
            // loading flag makes the play button ignore taps until the preview listener reports
            // back.
            adapter.data.forEachIndexed { index, textSpeech ->
                textSpeech.apply {
                    selected = index == position
                    playing = false
                    loading = index == position
                }
            }
            adapter.notifyDataSetChanged()

            // 获取内容
            val clickedTextSpeech = adapter.data[position] as TextSpeech
            // Shows the clicked voice's avatar, name and favorite state in the bottom bar before
            // synthesis begins.
            setBottomUI(clickedTextSpeech)
            // 合成音频
            startText2Voice(adapter, clickedTextSpeech, position)
        }
    }

    /**
     * Handles the three bottom bar buttons: favorite toggle, play or stop, and apply voice to the
     * current part.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.voice_bottom_favorite_icon -> {
                favoriteLogic()
            }
            R.id.voice_bottom_play_icon -> {
                // Checks reachability by ping before synthesis, so an offline preview fails with a
                // toast and not inside the preview manager.
                if (!NetworkUtil.isAvailableByPing(context)) {
                    ToastUtil.showToast("请检查网络是否可用")
                    return
                }
                // 合成音频
                val adapter = currentSelectedAdapter()
                // Nothing happens when no cell is selected in either list.
                val currentTextSpeech = getCurrentSelectedSpeech()
                if (currentTextSpeech == null) return
                val position = adapter.data.indexOf(currentTextSpeech)
                // Ignoring taps while loading stops a second synthesis of the same item from
                // starting over the pending one.
                if (currentTextSpeech.loading) return//加载中不执行
                // A selected item that is not playing is synthesized again with the current
                // settings; a playing one is stopped.
                if (!currentTextSpeech.playing) {
                    startText2Voice(adapter, currentTextSpeech, position)
                } else {
                    stopVoicePreView()
                }
            }
            R.id.voice_bottom_voice_use -> {
                // Applying a voice only needs a connection, not the ping check used for preview.
                if (!NetworkUtil.isConnected(context)) {
                    ToastUtil.showToast("没有网络连接")
                    return
                }
                val currentPart = mPageInstance.getCurrentPart()
                val currentInputText: String = mPageInstance.getCurrentSubTitleText()
                if (currentInputText.isNullOrBlank()) {
                    ToastUtil.showToast("请输入文字")
                    return
                }
                val selectedSpeech = getCurrentSelectedSpeech()
                // The block runs only through the activity's useVoiceAvailable check. If the part
                // already has voiceSource 1 with the same text, voice name and config, it shows a
                // toast and changes nothing.
                mPageInstance.useVoiceAvailable(currentPart, 1) {
                    if (currentPart.voiceSource == 1
                        && currentPart.originalText == currentInputText
                        && currentPart.voiceName == selectedSpeech?.voiceData?.voice
                        && currentPart.voiceConfig == getCurrentSelectedSpeechVoiceConfig()
                    ) {
                        ToastUtil.showToast("您已经使用该声音～")
                        return@useVoiceAvailable
                    }
                    // The text is stored even without a selected voice; voice fields and
                    // useSpeakerVoice apply only when a voice is selected.
                    currentPart.originalText = currentInputText
                    selectedSpeech?.let {
                        currentPart.voiceName = selectedSpeech.voiceData.voice
                        currentPart.voiceConfig = getCurrentSelectedSpeechVoiceConfig()
                        currentPart.voiceAvatar = selectedSpeech.voiceData.avatarUrl
                        currentPart.voiceSpeakerGender = selectedSpeech.voiceData.gender
                        selectedSpeech.let {
                            mPageInstance.useSpeakerVoice(currentPart, currentInputText)
                        }
                    }
                    // The draft is uploaded after every accepted apply, including the case with no
                    // selected voice.
                    uploadDraftInfo()
                }
            }
        }
    }

    /**
     * Fetches every voice, keeps only Aliyun and MicroSoft channel entries, and replaces the all
     * list; a null body leaves the current list as it is.
     */
    private fun getAllVoices() {
        mRxManager.add(
            CreateService
                .getInstance()
                .listAllVoices()
                .subscribe(object : BaseResponseSubscriber<List<VoiceData>>() {
                    override fun responseOnNext(t: List<VoiceData>?) {
                        if (t == null) return
                        val textSpeechList: MutableList<TextSpeech> = mutableListOf()
                        t.forEach {
                            if (it.channel == Voice.VoiceSynthesizerType.Aliyun.type
                                || it.channel == Voice.VoiceSynthesizerType.MicroSoft.type
                            ) textSpeechList.add(TextSpeech(it))
                        }
                        mAllTextSpeechListAdapter.setNewInstance(textSpeechList)
                    }
                })
        )
    }

    /**
     * Fetches saved favorites and replaces the favorites list. An empty voiceConfig string becomes
     * a default VoiceConfig, otherwise Gson parses it; each entry keeps its favorite id and name
     * and is marked as a favorite.
     */
    private fun getFavoriteVoices() {
        mRxManager.add(CreateService
            .getInstance()
            .listFavoriteVoices()
            .subscribe(object : BaseResponseSubscriber<List<FavoriteVoice>>() {
                override fun responseOnNext(t: List<FavoriteVoice>?) {
                    if (t == null) return
                    val textSpeechList: MutableList<TextSpeech> = mutableListOf()
                    t.forEach {
                        val voiceConfig: VoiceConfig =
                            if (it.voiceConfig.isEmpty()) VoiceConfig() else Gson().fromJson(
                                it.voiceConfig,
                                VoiceConfig::class.java
                            )
                        val voiceData = it.voiceData
                        val id = it.favoriteId
                        val name = it.name
                        val textSpeech = TextSpeech(voiceData, name, id, true, voiceConfig)
                        textSpeechList.add(textSpeech)
                    }
                    mFavoriteTextSpeechListAdapter.setNewInstance(textSpeechList)
                }
            }))
    }

    /**
     * Uses the style panel only for a MicroSoft-channel voice while the panel is visible, because
     * the panel is shared and shows the styles of the last clicked all-list voice; in every other
     * case, or with no selected style, the result is "general".
     */
    private fun getMicrosoftVoiceStyle(currentTextSpeech: TextSpeech): String {
        return if (currentTextSpeech.voiceData.channel == Voice.VoiceSynthesizerType.MicroSoft.type
            && findViewById<LinearLayout>(R.id.microsoft_voice_style_container).visibility == VISIBLE
        ) {
            mMicrosoftVoiceStyleAdapter.data.lastOrNull {
                it.selected
            }?.style ?: "general"
        } else {
            "general"
        }
    }

    /**
     * Synthesizes a preview of the current subtitle text. Favorites use their saved speed, pitch
     * and style; other voices use the seek bars and style panel. Playback on the page is stopped
     * first so two sounds do not overlap.
     */
    private fun startText2Voice(adapter: TextSpeechListAdapter, currentTextSpeech: TextSpeech, position: Int) {
        val inputText = mPageInstance.getCurrentSubTitleText()
        if (inputText.isNullOrBlank()) {
            ToastUtil.showToast("请输入文字")
            return
        } else {
            // 暂停播放页面播放
            mPageInstance.stopVoicePlayerViewPlay()
        }
        val speech: Int = if (currentTextSpeech.isFavoriteVoice) {
            currentTextSpeech.voiceConfig.speedRatePercent
        } else {
            findViewById<SeekBar>(R.id.speed_seek_bar).progress
        }
        val pitch = if (currentTextSpeech.isFavoriteVoice) {
            currentTextSpeech.voiceConfig.pitchRatePercent
        } else {
            findViewById<SeekBar>(R.id.pitch_seek_bar).progress
        }
        val voiceStyle =
            if (currentTextSpeech.isFavoriteVoice) currentTextSpeech.voiceConfig.microsoftStyle
            else getMicrosoftVoiceStyle(currentTextSpeech)
        // Only the first 100 characters are sent: a 250-character text previews its first 100, a
        // 30-character text previews all 30. The listener gets this view, the adapter and the item
        // so it can update that cell later.
        mVoicePreviewManager.start(
            currentTextSpeech.voiceData.channel,
            inputText.substring(0, Math.min(inputText.length, 100)),
            currentTextSpeech.voiceData.voice,
            voiceStyle,
            speech,
            pitch,
            Text2VoicePreviewListener(this, adapter, currentTextSpeech)
        )
    }

    /**
     * Posted to the UI thread through the activity. The position is looked up when the action
     * runs, so an item removed in the meantime, for example by unfavoriting, gives -1 and no
     * update.
     */
    internal fun updateTextSpeechItemStatus(
        adapter: TextSpeechListAdapter,
        currentTextSpeech: TextSpeech,
        loading: Boolean,
        playing: Boolean
    ) {
        runOnUiThread {
            val position = adapter.data.indexOf(currentTextSpeech)
            val isAllTextSpeechAdapter = adapter == mAllTextSpeechListAdapter
            if (position >= 0) {
                currentTextSpeech.loading = loading
                currentTextSpeech.playing = playing
                adapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * 显示进度对应的倍率文本
     */
    private fun setSeekBarProgressText(textView: TextView, progress: Int) {
        // Voice.getRateValueText turns the raw progress into the displayed rate text.
        textView.text = Voice.getRateValueText(progress)
    }

    /**
     * Also fires for programmatic changes such as setDefaultConfig, so the labels follow those
     * too.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.speed_seek_bar -> {
                setSeekBarProgressText(findViewById(R.id.speed_value_text), seekBar.progress)
            }
            R.id.pitch_seek_bar -> {
                setSeekBarProgressText(findViewById(R.id.pitch_value_text), seekBar.progress)
            }
        }
    }

    /**
     * Must be called before item clicks, play, apply or status updates, which all reach the
     * activity through mPageInstance.
     */
    fun setPageInstance(videoCreateActivity: VideoCreateActivity) {
        mPageInstance = videoCreateActivity
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Releasing either bar synthesizes the selected voice again so the preview reflects the new
     * value.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        doText2Voice()
    }

    /**
     * Re-runs synthesis for the selected item when it is still in its list and the ping check
     * passes; with no selection it does nothing.
     */
    internal fun doText2Voice() {
        getCurrentSelectedSpeech()?.let {
            val adapter = currentSelectedAdapter()
            val position = adapter.data.indexOf(it)
            if (position >= 0) {
                if (!NetworkUtil.isAvailableByPing(context)) {
                    ToastUtil.showToast("请检查网络是否可用")
                    return
                }
                startText2Voice(adapter, it, position)
            }
        }
    }

    /**
     * Favorites win when any favorite is selected; otherwise the all list is returned, even when
     * nothing in it is selected.
     */
    private fun currentSelectedAdapter(): TextSpeechListAdapter {
        mFavoriteTextSpeechListAdapter.data.filter { it.selected }.getOrNull(0)?.let {
            return mFavoriteTextSpeechListAdapter
        } ?: kotlin.run {
            return mAllTextSpeechListAdapter
        }

    }

    /**
     * Returns null when neither list has a selected item.
     */
    private fun getCurrentSelectedSpeech() = currentSelectedAdapter().data.firstOrNull { it.selected }

    /**
     * Builds a new VoiceConfig from the selected voice with the same sources as startText2Voice;
     * with no selection the default VoiceConfig is returned unchanged.
     */
    private fun getCurrentSelectedSpeechVoiceConfig(): VoiceConfig = getCurrentSelectedSpeech().let {
        val vc = VoiceConfig()
        it?.let {
            vc.pitchRatePercent = if (it.isFavoriteVoice) it.voiceConfig.pitchRatePercent
            else findViewById<SeekBar>(R.id.pitch_seek_bar).progress
            vc.speedRatePercent = if (it.isFavoriteVoice) it.voiceConfig.speedRatePercent
            else findViewById<SeekBar>(R.id.speed_seek_bar).progress
            vc.channel = it.voiceData.channel
            vc.microsoftStyle = if (it.isFavoriteVoice) it.voiceConfig.microsoftStyle
            else getMicrosoftVoiceStyle(it)
        }
        vc
    }

    /**
     * Hiding or removing the panel from view stops any running preview.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility != View.VISIBLE) {
            stopVoicePreView()
        }
    }

    /**
     * Null restores the default avatar and hint text; otherwise the bar shows the voice's avatar,
     * name, favorite icon and sets the play icon to its pause image.
     */
    private fun setBottomUI(textSpeech: TextSpeech?) {
        if (textSpeech == null) {
            findViewById<ImageView>(R.id.voice_bottom_selected_avatar_image).setImageResource(R.mipmap.speech_default_avatar)
            findViewById<TextView>(R.id.voice_bottom_hint_text).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.voice_bottom_selected_container).visibility = View.GONE
        } else {
            ImageLoader.getInstance()
                .displayImage(textSpeech.voiceData.avatarUrl, findViewById<ImageView>(R.id.voice_bottom_selected_avatar_image))
            findViewById<RelativeLayout>(R.id.voice_bottom_selected_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.voice_bottom_hint_text).visibility = View.GONE
            findViewById<TextView>(R.id.voice_bottom_voice_name_text).text = textSpeech.voiceData.name
            findViewById<ImageView>(R.id.voice_bottom_favorite_icon).setImageResource(
                if (textSpeech.isFavoriteVoice) R.mipmap.create_voice_favorite_yes
                else R.mipmap.create_voice_favorite_no
            )
            findViewById<ImageView>(R.id.voice_bottom_play_icon).setImageResource(
                R.mipmap.create_voice_pause
            )
        }
    }

    fun stopVoicePreView() {
        // Stopping runs only after setPageInstance, so calls that come earlier, such as
        // setVisibility during setup, do nothing.
        if (this::mPageInstance.isInitialized) {
            mVoicePreviewManager.stop()
        }
    }

    /**
     * 主线程执行
     */
    private fun runOnUiThread(action: () -> Unit) {
        // Preview callbacks can arrive off the main thread, so list updates go through the
        // activity's runOnUiThread.
        mPageInstance.runOnUiThread(Runnable {
            action()
        })
    }

    /**
     * Toggles the bottom bar favorite icon for the selected voice; with no selection it does
     * nothing.
     */
    private fun favoriteLogic() {
        getCurrentSelectedSpeech()?.let {
            if (it.isFavoriteVoice) {
                unFavoriteVoice(it)
            } else {
                favoriteVoice(it)
            }
        }
    }

    /**
     * Names a new favorite "<voice name>-<n>" with n one above the highest number found. Example:
     * for voice "Ann" with favorites "Ann-1", "Ann-3" and "Ann mine", the numbers parse as 1 and
     * 3, "Ann mine" fails and is skipped, so the name is "Ann-4"; with no matches it is "Ann-1".
     */
    private fun favoriteVoice(textSpeech: TextSpeech) {
        if (mFavoriteTextSpeechListAdapter.data.size >= MAX_FAVORITE_COUNT) {
            ToastUtil.showToast("最多只能收藏${MAX_FAVORITE_COUNT}个声音")
            return
        }

        // Captured before the request so the saved favorite and the local item carry the settings
        // at the moment of the tap.
        val voiceConfig = getCurrentSelectedSpeechVoiceConfig()
        // 1. 获取自动命名
        val allSimpleNameSpeeches = mFavoriteTextSpeechListAdapter.data
            .filter {
                it.favoriteName.contains(textSpeech.voiceData.name, false)
            }
        val indexList: MutableList<Int> = mutableListOf()
        allSimpleNameSpeeches.forEach {
            var index = it.favoriteName.replace("${textSpeech.voiceData.name}-", "")
            try {
                indexList.add(index.toInt())
            } catch (throwable: Throwable) {
            }
        }
        indexList.sortByDescending { it }
        val newIndex = if (indexList.size > 0) {
            indexList[0] + 1
        } else {
            1
        }
        val newFavoriteName = "${textSpeech.voiceData.name}-${newIndex}"
        // 调用收藏接口
        mRxManager.add(
            CreateService.getInstance()
                .favoriteVoice(newFavoriteName, textSpeech.voiceData.voice, Gson().toJson(voiceConfig))
                .subscribe(object : BaseResponseSubscriber<Long>() {
                    // The returned id becomes the favoriteId of the new item, inserted at the
                    // front with the list scrolled to show it.
                    override fun responseOnNext(t: Long) {
                        // 收藏成功，在收藏音色列表中添加一个
                        ToastUtil.showToast("收藏成功")
                        val addedTextSpeech = TextSpeech(
                            textSpeech.voiceData,
                            newFavoriteName,
                            t,
                            true,
                            voiceConfig
                        )
                        mFavoriteTextSpeechListAdapter.addData(0, addedTextSpeech)
                        findViewById<RecyclerView>(R.id.voice_favorite_recycler_view).scrollToPosition(0)
                    }

                    // On failure no item is added, so the favorites list stays as it was.
                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        ToastUtil.showToast("收藏失败，请重试")
                    }
                })
        )
    }

    /**
     * Sends the unfavorite request, whose result goes to UnFavoriteVoiceSubscriber, and removes
     * the item from the list and shows the success toast at once. If the removed item was
     * selected, the bottom bar is reset and preview stopped.
     */
    private fun unFavoriteVoice(textSpeech: TextSpeech) {
        // 调用取消收藏接口
        mRxManager.add(CreateService.getInstance()
            .unFavoriteVoice(textSpeech.favoriteId)
            .subscribe(UnFavoriteVoiceSubscriber()))
        // 在常用列表中移除
        if (textSpeech.selected) {
            setBottomUI(null)
            stopVoicePreView()
        }
        ToastUtil.showToast("取消收藏成功")
        mFavoriteTextSpeechListAdapter.remove(textSpeech)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the preview manager when the view leaves the window; a later preview would rely
        // on the same released instance.
        mVoicePreviewManager.release()
    }

    /**
     * Sets both bars from a saved config, which also refreshes their labels through
     * onProgressChanged. If anything throws, both bars fall back to 50.
     */
    fun setDefaultConfig(config: VoiceConfig) {
        try {
            findViewById<SeekBar>(R.id.speed_seek_bar).progress = config.speedRatePercent
            findViewById<SeekBar>(R.id.pitch_seek_bar).progress = config.pitchRatePercent
            setSeekBarProgressText(findViewById(R.id.speed_value_text), findViewById<SeekBar>(R.id.speed_seek_bar).progress)
            setSeekBarProgressText(findViewById(R.id.pitch_value_text), findViewById<SeekBar>(R.id.pitch_seek_bar).progress)
        } catch (e: Throwable) {
            findViewById<SeekBar>(R.id.speed_seek_bar).progress = 50
            findViewById<SeekBar>(R.id.pitch_seek_bar).progress = 50
            setSeekBarProgressText(findViewById(R.id.speed_value_text), findViewById<SeekBar>(R.id.speed_seek_bar).progress)
            setSeekBarProgressText(findViewById(R.id.pitch_value_text), findViewById<SeekBar>(R.id.pitch_seek_bar).progress)
        }
    }
}
