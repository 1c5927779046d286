/*
 * Bottom panel where the user picks a beat-sync mode (TEMPO, SKIP or MUSIC), a rhythm speed and a
 * tempo preset, and where those choices become processing runs over the bound material. A cache
 * keyed by CardPointType holds one CardPointFunConfig per mode, with its preset list, selected
 * TempoConfig and selected rhythm. Clicks, adapter taps, slide-window results and audio-line drags
 * write into that cache and then call handleVideo. handleVideo passes mode, material and
 * TempoConfig to CardPointFunManager.handleCardPointVideo and routes start and complete to
 * mHandleListener. It does nothing until switchCardPointModel(type, material) has bound a
 * material.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.graphics.Typeface
import android.util.ArrayMap
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Method
import com.cytelix.core.utils.Print
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.CustomTempoSlideWindow
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.musicvideoplus.CardPointFunManager
import com.cytelix.piaoquanvideoplus.musicvideoplus.HandleVideoResult
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.util.NavigationBarUtils
import com.cytelix.piaoquanvideoplus.util.RxView
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.extItemClick
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.adapter.TempoSelectAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.view.wave.CardPointAudioLineView
import kotlinx.android.synthetic.main.layout_card_point_fun_view.view.*

/**
 * 自定义模式的开始/结束标记值
 */
const val CUSTOM_TEMPO_MARK = 69905.0
/**
 * These values also appear as literals in genCardPointConfigByType's lists and in onItemClick's
 * type cases, so a change here has to be made there as well.
 */
const val CUSTOM_SKIP_MARK = 83012.0
const val CUSTOM_ONLY_IMAGE_MARK = 78643.0

/**
 * Each end mark appears in the last entry of a list built by genCardPointConfigByType: 87381.0 in
 * the TEMPO list, 74274.0 in the SKIP list and 91750.0 in the all-picture list.
 */
const val CUSTOM_TEMPO_END_MARK = 87381.0
const val CUSTOM_SKIP_END_MARK = 74274.0
const val CUSTOM_ONLY_IMAGE_END_MARK = 91750.0

const val TEMPO_TAG = "速率转换"

/**
 * The layout is its own click, adapter-item, slide-window, audio-line and music-list listener, so
 * every callback below reads and writes the same cache and mSelectCardPointType.
 */
class CardPointFunLayout : RelativeLayout, View.OnClickListener, OnItemClickListener,
    CustomTempoSlideWindow.OnWindowsHandleListener, CardPointAudioLineView.OnAudioLineScrollListener,
    MusicListView.OnSelectMusicListener {
    private val TAG = javaClass.simpleName

    //卡点功能配置缓存
    private val mCardPointModelCache = ArrayMap<CardPointType, CardPointFunConfig?>()

    //卡点功能tab共有多少个
    private val mCardPointTabSize = 3

    /**
     * Mode currently shown. It is the cache key for rhythm clicks, tempo taps, curTempo and
     * handleVideo. It stays TEMPO until switchCardPointModel or an all-picture tab click changes
     * it.
     */
    private var mSelectCardPointType: CardPointType = CardPointType.TEMPO

    //变速的适配器
    private var mTempoAdapter: TempoSelectAdapter? = null

    /**
     * Assigned only in switchCardPointModel. While it is null, the all-picture branches are
     * skipped and handleVideo returns without doing anything.
     */
    private var mMaterial: ChooseMaterialModel? = null

    /**
     * Internal visibility lets SelectMusicLetLambda call downLoadMusic on it. It is set through
     * setCardPointHandleListener, and every use below goes through a null-safe call.
     */
    internal var mHandleListener: OnCardPointHandleListener? = null

    /**
     * All three constructors run the same steps in the same order. Inflation comes first because
     * the synthetic view properties only resolve once the layout is attached. The adapter is
     * created before initListener, which subscribes to its item clicks through a null-safe call
     * that would otherwise do nothing.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_card_point_fun_view, this)
        initCache()
        initTempoModelRecyclerViewAndAdapter()
        initListener()
        initBtnHeight()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_card_point_fun_view, this)
        initCache()
        initTempoModelRecyclerViewAndAdapter()
        initListener()
        initBtnHeight()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_card_point_fun_view, this)
        initCache()
        initTempoModelRecyclerViewAndAdapter()
        initListener()
        initBtnHeight()
    }

    private fun initBtnHeight() {
        ll_btn.layoutParams
    }

    /**
     * The skip tab is registered with 600 and the other tabs, rhythm cards and tab icons with 200,
     * the same value given to extItemClick for adapter taps.
     */
    private fun initListener() {
        RxView.setOnClickListeners(
            this, 600,
            rl_skip
        )
        RxView.setOnClickListeners(
            this,
            200,
            rl_tempo, rl_only_music,
            cv_rhy_slow, cv_rhy_mid, cv_rhy_fast, iv_clip, iv_music
        )
        // Adapter taps arrive through this subscription and are passed on to onItemClick with the
        // tapped adapter, view and position.
        mTempoAdapter?.extItemClick(200)?.subscribe {
            onItemClick(it.adapter, it.view, it.position)
        }
        // music_handle_view reports drags to onAudioLineDown and onAudioLineUp, and reports song
        // picks and playback to the MusicListView callbacks at the end of this class.
        music_handle_view?.setAudioLineScrollListener(this)
        music_handle_view?.setAudioSelectListener(this)
    }

    fun getTempoRecyclerView(): RecyclerView {
        return findViewById(R.id.tempo_recycler_view)
    }

    /**
     * The adapter starts with an empty list. initCardPointTempoModelConfig later hands it the
     * selected mode's own preset list through setNewInstance.
     */
    private fun initTempoModelRecyclerViewAndAdapter() {
        mTempoAdapter = TempoSelectAdapter(mutableListOf())
        getTempoRecyclerView().layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        getTempoRecyclerView().adapter = mTempoAdapter
    }

    /**
     * Builds one config per tab index 0 to 2 and stores it under the matching type. An index that
     * matches no CardPointType.index would store null under a null key. At construction mMaterial
     * is still null, so only the non-picture lists are built; switchCardPointModel calls this
     * again for all-picture material.
     */
    private fun initCache() {
        // Clearing discards earlier selections, so binding an all-picture material resets every
        // tab to fresh presets.
        mCardPointModelCache.clear()
        for (i in 0 until mCardPointTabSize) {
            val cardModel = findCardPointTypeByIndex(i)
            val config = genCardPointConfigByType(cardModel)
            // Only for all-picture material is each mode's selectKeyTempo seeded from
            // CardPointFunManager.getConfig. For MUSIC this is the only place its selected tempo
            // gets a starting value.
            if (mMaterial != null && mMaterial!!.isAllArePictures()) {
                config?.apply {
                    model?.apply {
                        customTempoModel?.apply {
                            selectKeyTempo = CardPointFunManager.getConfig(cardModel, mMaterial!!)
                        }
                    }
                }
            }
            mCardPointModelCache[cardModel] = config
        }
    }

    /**
     * Compares index against each type's own index field; any value that matches none of them
     * gives null.
     */
    private fun findCardPointTypeByIndex(index: Int): CardPointType? {
        return if (index == CardPointType.TEMPO.index) {
            CardPointType.TEMPO
        } else if (index == CardPointType.SKIP.index) {
            CardPointType.SKIP
        } else if (index == CardPointType.MUSIC.index) {
            CardPointType.MUSIC
        } else {
            null
        }
    }

    private fun findCardPointModelConfigByModel(cardModel: CardPointType?): CardPointFunConfig? {
        return if (mCardPointModelCache.containsKey(cardModel)) {
            mCardPointModelCache[cardModel]
        } else null
    }

    /**
     * Builds a mode's preset list and UI config. For all-picture material every mode gets the same
     * list; otherwise TEMPO gets six presets plus a custom entry, SKIP gets five plus a custom
     * entry, and MUSIC gets an empty list. A null type returns null after the list is built.
     */
    private fun genCardPointConfigByType(model: CardPointType?): CardPointFunConfig? {
        var list: MutableList<TempoConfig> = mutableListOf()

        if (mMaterial != null && mMaterial!!.isAllArePictures()) {
            list.addAll(
                arrayOf(
                    TempoConfig(1.0, 78643.0, 78643.0),
                    TempoConfig(2.0, 78643.0, 78643.0),
                    TempoConfig(3.0, 78643.0, 78643.0),
                    TempoConfig(4.0, 78643.0, 78643.0),
                    TempoConfig(5.0, 78643.0, 78643.0),
                )
            )

            // An entry for the repeat count is added only when the count exceeds 5. For example, 8
            // gives entries with first values 1.0 to 5.0, then 8.0, then the custom entry; a count
            // of 5 or less adds nothing.
            CardPointFunManager.getAllImageRepeatCount().apply {
                if (this > 5) {
                    list.add(TempoConfig(toDouble(), 78643.0, 78643.0))
                }
            }
            // This entry is appended last, so the custom choice always ends the all-picture list,
            // including after the extra repeat-count entry.
            list.add(TempoConfig(78643.0, 78643.0, 91750.0))
        } else {
            // Non-picture lists depend on the mode; any other type, MUSIC included, keeps the
            // empty list.
            when (model) {
                CardPointType.TEMPO -> {
                    list.addAll(
                        arrayOf(
                            TempoConfig(1.0, 0.2, 69905.0),
                            TempoConfig(1.8, 0.3, 69905.0),
                            TempoConfig(2.4, 0.4, 69905.0),
                            TempoConfig(3.0, 0.5, 69905.0),
                            TempoConfig(5.0, 1.0, 69905.0),
                            TempoConfig(6.0, 1.2, 69905.0),
                            TempoConfig(69905.0, 69905.0, 87381.0),
                        )
                    )

                }
                CardPointType.SKIP -> {
                    list.addAll(
                        arrayOf(
                            TempoConfig(1.0, 83012.0, 83012.0),
                            TempoConfig(2.0, 83012.0, 83012.0),
                            TempoConfig(3.0, 83012.0, 83012.0),
                            TempoConfig(4.0, 83012.0, 83012.0),
                            TempoConfig(5.0, 83012.0, 83012.0),
                            TempoConfig(74274.0, 74274.0, 74274.0),

                            )
                    )
                }
                else -> {}
            }
        }

        // Each branch wraps the list it built in a new config. TEMPO and SKIP give
        // TempoModelConfig a default TempoConfig() as its second argument, and MUSIC passes only
        // the list. The rhythm option list and the background colours are the same for all three
        // modes.
        return when (model) {
            CardPointType.TEMPO -> {
                list.run {
                    CardPointFunConfig(
                        cardModel = model,
                        model = CardPointModelConfig(
                            "快慢速卡点",
                            TempoModelConfig(
                                this,
                                TempoConfig()
                            ),
                            R.mipmap.tempo_select_icon, R.mipmap.tempo_unselect_icon
                        ),
                        rhythmChange = RhythmChangeConfig(
                            listOf("慢节奏", "适中", "快节奏"),
                            ""
                        ),
                        musicConfig = CardPointMusicConfig(null),
                        backgroundConfig = BaseCardPointBgConfig(
                            R.color.c153DC1C1,
                            R.color.cf9f9f9
                        )
                    )
                }
            }
            CardPointType.SKIP -> {
                list.run {

                    CardPointFunConfig(
                        cardModel = model,
                        model = CardPointModelConfig(
                            "跳跃卡点",
                            TempoModelConfig(
                                this,
                                TempoConfig()
                            ),
                            R.mipmap.skip_cardpoint_select_icon,
                            R.mipmap.skip_cardpoint_unselect_icon
                        ),
                        rhythmChange = RhythmChangeConfig(listOf("慢节奏", "适中", "快节奏"), ""),
                        musicConfig = CardPointMusicConfig(null),
                        backgroundConfig = BaseCardPointBgConfig(
                            R.color.c153DC1C1,
                            R.color.cf9f9f9
                        )
                    )
                }
            }
            CardPointType.MUSIC -> {
                list.run {
                    CardPointFunConfig(
                        cardModel = model,
                        model = CardPointModelConfig(
                            "仅配乐",
                            TempoModelConfig(
                                this
                            ),
                            R.mipmap.only_music_select_icon,
                            R.mipmap.only_music_unselect_icon
                        ),
                        rhythmChange = RhythmChangeConfig(listOf("慢节奏", "适中", "快节奏"), ""),
                        musicConfig = CardPointMusicConfig(null),
                        backgroundConfig = BaseCardPointBgConfig(
                            R.color.c153DC1C1,
                            R.color.cf9f9f9
                        )
                    )
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     * Single dispatcher for every view registered in initListener; view ids not listed below are
     * ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // The music tab shows music_handle_view and starts drawing its audio line. The report
            // fires only when the current mode is one of the three known types.
            R.id.iv_music -> {
                selectBtnTab(SelectBtnType.MUSIC)
                when (mSelectCardPointType) {
                    CardPointType.TEMPO,
                    CardPointType.SKIP,
                    CardPointType.MUSIC -> {
                        logReport(67)
                    }
                    else -> {}
                }
            }
            R.id.iv_clip -> {
                selectBtnTab(SelectBtnType.CLIP)
                // Playback in music_handle_view is stopped after the view has been hidden by
                // selectBtnTab.
                music_handle_view.stopPlay()
                when (mSelectCardPointType) {
                    CardPointType.TEMPO,
                    CardPointType.SKIP,
                    CardPointType.MUSIC -> {
                        logReport(68)
                    }
                    else -> {}
                }
            }
            // For all-picture material the switch is handled locally: the TEMPO config's stored
            // TempoConfig is reprocessed with isSelectTempo true and the mode cards are restyled.
            // For any other material, or with no material, the layout only calls
            // mHandleListener.onSelectTab.
            R.id.rl_tempo -> {
                logReport(49)
                if (mMaterial!= null && mMaterial!!.isAllArePictures()) {
                    mCardPointModelCache[CardPointType.TEMPO]?.apply {
                        LogUtils.d(TAG, "isAllArePictures custom=${model?.customTempoModel?.selectKeyTempo}")
                        mSelectCardPointType = CardPointType.TEMPO
                        handleVideo(model?.customTempoModel?.selectKeyTempo, true)
                    }
                    // Restyles only the mode cards; the tempo adapter and the rhythm cards are
                    // left as they are.
                    initCardPointModelConfig(CardPointType.TEMPO, null)
                    return
                }
                mHandleListener?.onSelectTab(CardPointType.TEMPO)
            }
            // For non-picture material whose input duration (second component) is below 6, SKIP is
            // refused with a toast. For example, 5 blocks it and 6 lets it through. The check
            // comes before logReport, so a refused tap reports nothing.
            R.id.rl_skip -> {
                if (mMaterial != null) {
                    if (!mMaterial!!.isAllArePictures()) {
                        if (CardPointFunManager.getInputDuration(mMaterial!!).second < 6) {
                            ToastUtil.showXMToast(
                                "  素材时长需要大于6秒\n才可选择“跳跃卡点”模式",
                                resources.getColor(R.color.alpha_80_black),
                                resources.getColor(R.color.white)
                            )
                            return
                        }
                    }
                }
                // From here on the flow is the same as the TEMPO tab, but it uses the SKIP cache
                // entry.
                logReport(50)
                if (mMaterial!= null && mMaterial!!.isAllArePictures()) {
                    mCardPointModelCache[CardPointType.SKIP]?.apply {
                        LogUtils.d(TAG, "isAllArePictures custom=${model?.customTempoModel?.selectKeyTempo}")
                        mSelectCardPointType = CardPointType.SKIP
                        handleVideo(model?.customTempoModel?.selectKeyTempo, true)
                    }
                    initCardPointModelConfig(CardPointType.SKIP, null)
                    return
                }
                mHandleListener?.onSelectTab(CardPointType.SKIP)
            }
            // Unlike the other two tabs, mSelectCardPointType is also set to MUSIC outside the
            // apply block, so it changes even when the MUSIC cache entry is null.
            R.id.rl_only_music -> {
                logReport(51)
                if (mMaterial!= null && mMaterial!!.isAllArePictures()) {
                    mCardPointModelCache[CardPointType.MUSIC]?.apply {
                        LogUtils.d(TAG, "isAllArePictures custom=${model?.customTempoModel?.selectKeyTempo}")
                        mSelectCardPointType = CardPointType.MUSIC
                        handleVideo(model?.customTempoModel?.selectKeyTempo, true)
                    }
                    mSelectCardPointType = CardPointType.MUSIC
                    initCardPointModelConfig(CardPointType.MUSIC, null)
                    return
                }
                mHandleListener?.onSelectTab(CardPointType.MUSIC)
            }
            // All three rhythm cards follow the same steps. They report by mode, write a speed
            // into the rhythm music data (3 slow, 2 mid, 1 fast, the same mapping
            // findRhyByMaterial reads back), restyle the rhythm cards, and reprocess with the
            // current mode's TempoConfig.
            R.id.cv_rhy_slow -> {
                when (mSelectCardPointType) {
                    CardPointType.TEMPO -> {
                        logReport(54)
                    }
                    CardPointType.SKIP -> {
                        logReport(57)
                    }
                    else -> {}
                }

                // This flag becomes handleVideo's isSelectTempo argument, true only for
                // all-picture material. isNotifyScrollLine keeps its default of true, so the audio
                // line is redrawn in both cases.
                var isNotifyAudioLine = false
                if (mMaterial!= null && mMaterial!!.isAllArePictures()) {
                    logReport(66)
                    isNotifyAudioLine = true
                }

                // If the current mode has no cache entry, neither the speed nor the views change.
                mCardPointModelCache[mSelectCardPointType]?.apply {
                    val audioDataEntity = mMaterial?.audioMaterial
                    // The speed is written only when the audio material is RtythmMusicData and its
                    // rhythmMusicData is not null.
                    if (audioDataEntity is RtythmMusicData) {
                        if (mMaterial!= null && mMaterial!!.isAllArePictures()) {
                            audioDataEntity.rhythmMusicData?.speed = 3
                        } else {
                            audioDataEntity.rhythmMusicData?.speed = 3
                        }
                    }
                    // The rhythm cards are restyled before processing starts; setSelectRhyChange
                    // also stores the new key in rhythmChange.selectRhy.
                    initCardPointRhyChangeConfig(RhyType.RHY_SLOW, rhythmChange)
                    val customTempoModel = model?.customTempoModel?.selectKeyTempo
                    handleVideo(customTempoModel, isNotifyAudioLine)
                }
            }
            // Same steps as the slow card, using speed 2 and RHY_MID.
            R.id.cv_rhy_mid -> {
                when (mSelectCardPointType) {
                    CardPointType.TEMPO -> {
                        logReport(54)
                    }
                    CardPointType.SKIP -> {
                        logReport(57)
                    }
                    else -> {}
                }
                var isNotifyAudioLine = false
                if (mMaterial!= null && mMaterial!!.isAllArePictures()) {
                    logReport(66)
                    isNotifyAudioLine = true
                }
                mCardPointModelCache[mSelectCardPointType]?.apply {
                    val audioDataEntity = mMaterial?.audioMaterial
                    if (audioDataEntity is RtythmMusicData) {
                        if (mMaterial!= null && mMaterial!!.isAllArePictures()) {
                            audioDataEntity.rhythmMusicData?.speed = 2
                        } else {
                            audioDataEntity.rhythmMusicData?.speed = 2
                        }
                    }
                    initCardPointRhyChangeConfig(RhyType.RHY_MID, rhythmChange)
                    val customTempoModel = model?.customTempoModel?.selectKeyTempo
                    handleVideo(customTempoModel, isNotifyAudioLine)
                }
            }
            // Same steps as the slow card, using speed 1 and RHY_FAST.
            R.id.cv_rhy_fast -> {
                when (mSelectCardPointType) {
                    CardPointType.TEMPO -> {
                        logReport(54)
                    }
                    CardPointType.SKIP -> {
                        logReport(57)
                    }
                    else -> {}
                }
                var isNotifyAudioLine = false
                if (mMaterial != null && mMaterial!!.isAllArePictures()) {
                    logReport(66)
                    isNotifyAudioLine = true
                }
                mCardPointModelCache[mSelectCardPointType]?.apply {
                    val audioDataEntity = mMaterial?.audioMaterial
                    if (audioDataEntity is RtythmMusicData) {
                        if (mMaterial != null && mMaterial!!.isAllArePictures()) {
                            audioDataEntity.rhythmMusicData?.speed = 1
                        } else {
                            audioDataEntity.rhythmMusicData?.speed = 1
                        }
                    }
                    initCardPointRhyChangeConfig(RhyType.RHY_FAST, rhythmChange)
                    val customTempoModel = model?.customTempoModel?.selectKeyTempo
                    handleVideo(customTempoModel, isNotifyAudioLine)
                }
            }
        }
    }

    fun setViewGone(view: View, isGone: Boolean) {
        view.visibility = if (isGone) View.GONE else View.VISIBLE

    }

    //选中tab标签
    private fun selectBtnTab(select: SelectBtnType) {

        // The two tabs exclude each other: one of music_handle_view and cl_video_edit is gone
        // while the other is visible, and the tab icons are swapped to match.
        when (select) {
            SelectBtnType.MUSIC -> {
                setViewGone(music_handle_view, false)
                setViewGone(cl_video_edit, true)

                iv_clip.setImageResource(R.mipmap.tab_clip_unselect_icon)
                iv_music.setImageResource(R.mipmap.tab_music_select_icon)

                // Drawing starts only after the audio view has been made visible.
                music_handle_view.startDrawAudioLine()
            }
            SelectBtnType.CLIP -> {
                setViewGone(music_handle_view, true)
                setViewGone(cl_video_edit, false)

                iv_clip.setImageResource(R.mipmap.tab_clip_select_icon)
                iv_music.setImageResource(R.mipmap.tab_music_unselect_icon)
            }
            else -> {}

        }

    }

    /**
     * Public entry point that binds a material. mMaterial is stored and CardPointFunManager is
     * initialised before anything else, because initCache, genCardPointConfigByType and the
     * getCardPointType call below read the material.
     */
    fun switchCardPointModel(type: CardPointType? = null, mater: ChooseMaterialModel,
                             isTjModel: Boolean = false) {
        mMaterial = mater
        CardPointFunManager.initMaterial(mater)

        // Non-picture material keeps the cache built at construction or by an earlier call,
        // together with any selections already made.
        if (mater.isAllArePictures()) {
            initCache()
        }
        // The mode falls back in this order: the explicit type, then the stored model of a
        // recreated project, then CardPointFunManager's choice. For example, a null type on a
        // recreated project with a stored SKIP opens SKIP.
        val oldCardType = CardPointFunManager.getCardPointType(mater)

        val cardType = if (mater.isReCreateProject() && mater.getSuperCreateModel() != null) {
            mater.getSuperCreateModel()!!
        } else {
            oldCardType
        }
        val cardPointModel = type ?: cardType
        mSelectCardPointType = cardPointModel
        val startTime = System.currentTimeMillis()
        Print.start("initDefaultConfig", Method(startTime))
        // Defaults are seeded and processing is started before the views are styled, so the
        // private overload styles the views from the freshly seeded TempoConfig and rhythm.
        initDefaultConfig(cardPointModel, mater, isTjModel)
        switchCardPointModel(cardPointModel)
    }

    /**
     * Seeds the chosen mode's rhythm from the material's speed and its TempoConfig from
     * CardPointFunManager.getConfig, then starts processing. MUSIC and TEMPO pass isTjModel to
     * getConfig and process only when the audio is RtythmMusicData. SKIP ignores isTjModel and
     * always goes through handleVideo. A missing cache entry skips all of this.
     */
    private fun initDefaultConfig(cardPointModel: CardPointType, material: ChooseMaterialModel, isTjModel: Boolean = false) {
        when (cardPointModel) {
            CardPointType.MUSIC,
            CardPointType.TEMPO -> {
                val config = mCardPointModelCache[cardPointModel] ?: return
                config.rhythmChange?.selectRhy = findRhyByMaterial()
                config.model?.customTempoModel?.selectKeyTempo =
                    CardPointFunManager.getConfig(cardPointModel, material, isTjModel)

                val audioDataEntity = material.audioMaterial
                if (audioDataEntity is RtythmMusicData) {
                    // This is the same call handleVideo makes with its defaults (isSelectTempo
                    // false, audio line redrawn), but with the RtythmMusicData check added in
                    // front of it.
                    CardPointFunManager.handleCardPointVideo(
                        cardPointModel,
                        material,
                        false,
                        config.model?.customTempoModel?.selectKeyTempo,
                        {
                            notifyMusicViewUpdate(it) //通知音乐更新
                            mHandleListener?.complete(it)
                        }, {
                            mHandleListener?.start()
                        }
                    )
                }
            }
            CardPointType.SKIP -> {
                val config = mCardPointModelCache[cardPointModel] ?: return
                config.rhythmChange?.selectRhy = findRhyByMaterial()
                config.model?.customTempoModel?.selectKeyTempo =
                    CardPointFunManager.getConfig(cardPointModel, material)
                // mSelectCardPointType was already set by the public overload, so handleVideo
                // processes with SKIP here.
                handleVideo(config.model?.customTempoModel?.selectKeyTempo)
            }
            else -> {}
        }
    }

    /**
     * Sets the mode, adjusts which rhythm and tempo controls are visible, then restyles the whole
     * panel from that mode's cached config.
     */
    private fun switchCardPointModel(cardModel: CardPointType) {
        mSelectCardPointType = cardModel

        // For MUSIC, the rhythm label, the three rhythm cards and the tempo list are shown only
        // for all-picture material; otherwise they are INVISIBLE and keep their space. Other modes
        // always show them.
        if (cardModel == CardPointType.MUSIC) {
            //隐藏速度变化选择
            tv_rhy_change.visibility = if (mMaterial!= null && mMaterial!!.isAllArePictures()) View.VISIBLE else View.INVISIBLE

            //隐藏三种速度选择cardview
            cv_rhy_slow.visibility = if (mMaterial!= null && mMaterial!!.isAllArePictures()) View.VISIBLE else View.INVISIBLE
            cv_rhy_mid.visibility = if (mMaterial!= null && mMaterial!!.isAllArePictures()) View.VISIBLE else View.INVISIBLE
            cv_rhy_fast.visibility = if (mMaterial!= null && mMaterial!!.isAllArePictures()) View.VISIBLE else View.INVISIBLE

            //隐藏变速列表
            tempo_recycler_view.visibility = if (mMaterial!= null && mMaterial!!.isAllArePictures()) View.VISIBLE else View.INVISIBLE

        } else {
            //显示速度变化选择
            tv_rhy_change.visibility = View.VISIBLE

            //显示三种速度选择cardview
            cv_rhy_slow.visibility = View.VISIBLE
            cv_rhy_mid.visibility = View.VISIBLE
            cv_rhy_fast.visibility = View.VISIBLE

            //显示变速列表
            tempo_recycler_view.visibility = View.VISIBLE
        }
        val cardPointFunConfig = findCardPointModelConfigByModel(cardModel)
        initCardPointConfig(cardPointFunConfig)
    }


    /**
     * Restyles the panel in this order: mode cards, tempo list selection, rhythm cards, music
     * header. The rhythm card to highlight comes from the stored selectRhy.
     */
    private fun initCardPointConfig(config: CardPointFunConfig?) {
        //初始化模式配置view
        initCardPointModelConfig(config?.cardModel, config?.model)
        //初始化变速配置view
        initCardPointTempoModelConfig(config?.cardModel, config?.model?.customTempoModel)
        //初始化速度变化view
        initCardPointRhyChangeConfig(findRhyChangeTypeBySelectRhy(config?.rhythmChange?.selectRhy),
            config?.rhythmChange)
        //初始化背景音乐config
        initCardPointMusicConfig(config?.cardModel, config?.musicConfig)
    }

    /**
     * A null or unmatched key falls back to RHY_SLOW here, whereas findRhyByMaterial falls back to
     * RHY_MID.
     */
    private fun findRhyChangeTypeBySelectRhy(selectRhy: String?): RhyType {
        return when(selectRhy) {
            RhyType.RHY_SLOW.index -> RhyType.RHY_SLOW
            RhyType.RHY_MID.index -> RhyType.RHY_MID
            RhyType.RHY_FAST.index -> RhyType.RHY_FAST
            else -> RhyType.RHY_SLOW
        }
    }

    /**
     * 初始化模式配置config
     */
    private fun initCardPointModelConfig(
        cardPointModel: CardPointType?,
        config: CardPointModelConfig?
    ) {
        //卡点模式view恢复为未选中
        resetCardPointModel()
        //卡点模式选中view设置为选中
        setSelectCardPointModel(cardPointModel)


    }

    /**
     * 设置卡点模式view
     */
    private fun setCardPointModeView(
        cardview: CardView, gifImage: PQGifPlayerView, content: TextView,
        icon: Int, upline: ImageView, isSelect: Boolean
    ) {
        // The selected and unselected states differ in card colour, text colour and weight; the
        // icon is whatever the caller passes for that state.
        if (isSelect) {
            cardview.setCardBackgroundColor(resources.getColor(R.color.card_point_model_background_selected))
            gifImage.setImageResource(icon)
            content.setTextColor(resources.getColor(R.color.card_point_theme_color))
            content.typeface = Typeface.DEFAULT_BOLD
        } else {
            content.typeface = Typeface.DEFAULT
            cardview.setCardBackgroundColor(resources.getColor(R.color.card_point_model_background))
            content.setTextColor(resources.getColor(R.color.card_point_model_text))
            gifImage.setImageResource(icon)
        }
    }

    /**
     * 重置卡点模式view
     */
    private fun resetCardPointModel() {
        // Iterates over the cache entries, so a type with no entry keeps its previous styling. The
        // icon falls back to resource 0 when the config or model is null.
        for ((key, value) in mCardPointModelCache.entries) {
            when (key) {
                CardPointType.TEMPO -> {
                    setCardPointModeView(
                        cv_tempo, tempo_icon, model_txt,
                        value?.model?.unSelectIcon ?: 0, iv_upline, false
                    )
                }
                CardPointType.MUSIC -> {
                    setCardPointModeView(
                        cv_only_music, only_music_icon, only_music_model_txt,
                        value?.model?.unSelectIcon ?: 0, iv_only_music_upline, false
                    )
                }
                CardPointType.SKIP -> {
                    setCardPointModeView(
                        cv_skip, skip_icon, skip_model_txt,
                        value?.model?.unSelectIcon ?: 0, iv_skip_upline, false
                    )
                    // For non-picture material shorter than 6 (second component of
                    // getInputDuration), the skip card is dimmed to 0.3 alpha and its icon player
                    // is stopped, matching the refusal in onClick.
                    if (mMaterial!= null) {
                        if (!mMaterial!!.isAllArePictures()) {
                            if (CardPointFunManager.getInputDuration(mMaterial!!).second < 6) {
                                cv_skip.alpha = 0.3f
                                skip_icon.stopPlayer()
                            }
                        }
                    }
                }
                else -> {}

            }
        }
    }


    /**
     * Converts the material's rhythm speed into a rhythm key: 1 gives fast, 2 mid and 3 slow. Any
     * other speed, a null rhythmMusicData, or audio that is not RtythmMusicData gives mid.
     */
    private fun findRhyByMaterial(): String {
        if (mMaterial?.audioMaterial is RtythmMusicData) {
            val tjAudio = mMaterial?.audioMaterial as RtythmMusicData
            LogUtils.d(TAG, "节奏点数据：${tjAudio.rhythmMusicData?.rhythmSdata}")
            return when(tjAudio.rhythmMusicData?.speed) {
                1 -> RhyType.RHY_FAST.index
                2 -> RhyType.RHY_MID.index
                3 -> RhyType.RHY_SLOW.index
                else -> RhyType.RHY_MID.index
            }
        }
        return RhyType.RHY_MID.index
    }

    /**
     * 设置应用节奏
     */
    private fun setSelectRhyChange(type: RhyType, config: RhythmChangeConfig?) {

        // type's key is written into the config before styling, so the highlighted card follows
        // type rather than the earlier selection.
        config?.apply {
            selectRhy = type.index
        }
        // With a null config, curSelectRhy is null and no card is highlighted; a key matching none
        // of the three cards also highlights nothing.
        val curSelectRhy = if (config?.selectRhy.isNullOrEmpty()) config?.rhyLists?.get(0) else config?.selectRhy
        when (curSelectRhy) {
            RhyType.RHY_SLOW.index -> {
                setRhyChangeView(true, cv_rhy_slow, tv_rhy_slow_title)
            }
            RhyType.RHY_MID.index -> {
                setRhyChangeView(true, cv_rhy_mid, tv_rhy_mid_title)
            }
            RhyType.RHY_FAST.index -> {
                setRhyChangeView(true, cv_rhy_fast, tv_rhy_fast_title)
            }
        }
    }

    /**
     * 设置选中卡点模式view
     */
    private fun setSelectCardPointModel(cardPointModel: CardPointType?) {
        // A type without a cache entry returns here, which leaves every mode card unselected
        // because resetCardPointModel ran first.
        val config = mCardPointModelCache[cardPointModel] ?: return
        when (cardPointModel) {
            CardPointType.TEMPO -> {
                setCardPointModeView(cv_tempo, tempo_icon, model_txt,
                    config.model?.selectIcon ?: 0, iv_upline, true)
            }
            CardPointType.SKIP -> {
                setCardPointModeView(
                    cv_skip, skip_icon, skip_model_txt, config.model?.selectIcon
                        ?: 0, iv_skip_upline, true
                )
            }
            CardPointType.MUSIC -> {
                setCardPointModeView(cv_only_music, only_music_icon,
                    only_music_model_txt, config.model?.selectIcon ?: 0,
                    iv_only_music_upline, true)
            }
            else -> {}
        }
    }

    private fun initCardPointTempoModelConfig(
        cardPointModel: CardPointType?,
        customTempoModel: TempoModelConfig?
    ) {
        //取消旧的选择
        customTempoModel?.apply {
            // Clears only the first item flagged as selected, not every selected item.
            tempos?.find { it.itemStatus.select }?.apply {
                itemStatus.select = false
            }
        }

        customTempoModel?.apply {
            // The item is found by comparing values of type, customFast and customSlow, not by
            // identity. If nothing matches, no item is marked.
            val selectRhyConfig =
                tempos?.find { it.type == selectKeyTempo?.type && it.customFast == selectKeyTempo?.customFast && it.customSlow == selectKeyTempo?.customSlow }
                    ?: return@apply
            selectRhyConfig.itemStatus.select = true
        }

        when (cardPointModel) {
            CardPointType.TEMPO -> {
                // Only in TEMPO mode with non-picture material is the adapter given the input
                // duration's second component.
                if (mMaterial != null && !mMaterial!!.isAllArePictures()) {
                    val totalDuration = CardPointFunManager.getInputDuration(mMaterial!!).second
                    mTempoAdapter?.setSpeedTotalTime(totalDuration)
                }
            }
            else -> {}
        }


        // The adapter receives the config's own list, so the selection flags changed in
        // onItemClick and onWindowsHandleCancel are stored in the cache entries themselves.
        mTempoAdapter?.setNewInstance(customTempoModel?.tempos as MutableList<IBaseModelEntity>)
    }

    /**
     * 初始化速度变化配置
     */
    private fun initCardPointRhyChangeConfig(type: RhyType, config: RhythmChangeConfig?) {
        //节奏view恢复原状
        resetRhyChange(config)
        //当前选中的节奏view设置为选中
        setSelectRhyChange(type, config)
    }

    /**
     * 设置速度变化view
     */
    fun setRhyChangeView(isSelect: Boolean, cardView: CardView, content: TextView) {
        if (isSelect) {
            cardView.setCardBackgroundColor(
                resources.getColor(
                    R.color.card_point_model_background_selected)
            )
            content.setTextColor(resources.getColor(R.color.card_point_theme_color))
            content.typeface = Typeface.DEFAULT_BOLD
        } else {
            cardView.setCardBackgroundColor(
                resources.getColor(
                    R.color.card_point_model_background)
            )
            content.setTextColor(resources.getColor(R.color.card_point_model_text))
            content.typeface = Typeface.DEFAULT
        }
    }

    /**
     * 重置速度view
     */
    private fun resetRhyChange(config: RhythmChangeConfig?) {
        // Only cards whose key appears in rhyLists are reset; a null config resets nothing.
        config?.apply {
            rhyLists?.forEach { rhy ->
                when (rhy) {
                    RhyType.RHY_SLOW.index -> {
                        setRhyChangeView(false, cv_rhy_slow, tv_rhy_slow_title)
                    }
                    RhyType.RHY_MID.index -> {
                        setRhyChangeView(false, cv_rhy_mid, tv_rhy_mid_title)
                    }
                    RhyType.RHY_FAST.index -> {
                        setRhyChangeView(false, cv_rhy_fast, tv_rhy_fast_title)
                    }
                }
            }
        }
    }


    fun initCardPointMusicConfig(cardPointModel: CardPointType?, config: CardPointMusicConfig?) {
        //设置音乐view的头部音乐
        music_handle_view?.post {
            // post defers setting the header to the view's message queue, so it runs after the
            // current pass rather than immediately.
            music_handle_view?.setHeaderMusic(mMaterial)
        }
    }

    /**
     * Handles a tap on a tempo preset. For TEMPO with non-picture material shorter than 6, only a
     * tap on the already selected row gets through; for example, with index 2 selected, a tap on 4
     * shows the toast. Otherwise every selection is cleared, the tapped TempoConfig is selected
     * and stored, and then a slide window opens or the video is reprocessed.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        //上一次选中的位置
        val lastIndex = adapter.data.indexOfLast {
            it is IBaseModelEntity && it.itemStatus.select
        }
        when (mSelectCardPointType) {
            CardPointType.TEMPO -> {
                if (mMaterial != null && !mMaterial!!.isAllArePictures()) {
                    val totalDuration = CardPointFunManager.getInputDuration(mMaterial!!).second
                    if (totalDuration < 6) {
                        // lastIndex is -1 when nothing is selected, so with short material any tap
                        // is refused until a row is selected.
                        if (lastIndex != position) {
                            ToastUtil.showXMToast(
                                "素材时长需要大于6秒\n   才能选择其他档位",
                                resources.getColor(R.color.alpha_80_black),
                                resources.getColor(R.color.white)
                            )
                            return
                        }
                    }
                }
            }
            else -> {}
        }

        // Holds the last previously selected TempoConfig, which is passed to the slide window
        // along with the current one.
        var oldTempoConfig: TempoConfig? = null
        adapter.data.filterIsInstance<IBaseModelEntity>().filter {
            it.itemStatus.select
        }?.forEach {
            oldTempoConfig = it as? TempoConfig
            (it).itemStatus.select = false
        }


        // A row that is not a TempoConfig returns after the clear, which leaves nothing selected.
        if ((adapter.data[position] !is TempoConfig)) {
            return
        }
        (adapter.data[position] as TempoConfig).apply {
            (adapter.data[position] as IBaseModelEntity).itemStatus.select =
                ! (adapter.data[position] as IBaseModelEntity).itemStatus.select

            //这里特殊处理下配置,就是如果有改过，就还是用改过的配置
            val cardPointFunConfig = findCardPointModelConfigByModel(mSelectCardPointType)
            val tempoConfig = cardPointFunConfig?.model?.customTempoModel?.selectKeyTempo

            // A custom entry copies customFast and customSlow from the mode's current selection.
            // For example, a current selection of [2.0,0.5] makes the tapped custom entry
            // [2.0,0.5] as well.
            if (cardPointFunConfig != null && (isCustomAllImage == true || isCustomSkip || isCustomTempo == true)) {
                customFast = tempoConfig?.customFast
                customSlow = tempoConfig?.customSlow
            }
            // The report id depends on the entry's type value; any other type reports nothing
            // here.
            when (type) {
                69905.0 -> {
                    //快慢速
                    logReport(52)
                }
                83012.0 -> {
                    //跳跃卡点
                    logReport(55)
                }
                78643.0 -> {
                    //逐张活动照片
                    logReport(64)
                }
            }
            // Skip and tempo entries overwrite only their own tab's selection, whatever the
            // current tab is.
            if (isSkip == true) {
                logReport(56)
                mCardPointModelCache[CardPointType.SKIP]?.model?.customTempoModel?.selectKeyTempo = this@apply
            }

            if (isTempo == true) {
                logReport(53)
                mCardPointModelCache[CardPointType.TEMPO]?.model?.customTempoModel?.selectKeyTempo = this@apply
            }

            // An all-image entry is written into every cache entry, so all tabs share one
            // TempoConfig object.
            if (isAllImage == true) {
                logReport(65)
                mCardPointModelCache.forEach { (_, u) ->
                    u?.model?.customTempoModel?.selectKeyTempo = this@apply
                }
            }

            // The whole list is redrawn because both the cleared row and the new row changed.
            adapter.notifyDataSetChanged()

            // Custom entries defer processing to CustomTempoSlideWindow, with this layout as its
            // listener; the all-image custom entry opens it with the IMAGES type. Plain entries
            // are reprocessed at once with isSelectTempo true.
            if (isCustomSkip || isCustomTempo) {
                CustomTempoSlideWindow.show(
                    context, tempoConfig, oldTempoConfig,
                    mSelectCardPointType, this@CardPointFunLayout
                )
            } else if (isCustomAllImage) {
                CustomTempoSlideWindow.show(
                    context, tempoConfig, oldTempoConfig,
                    CardPointType.IMAGES, this@CardPointFunLayout
                )
            } else {
                handleVideo(this, true)
            }
        }


    }

    /**
     * In TEMPO mode the duration is computed by CardPointFunManager from the stored TempoConfig.
     * Every other mode sums the raw video durations; for example, clips of 3000 and 4500 give
     * 7500. With no material, or no TEMPO cache entry, it returns SpeedData(0).
     */
    val totalTempoData: CardPointFunManager.SpeedData get() {
        mMaterial?.apply {
            when(mSelectCardPointType) {
                CardPointType.TEMPO -> {
                    mCardPointModelCache[curTab]?.let {
                        return CardPointFunManager.getTotalTempoDuration(curTab, this,
                            it.model?.customTempoModel?.selectKeyTempo)
                    }
                }
                else -> {
                    var originTotalTime = 0L
                    videoMaterial?.forEach {
                        originTotalTime += it.duration
                    }
                    return CardPointFunManager.SpeedData(originTotalTime, null,
                        this)
                }
            }
        }
        return CardPointFunManager.SpeedData(0)
    }

    /**
     * Central processing call: passes the current mode, material, isSelectTempo and tempoConfig to
     * CardPointFunManager.handleCardPointVideo. It does nothing without material or for any mode
     * outside the three types.
     */
    internal fun handleVideo(tempoConfig: TempoConfig?, isSelectTempo: Boolean? = false,
                            isNotifyScrollLine: Boolean = true, func: (() -> Unit)? = null) {
        mMaterial?.apply {
            when (mSelectCardPointType) {
                CardPointType.MUSIC,
                CardPointType.TEMPO,
                CardPointType.SKIP -> {
                    CardPointFunManager.handleCardPointVideo(
                        mSelectCardPointType, this,
                        isSelectTempo, tempoConfig, {
                            // The completion callback runs in this order: audio line update
                            // (skipped when isNotifyScrollLine is false), then func, then
                            // mHandleListener.complete.
                            if (isNotifyScrollLine) {
                                notifyMusicViewUpdate(it) //通知音乐更新
                            }
                            func?.invoke()
                            mHandleListener?.complete(it)
                        }, {
                            mHandleListener?.start()
                        }
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * 通知音乐view更新
     */
    private fun notifyMusicViewUpdate(it: HandleVideoResult) {
        music_handle_view?.updateAudioLine(it)
    }

    /**
     * Stores a TempoConfig handed back to this listener. A custom all-image item is written into
     * every tab and reprocessed with isSelectTempo true; any other item goes only to the current
     * tab and is reprocessed with the defaults. Adapter selection flags are not changed here.
     */
    override fun onItemSelected(item: IBaseModelEntity) {
        if (item !is TempoConfig) {
            return
        }

        if ((item).isCustomAllImage) {
            mCardPointModelCache.forEach { (_, u) ->
                u?.apply {
                    model?.customTempoModel?.selectKeyTempo = item
                }
            }
        }

        mCardPointModelCache[mSelectCardPointType]?.apply {
            model?.customTempoModel?.selectKeyTempo = item
            val isReHandleAudio = (item.isCustomAllImage)
            if (isReHandleAudio) {
                handleVideo(item, true)
            }
            else {
                handleVideo(item)
            }
        }
    }

    override fun onDismiss() {
        CustomTempoSlideWindow.dis()
    }

    /**
     * Restores the adapter selection to the entry that equals item and stores that entry as the
     * current tab's TempoConfig, without reprocessing. A null item leaves the flags untouched.
     */
    override fun onWindowsHandleCancel(item: IBaseModelEntity?) {
        super.onWindowsHandleCancel(item)
        if (item == null) {
            return
        }
        mTempoAdapter?.data?.filter {
            it.itemStatus.select
        }?.forEach {
            (it).itemStatus.select = false
        }

        // If no entry equals item, every flag stays cleared and the cache keeps its previous
        // TempoConfig.
        mTempoAdapter?.data?.find {
            if (it is TempoConfig && it.equals(item)) {
                return@find true
            }
            return@find false
        }?.apply {
            this.itemStatus.select = true
            mCardPointModelCache[mSelectCardPointType]?.model?.customTempoModel?.selectKeyTempo =
                this@apply as TempoConfig
            mTempoAdapter?.notifyDataSetChanged()
        }
    }

    val curTab: CardPointType get() {
        return mSelectCardPointType
    }

    /**
     * Formats the current selection as [customFast,customSlow], printing 0 when customSlow equals
     * Double.MIN_VALUE. For example, fast 2.0 and slow 0.5 give [2.0,0.5]. A missing cache entry
     * gives [1,1], and a missing TempoConfig gives [null,null].
     */
    val curTempo: String get() {
        return mCardPointModelCache[mSelectCardPointType]?.run {
            val selectKeyTempo = model?.customTempoModel?.selectKeyTempo
            "[${selectKeyTempo?.customFast},${if (selectKeyTempo?.customSlow == Double.MIN_VALUE) 0 else selectKeyTempo?.customSlow}]"
        } ?: "[1,1]"
    }

    fun getCurTempoConfig(): TempoConfig? {
        return mCardPointModelCache[mSelectCardPointType]?.model?.customTempoModel?.selectKeyTempo
    }

    val curRhy: String? get() {
        return mCardPointModelCache[mSelectCardPointType]?.rhythmChange?.selectRhy
    }

    fun setCardPointHandleListener(function: OnCardPointHandleListener) {
        this.mHandleListener = function
    }

    /**
     * Host callbacks. start and complete are forwarded from each processing run; pause, resume and
     * release come from music preview and audio-line touches; prepare comes before processing with
     * a newly picked song; onSelectTab receives tab clicks that are not handled locally.
     * downLoadMusic and prepare have default bodies.
     */
    interface OnCardPointHandleListener {
        /**
         * The default returns null, which SelectMusicLetLambda treats the same as false.
         */
        fun downLoadMusic() : Boolean? = null
        fun complete(ret: HandleVideoResult?)
        fun start()
        fun pause()
        fun resume()
        fun release()
        fun prepare() {

        }
        fun onSelectTab(music: CardPointType)
    }

    /**
     * Touching the audio line calls release on the listener and resets the suggested rhythm start
     * to 0 until onAudioLineUp stores the new position.
     */
    override fun onAudioLineDown() {
        mHandleListener?.release()
        changeNewTjPointTime(0)
    }

    /**
     * The time is stored only when the audio is RtythmMusicData with non-null rhythmMusicData; in
     * every other case nothing is stored.
     */
    private fun changeNewTjPointTime(time: Long) {
        if (mMaterial?.audioMaterial is RtythmMusicData) {
            val tjAudio = mMaterial?.audioMaterial as RtythmMusicData
            tjAudio.rhythmMusicData?.apply {
                this.newSuggestRhythmStart = time
            }

            LogUtils.d(TAG, "newSuggestRhythmStart=${tjAudio.rhythmMusicData?.newSuggestRhythmStart}")
        }
    }

    /**
     * When the drag ends, the new start is stored before reprocessing with the current tab's
     * TempoConfig. isNotifyScrollLine is false, so the line the user just dragged is not redrawn.
     */
    override fun onAudioLineUp(curTjStartPointTime: Long) {
        changeNewTjPointTime(curTjStartPointTime)
        mCardPointModelCache[curTab]?.apply {
            val customTempoModel = model?.customTempoModel?.selectKeyTempo
            LogUtils.d(TAG, "onAudioLineUp selectKeyTempo=${customTempoModel}")
            Log.d(TAG, "背景音乐更新：curTjStartPointTime=${curTjStartPointTime}")
            handleVideo(customTempoModel, isNotifyScrollLine = false)
        }
    }

    /**
     * Picking a song in the list resets the start point in the same way a touch on the audio line
     * does.
     */
    override fun onClickMusic(music: IBaseModelEntity) {
        onAudioLineDown()
    }

    override fun onSelectMusicPause() {
        super.onSelectMusicPause()
        mHandleListener?.pause()
    }

    override fun onSelectMusicResume() {
        super.onSelectMusicResume()
        mHandleListener?.resume()
    }

    override fun onSelectMusicRelease() {
        super.onSelectMusicRelease()
        mHandleListener?.release()
    }

    /**
     * While search is open, the button row is hidden only on devices without a navigation bar;
     * closeSerachWindow restores it under the same condition.
     */
    override fun openSerachWindow() {
        super.openSerachWindow()
        if (!NavigationBarUtils.hasNavigationBar(App.get().currentActivity)) {
            ll_btn.visibility = View.INVISIBLE
        }
    }

    override fun closeSerachWindow() {
        super.closeSerachWindow()
        if (!NavigationBarUtils.hasNavigationBar(App.get().currentActivity)) {
            ll_btn.visibility = View.VISIBLE
        }
    }

    /**
     * A picked song is applied only when the current tab has a cache entry, the audio is
     * RtythmMusicData and the pick is a Music. The TempoConfig is read before the child thread
     * starts.
     */
    override fun onSelectMusic(music: IBaseModelEntity) {
        mCardPointModelCache[curTab]?.apply {
            val customTempoModel = model?.customTempoModel?.selectKeyTempo
            LogUtils.d(TAG, "onAudioLineUp selectKeyTempo=${customTempoModel}")
            mMaterial?.audioMaterial.apply {
                if (this is RtythmMusicData && music is Music) {
                    // The new song replaces the rhythmMusicData object itself, so the speed and
                    // suggested start set on the old object are not carried over.
                    this.rhythmMusicData = music
                    mHandleListener?.prepare()
                    //在子线程中用新的配乐重新处理视频
                    ThreadUtils.runChildThread {
                        handleVideo(customTempoModel)
                    }
                }
            }
        }
    }

    /**
     * Player events are forwarded to music_handle_view: progress and completion pass straight
     * through, while start, parepre and release all only reset its stop status.
     */
    fun onProgress(pro: Long, total: Long) {
        music_handle_view.onProgress(pro, total)
    }

    fun onPlayerCompleted() {
        music_handle_view.onPlayerCompleted()
    }

    fun onPlayerStart() {
        music_handle_view.setStopStatus()
    }

    fun parepre() {
        music_handle_view.setStopStatus()
    }

    fun release() {
        music_handle_view.setStopStatus()
    }
}
