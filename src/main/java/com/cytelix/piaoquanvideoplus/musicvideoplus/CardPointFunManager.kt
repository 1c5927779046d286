/*
 * Turns a rhythm track's beat times and the chosen clips into beat-synced timing: per-beat
 * durations, cumulative beat ranges, per-clip draw segments and estimated output lengths for the
 * TEMPO, SKIP and MUSIC modes. Beat times come from the first RhythmSdata entry in the audio's
 * JSON and pass through getCurMaterialTempoJson, thinned first by dropPoint in some cases. When
 * the clips outlast the music, the beats are looped, and calculateTempoPts2 finally turns them
 * into cumulative ranges. The object holds one shared material model and two listeners, and
 * dropPoint, getCurMaterialTempoJson and calculateTempoPts2 read that shared model instead of
 * their arguments, so handleCardPointImage, handleCardPointVideo or initMaterial must set it
 * first. Several duration helpers write new durations back into the chosen items, so the order of
 * calls changes later totals.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import android.util.Log
import com.cytelix.core.entity.TempoJsonConfig
import com.cytelix.core.player.MediaType
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.bean.RhythmSdata
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType.*
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.TempoConfig
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.media.CardPointPreviewPlayer.DrawerData
import kotlin.math.ceil
import kotlin.math.max
import java.lang.Math.rint
import kotlin.jvm.internal.Ref

/**
 * description ：卡点处理工具类
 */
object CardPointFunManager {

    /**
     * 素材最大处理时间
     */
    private const val MATERIA_MAX_DUR_LIMINT: Int = 145


    /**
     * Start callback stored by handleCardPointImage and handleCardPointVideo; release and
     * initMaterial reset it to null.
     */
    internal var mStartListener: (() -> Unit)? = null
    /**
     * Completion callback stored alongside mStartListener; every handle call replaces it,
     * including the internal handleCardPointImage runs made by getConfig and
     * getAllImageRepeatCount.
     */
    internal var mCompleteListener: ((HandleVideoResult) -> Unit)? = null
    /**
     * Shared material read by dropPoint, getCurMaterialTempoJson, calculateTempoPts2 and
     * handleCardPointImage. Each handle call overwrites it, so whichever call ran last decides
     * what those helpers see.
     */
    internal var mMaterialModel: ChooseMaterialModel? = null
    internal var TAG = javaClass.simpleName

    /**
     * 获取DW倍速
     */
    fun getDWSpeed(): Int {
        // 默认1
        var dw = 1
        // Only rhythm audio is inspected; any other audio, or none, keeps the default of 1.
        val entity = mMaterialModel?.audioMaterial
        if (entity is RtythmMusicData) {
            val music = entity.rhythmMusicData
            dw = when (music?.speed) {
                1 -> {
                    1
                }
                2 -> {
                    1
                }
                3 -> {
                    1
                }
                else -> {
                    1
                }
            }
        }
        // The result is the default dw for getCurMaterialTempoJson, where it multiplies TEMPO beat
        // lengths, and for getCurVideoTempoDur, where it divides them.
        return dw
    }

    /**
     * 卡点处理
     */
    fun getCardPointType(mater: ChooseMaterialModel): CardPointType {
        val copyMaterial = mater
        var type = CardPointType.TEMPO
        // clen[1] is the average beat length from calculateCardPointAverage and is the value
        // handed to getAllMateriaDuration for the estimate.
        val clen = calculateCardPointAverage(copyMaterial, null)
        // Branches are tried in order: all-picture material is SKIP before any duration check.
        // Otherwise an estimate of 150000 gives 150 seconds and SKIP, 90000 gives 90 and TEMPO,
        // and anything under 1000 gives 0, which matches no branch and keeps the TEMPO default.
        when {
            copyMaterial.isAllArePictures() -> {
                // 视频只有纯图片 随机跳点
                type = CardPointType.SKIP
            }
            // 混合图片以及视频时用 跳过实现 最大长度145秒
            copyMaterial.getAllMateriaDuration(clen[1]) / 1000 > MATERIA_MAX_DUR_LIMINT -> {
                type = CardPointType.SKIP
            }
            // 时间小于145秒 使用按照每首歌的节奏卡点
            copyMaterial.getAllMateriaDuration(clen[1]) / 1000 in 1..MATERIA_MAX_DUR_LIMINT -> {
                type = CardPointType.TEMPO
            }
        }
        return type
    }

    /**
     * 获取全部图片素材的循环次数
     */
    fun getAllImageRepeatCount(): Int {
        // Runs the image pipeline in SKIP mode on the shared model and divides the produced clip
        // count by the container count; repeatCount is only set if the listener has run before
        // handleCardPointImage returns, otherwise 0 is returned. This call also replaces the
        // stored listeners.
        return mMaterialModel?.let {
            var repeatCount = 0
            handleCardPointImage(CardPointType.SKIP, 1, it, false, TempoConfig(1.0, null, 78643.0), { handleVideoResult ->
                repeatCount = (handleVideoResult.muxterInfo?.allImageModelData?.size ?: 0) / (it.videoMaterial?.size?.takeIf { it > 0 } ?: 1)
            })
            repeatCount
        } ?: 0
    }

    /**
     * 计算输入总时长 单位秒
     * @param mater
     * @return Pair(cardPointAverage, estimateTotalDuration)
     */
    fun getInputDuration(
            mater: ChooseMaterialModel
    ): Pair<LongArray, Long> {
        // Returns [beat count, average beat length] for the material's rhythm audio, or [0, 0] for
        // other audio.
        val cardPointAverage = calculateCardPointAverage(mater, null)
        // The material estimate is divided by 1000 here, so the second value is in seconds when
        // the estimate is in milliseconds, matching the 145 limit.
        val estimateTotalDuration = mater.getAllMateriaDuration(cardPointAverage[1]) / 1000
        return Pair(cardPointAverage, estimateTotalDuration)
    }

    /**
     * 获取当前Tempo配置，方便快速查找
     * @param cardPointType
     * @param mater 素材
     * @return TempoConfig tempo配置
     */
    fun getConfig(
            cardPointType: CardPointType? = null,
            mater: ChooseMaterialModel,
            isSelectTjMode: Boolean = false
    ): TempoConfig? {
        val st = System.currentTimeMillis()
        var cpType = cardPointType
        // A null type is resolved with the same rules getCardPointType uses, so callers may omit
        // it.
        if (cardPointType == null) {
            cpType = getCardPointType(mater)
        }
        var t = cpType
        // The estimate in seconds drives the bucket chosen below; for example 60 falls in 56..69.
        val inputDuration = getInputDuration(mater)
        val iDur = inputDuration.first
        val estimateTotalDuration = inputDuration.second


        var config: TempoConfig? = null
        // 获取所有视频中每个音频素材标记的节拍间时长总和
        var audioTotalLen: Long = 0
        // All-picture material ignores the estimate and takes its repeat factor from a trial run
        // of the image pipeline.
        if (mater.isAllArePictures()) {
            when (t) {
                TEMPO, SKIP, MUSIC -> {
                    var repeatCounts = 0
                    var isComplete = false
                    // This trial run stores mater and its own listener into the shared fields,
                    // replacing any listeners set earlier.
                    handleCardPointImage(CardPointType.SKIP, 1, mater, false, TempoConfig(1.0, null, 78643.0), { handleVideoResult ->
                        // 获取所有图片容器总占用时间
                        handleVideoResult.muxterInfo?.allImageModelData?.forEach {
                            audioTotalLen += it.duration
                        }
                        // 获取图片素材循环次数
                        repeatCounts = (handleVideoResult.muxterInfo?.allImageModelData?.size ?: 0) / (mater.videoMaterial?.size?.takeIf { it > 0 } ?: 1)

                        // 表示已经执行了回调方法
                        isComplete = true
                    })
                    // isComplete stays false when the listener has not run by the time
                    // handleCardPointImage returns, in which case a repeat factor of 1.0 is used.
                    if (!isComplete) {
                        config = TempoConfig(1.0, 78643.0, 78643.0)
                    } else {
                        LogUtils.d(TAG, "图片循环次数=${repeatCounts}")
                        // The repeat factor is clip count divided by container count; for example
                        // 12 clips over 4 images gives 3.0.
                        config = TempoConfig(repeatCounts * 1.0, 78643.0, 78643.0)
                    }
                }
                IMAGES -> {
                    config = TempoConfig(1.0, 78643.0, 78643.0)
                }
                else -> {}
            }
        } else {
            when (t) {
                TEMPO -> {
                    // The first matching range wins, so 145 lands in the first branch and 120..144
                    // in the second; both yield the same config. Zero, negatives and values above
                    // Int.MAX_VALUE reach the else branch and get a slow value of 1.0.
                    when (estimateTotalDuration) {
                        in MATERIA_MAX_DUR_LIMINT..Int.MAX_VALUE -> {
                            config = TempoConfig(6.0, 1.2, 69905.0)
                        }
                        in 120..MATERIA_MAX_DUR_LIMINT -> {
                            config = TempoConfig(6.0, 1.2, 69905.0)
                        }
                        in 70..119 -> {
                            config = TempoConfig(5.0, 1.0, 69905.0)
                        }
                        in 56..69 -> {
                            config = TempoConfig(3.0, 0.5, 69905.0)
                        }
                        in 18..55 -> {
                            config = TempoConfig(2.4, 0.4, 69905.0)
                        }
                        in 11..17 -> {
                            config = TempoConfig(1.8, 0.3, 69905.0)
                        }
                        in 1..10 -> {
                            config = TempoConfig(1.0, 0.2, 69905.0)
                        }
                        else -> {
                            config = TempoConfig(1.0, 1.0, 69905.0)
                        }
                    }
                }
                SKIP -> {
                    // 根据预估总时长得到跳点频率
                    config = when (estimateTotalDuration) {
                        in 200..Int.MAX_VALUE -> {
                            TempoConfig(5.0, 83012.0, 83012.0)
                        }
                        in 160..199 -> {
                            TempoConfig(4.0, 83012.0, 83012.0)
                        }
                        in 120..159 -> {
                            TempoConfig(3.0, 83012.0, 83012.0)
                        }
                        in 80..119 -> {
                            TempoConfig(2.0, 83012.0, 83012.0)
                        }
                        in 6..79 -> {
                            TempoConfig(1.0, 83012.0, 83012.0)
                        }
                        in 0..5 -> {
                            TempoConfig(1.0, 83012.0, 83012.0)
                        }
                        else -> {
                            TempoConfig(1.0, 1.0, 83012.0)
                        }
                    }
                }
                else -> {
                }
            }
        }
        Log.e(TAG, "getConfig cost time=${System.currentTimeMillis() - st}")
        return config
    }

    /**
     * 将音乐节拍点转换成节拍配置列表
     * @return 节拍配置列表
     */
    private fun tempoArraysConvertJson4(
            cardPointType: CardPointType,
            material: ChooseMaterialModel,
            tempoConfig: TempoConfig?,
            dw: Int? = getDWSpeed(),
            clipStartTime: Long? = null
    ): ArrayList<TempoJsonConfig> {
        // Stays null unless clipStartTime or the music's suggested start supplies a value.
        var clipStart: Long? = null
        val entity = material.audioMaterial
        // Without rhythm audio there are no beat points, so an empty list is returned and callers
        // see no beats.
        if (entity !is RtythmMusicData) {
            return ArrayList()
        } else {
            var markTag: Array<String>? = null
            // The mark pattern feeds two places: half its length is the thinning step in
            // dropPoint, and in TEMPO mode each beat's letter chooses the fast or slow speed.
            // Higher music speed values give longer patterns.
            when (cardPointType) {
                TEMPO, MUSIC -> {
                    markTag = when (entity.rhythmMusicData?.speed) {
                        1 -> {
                            arrayOf("A", "A", "B", "B")
                        }
                        2 -> {
                            arrayOf("A", "A", "A", "B", "B", "B")
                        }
                        3 -> {
                            arrayOf("A", "A", "A", "A", "B", "B", "B", "B")
                        }
                        else -> {
                            arrayOf("A", "A", "B", "B")
                        }
                    }
                }
                SKIP -> {
                    markTag = when (entity.rhythmMusicData?.speed) {
                        1 -> {
                            arrayOf("A", "B")
                        }
                        2 -> {
                            arrayOf("A", "A", "B", "B")
                        }
                        3 -> {
                            arrayOf("A", "A", "A", "B", "B", "B")
                        }
                        else -> {
                            arrayOf("A", "B")
                        }
                    }
                }
                else -> {

                }
            }
            // Only the first RhythmSdata entry's pointTimes are used; an empty or missing list
            // yields an empty array.
            val pointTimes = JsonUtil.getListFromJson(entity.rhythmMusicData?.rhythmSdata, Array<RhythmSdata>::class.java).orEmpty().let {
                if (it.isNotEmpty()) {
                    it[0].pointTimes
                } else {
                    longArrayOf()
                }
            }
            var handlerPointTimes = pointTimes
            // 全部为图片时抽稀节拍点
            if (material.isAllArePictures()) {
                handlerPointTimes = dropPoint(pointTimes, markTag)
            } else {
                when (cardPointType) {
                    SKIP -> {
                        // 跳点模式抽稀节拍点
                        handlerPointTimes = dropPoint(pointTimes, markTag)
                    }
                    else -> {
                    }
                }
            }

            // Start precedence: newSuggestRhythmStart when positive, then a non-null clipStartTime
            // (even 0), then suggestRhythmStart.
            clipStart = entity.rhythmMusicData?.suggestRhythmStart
            if (clipStartTime != null) {
                clipStart = clipStartTime
            }
            // 优先使用新的建议起始点
            if ((entity.rhythmMusicData?.newSuggestRhythmStart ?: 0) > 0) {
                clipStart = entity.rhythmMusicData?.newSuggestRhythmStart
            }
            // The second-to-last point is the clip end, so getCurMaterialTempoJson leaves out the
            // interval from that point to the last one.
            val clipEnd = handlerPointTimes[handlerPointTimes.size - 2]

            // The original suggestRhythmStart, not the chosen clipStart, is passed as the
            // threshold for each beat's pointTag.
            return getCurMaterialTempoJson(cardPointType, handlerPointTimes, markTag!!, tempoConfig, clipStart, clipEnd, dw, entity.rhythmMusicData?.suggestRhythmStart
                    ?: 0)
        }
    }

    /**
     * 移除多余点使得对应每个素材一个节拍
     */
    private fun dropPoint(arrays: LongArray, tempoMark: Array<String>?): LongArray {
        // 按标记长度的一半间隔抽取节拍点，全图片时按音乐速度间隔抽取
        val five = arrayListOf<Long>()
        // The step is half the mark pattern length, e.g. 4 marks give 2; for all-picture material
        // it is replaced by the shared model's music speed, so this depends on mMaterialModel
        // being set.
        var tempCounts = (tempoMark?.size ?: 0) / 2
        mMaterialModel?.let {
            if (it.isAllArePictures()) {
                (it.audioMaterial as? RtythmMusicData)?.let { d ->
                    tempCounts = d.rhythmMusicData?.speed ?: 1
                }
            }
        }
        // Keeps indices divisible by the step, starting with index 0; with step 2, points [0, 500,
        // 1000, 1500, 2000] become [0, 1000, 2000].
        for ((count, point) in arrays.withIndex()) {
            if (count % tempCounts == 0) {
                five.add(point)
            }
        }
        return five.toLongArray()
    }

    /**
     * 移除多余点使得对应每个素材一个节拍
     */
    private fun dropPoint(arrays: ArrayList<TempoJsonConfig>, tempoMark: Array<String>?): ArrayList<TempoJsonConfig> {
        // 按标记长度的一半间隔抽取节拍点，全图片时按音乐速度间隔抽取
        val five = arrayListOf<TempoJsonConfig>()
        // Same step rule as the LongArray overload, applied to TempoJsonConfig entries; the kept
        // entries are copied into a fresh list.
        var tempCounts = (tempoMark?.size ?: 0) / 2
        mMaterialModel?.let {
            if (it.isAllArePictures()) {
                (it.audioMaterial as? RtythmMusicData)?.let { d ->
                    tempCounts = d.rhythmMusicData?.speed ?: 1
                }
            }
        }
        for ((count, point) in arrays.withIndex()) {
            if (count % tempCounts == 0) {
                five.add(point)
            }
        }
        val tempoConfigs = ArrayList<TempoJsonConfig>()
        for (med in five) {
            tempoConfigs.add(med)
        }
        return tempoConfigs
    }

    /**
     * 获取给定范围内的卡点点集
     */
    private fun subTempoJson(start: Long, end: Long, allVideoTempoConfig: MutableList<TempoJsonConfig>): String? {
        val ret = ArrayList<TempoJsonConfig>()
        allVideoTempoConfig.forEach {
            // The range excludes start and includes end, so with start 1000 and end 2000 a pts of
            // 1000 is dropped and 2000 is kept.
            if (it.pts in (start + 1)..end) {
                ret.add(it)
            }
        }
        // The filtered entries become cumulative ranges serialized as JSON; an empty selection
        // gives null.
        return calculateTempoPts(ret)
    }

    /**
     * 计算卡点音乐部分的时长以及每个节拍的平均时长
     * @return long [每个音乐素材节拍点个数, 每个节拍时间间隔]
     */
    private fun calculateCardPointAverage(material: ChooseMaterialModel, arrays: MutableList<TempoJsonConfig>?): LongArray {
        val entity = material.audioMaterial
        // Only rhythm audio has beat data; its point list comes from the first RhythmSdata entry,
        // like in tempoArraysConvertJson4.
        if (entity != null && entity is RtythmMusicData) {
            // 获取节奏总数
            val data = entity.rhythmMusicData?.rhythmSdata.let {
                JsonUtil.getListFromJson(it, Array<RhythmSdata>::class.java).orEmpty().let { pu ->
                    if (pu.isNotEmpty()) {
                        pu[0].pointTimes
                    } else {
                        longArrayOf()
                    }
                }
            }
            // 音频时长
            val audioDuration = entity.rhythmMusicData?.duration ?: 0
            // Returns [point count, duration / count / 1000]. For example, 180000 over 90 points
            // gives 2. An empty point list gives 0.
            return longArrayOf(data.size.toLong(), if (data.isEmpty()) 0 else audioDuration / data.size / 1000)
        }
        // Other audio gives zero beats and a zero average, so images later add nothing to
        // estimated totals.
        return longArrayOf(0, 0)
    }

    /**
     * 计算总时长
     */
    private fun getAllMaterialTotalEstimateDur(material: ChooseMaterialModel, averageLen: Long): Long {
        // Videos contribute their own duration and every GIF or image contributes one average
        // beat. Two videos of 5000 and 7000 plus three images at an average of 2 give 12006.
        val videos = material.videoMaterial
        var total: Long = 0
        videos?.forEach {
            // The two checks are independent, so an item that is both a video and a GIF adds its
            // duration and the average.
            if (it.isVideo()) {
                total += it.duration
            }
            if (it.isGif() || it.isImage() || it.isShortestGif) {
                total += averageLen
            }
        }
        return total
    }

    /**
     * 获取各个视频素材比例
     */
    private fun getThePercentageOfEachVideo(
            videoMaterial: ArrayList<AlbumMediaItem>?,
            pointSize: Long,
            allVideoDuration: Long
    ): ArrayList<DrawerData> {
        // Shares pointSize among every item in videoMaterial by duration, images included. With
        // pointSize 10 and durations 3000 and 7000 out of 10000, the shares are 3 and 7.
        val ret = arrayListOf<DrawerData>()
        videoMaterial?.forEach {
            // rint rounds halves to the even neighbour, so a share of 2.5 becomes 2, and the
            // shares may not add up to pointSize.
            val curVideoPointDuration = rint(pointSize * (it.duration.toDouble() / allVideoDuration.toDouble())).toLong()
            LogUtils.d(TAG, "getThePercentageOfEachVideo curVideoPointDuration=$curVideoPointDuration")
            // The same share is passed in two positions; getVideoAndImageDrawData later reads
            // endTimeOfAll of this entry as the most beats the video may take.
            val drawerData = DrawerData(it, 0, curVideoPointDuration, 0, curVideoPointDuration)
            ret.add(drawerData)
        }
        return ret
    }

    /**
     * 获取新的音视频片段
     * @param inMaterial 原始素材
     * @param outMaterial 某些视频需要复制
     */
    private fun getVideoAndImageDrawData(
            material: ChooseMaterialModel,
            inMaterial: MutableList<DrawerData>?,
            tempo: ArrayList<TempoJsonConfig>,
            index: Int,
            total: Long,
            outMaterial: MutableList<DrawerData>?
    ) {
        // Recurses once per item, carrying the running total; it stops when index passes the last
        // item. inMaterial must be indexed like videoMaterial, as getThePercentageOfEachVideo
        // builds it.
        var index1 = index
        if (index > (material.videoMaterial?.size ?: 0) - 1) {
            return
        }
        val entity = material.videoMaterial?.get(index1)
        val inEntity = inMaterial?.get(index1)
        var videoTotal = total
        for (config in tempo) {
            // A total of 0 means this is the first item, so the first config matches; after that
            // the first beat ending past the running total is used.
            if (config.end > total || total == 0L) {
                // 视频类型
                if (entity != null && entity.isVideo()) {
                    // 计算当前视频有效点个数  "视频需要多少个闯入点"
                    val curVideoSkips = getCurVideoSkipPointDuration(tempo, inEntity?.endTimeOfAll
                            ?: 0, videoTotal)
                    // Each video gets one segment per assigned beat; a 9000 video with 3 beats
                    // gets gapTime 3000, so its segments start at 0, 3000 and 6000, each as long
                    // as its beat.
                    val curVideotDur = inEntity?.albumMediaItem?.duration ?: 0L
                    // max with 1 avoids dividing by zero when no beat is left for this video; the
                    // forEach then emits nothing.
                    val curVideotDurMax = max(curVideoSkips.size, 1)
                    // 每个跳点在视频内的间隔
                    val gapTime = curVideotDur / curVideotDurMax
                    var start: Long = 0
                    curVideoSkips.forEach { curVideoOnly ->
                        videoTotal += curVideoOnly
                        val end: Long = start + curVideoOnly
                        LogUtils.d(TAG, "url:${entity.path} startPointTime=$start end=$end")
                        // 构建
                        outMaterial?.add(
                                DrawerData(
                                        entity,
                                        start,
                                        end,
                                        0
                                )
                        )
                        start += gapTime
                    }
                    // Only the first matching beat is used for each item; the break moves on to
                    // the next item through the recursive call.
                    break
                }
                // 图片类型
                if (entity != null && !entity.isVideo()) {
                    // An image takes the length of one beat, each end divided by rhythm_speed
                    // before subtracting.
                    val curVideoOnly = (config.end / config.rhythm_speed) - (config.start / config.rhythm_speed)
                    videoTotal += curVideoOnly
                    val end: Long = curVideoOnly
                    // This writes the new length into the chosen item itself, so later duration
                    // sums over videoMaterial see it.
                    entity.duration = end
                    outMaterial?.add(
                            DrawerData(
                                    entity,
                                    0,
                                    end,
                                    0
                            )
                    )
                    break
                }
            }
        }
        // The accumulated videoTotal, not the original total, is passed on, so the next item
        // matches beats after this one.
        index1++
        getVideoAndImageDrawData(material, inMaterial, tempo, index1, videoTotal, outMaterial)
    }

    /**
     * Walks items recursively and returns the output length: a video adds the beats that fall
     * inside its span, an image adds one beat. The beat is chosen by start, and each image's
     * computed length is written back into the item.
     */
    private fun getAllMaterialTotalDur(
            material: ChooseMaterialModel,
            tempo: ArrayList<TempoJsonConfig>,
            index: Int,
            total: Long,
            // true 为 vTempo跟着节拍以及rhythm_speed一起计算
            // false 为 vTempo单纯值用来变速，不参与节拍以及rhythm_speed计算
            caTotalDur: Boolean? = false,
            dw: Int? = getDWSpeed()
    ): Long {
        var index1 = index
        if (index > (material.videoMaterial?.size ?: 0) - 1) {
            return total
        }
        var videoTotal = total
        val entity = material.videoMaterial?.get(index1)
        for (config in tempo) {
            // Chooses the first beat starting after the running total, or the first beat when the
            // total is 0.
            if (config.start > total || total == 0L) {
                // 视频类型
                if (entity != null && entity.isVideo()) {
                    // 计算当前视频视频时长
                    val duration = entity.duration
                    val startTime = videoTotal
                    // The video spans [videoTotal, videoTotal + duration) on the beat timeline,
                    // and the length of the beats inside it becomes its output length.
                    videoTotal += getCurVideoTempoDur(tempo, startTime, duration + startTime, caTotalDur, dw ?: 1)
                    break
                }
                // 图片类型
                if (entity != null && !entity.isVideo()) {
                    // 计算新的图片时长
                    val curVideoOnly = (config.end / config.vtempo / config.rhythm_speed).toLong() - (config.start / config.vtempo / config.rhythm_speed).toLong()
                    entity.duration = curVideoOnly
                    videoTotal += curVideoOnly
                    break
                }
            }
        }
        index1++
        return getAllMaterialTotalDur(material, tempo, index1, videoTotal, caTotalDur, dw ?: 1)
    }

    /**
     * 提取全部时间音乐时长
     */
    private fun getAllMaterialOnlyMuscTotalDur(
            material: ChooseMaterialModel,
            tempo: ArrayList<TempoJsonConfig>,
            index: Int,
            total: Long,
            // true 为 vTempo跟着节拍以及rhythm_speed一起计算
            // false 为 vTempo单纯值用来变速，不参与节拍以及rhythm_speed计算
            caTotalDur: Boolean? = false,
            dw: Int? = getDWSpeed()
    ): Long {
        // Like getAllMaterialTotalDur, but a video adds its raw duration with no beat or speed
        // scaling, and the beat is chosen by end instead of start. Images still get their beat
        // length written back.
        var index1 = index
        if (index > (material.videoMaterial?.size ?: 0) - 1) {
            return total
        }
        var videoTotal = total
        val entity = material.videoMaterial?.get(index1)
        for (config in tempo) {
            if (config.end > total || total == 0L) {
                // 视频类型
                if (entity != null && entity.isVideo()) {
                    // 计算当前视频视频时长
                    val duration = entity.duration
                    videoTotal += duration
                    break
                }
                // 图片类型
                if (entity != null && !entity.isVideo()) {
                    // 计算新的图片时长
                    val curVideoOnly = (config.end / config.vtempo / config.rhythm_speed).toLong() - (config.start / config.vtempo / config.rhythm_speed).toLong()
                    videoTotal += curVideoOnly
                    entity.duration = curVideoOnly
                    break
                }
            }
        }
        index1++
        return getAllMaterialOnlyMuscTotalDur(material, tempo, index1, videoTotal, caTotalDur, dw
                ?: 1)
    }

    /**
     * 计算区间内节拍片段的时长总和
     */
    private fun getCurVideoTempoDur(
            tempos: ArrayList<TempoJsonConfig>?,
            start: Long,
            end: Long,
            // true 为 vTempo跟着节拍以及rhythm_speed一起计算
            // false 为 vTempo单纯值用来变速，不参与节拍以及rhythm_speed计算
            caTotalDur: Boolean? = false,
            dw: Int = getDWSpeed()
    ): Long {
        // Sums beats whose end satisfies start <= end < the range end. With a range of 0 to 5000
        // and beats ending at 1000, 3000 and 5000, only the first two count.
        var count: Long = 0
        tempos?.forEach {
            if (start > it.end || end <= it.end) {
                return@forEach
            }
            var dur = (it.end - it.start).toFloat()
            if (caTotalDur == true) {
                // When caTotalDur is true, each beat is divided by its vtempo and by dw; a
                // 1000-long beat with vtempo 2.0 and dw 1 counts as 500.
                dur = (dur / it.vtempo / dw).toFloat()
            }
            // Each beat is rounded on its own with rint before adding, so rounding can pile up
            // over many beats.
            count += rint(dur.toDouble()).toFloat().toLong()
        }
        return count
    }

    /**
     * 获取视频在起始点之后需要的跳点时长
     */
    private fun getCurVideoSkipPointDuration(
            tempos: ArrayList<TempoJsonConfig>?,
            count: Long,
            start: Long
    ): ArrayList<Long> {
        // Takes up to count beats whose end is past start and returns their lengths. With count 2,
        // start 1500 and beats 0-1000, 1000-2000, 2000-3000, the result is [1000, 1000].
        val ret = arrayListOf<Long>()
        var leftCount = count
        tempos?.forEach {
            if (it.end > start && leftCount > 0) {
                leftCount -= 1
                ret.add(it.end - it.start)
            }
        }
        return ret
    }

    /**
     * 预估素材总时长超过音乐可用时长时循环拼接节拍点
     */
    private fun appendCardPointMusic(
            material: ChooseMaterialModel,
            arrays: ArrayList<TempoJsonConfig>,
            allMaterialTotalLen: Long,
            audioTotalLen: Long? = null
    ): ArrayList<TempoJsonConfig> {
        // A copy is returned, but the caller's list also loses its last element when looping
        // happens.
        val list = ArrayList<TempoJsonConfig>(arrays.size)
        list.addAll(arrays)
        val entity = material.audioMaterial
        if (entity is RtythmMusicData) {
            // The usable music length is the full duration after the suggested start, each divided
            // by 1000; an explicit positive audioTotalLen replaces it.
            val start = (entity.rhythmMusicData?.suggestRhythmStart ?: 0) / 1000
            // A missing duration gives a very large clip length, so without audioTotalLen no
            // looping happens.
            var clipDuration = (entity.rhythmMusicData?.duration ?: Long.MAX_VALUE) / 1000 - start
            if (audioTotalLen != null && audioTotalLen > 0) {
                clipDuration = audioTotalLen
            }
            if (arrays.isNotEmpty() && allMaterialTotalLen > clipDuration) {
                // count is the number of music lengths needed to cover the material, rounded up;
                // 250 over 100 gives 3.
                val count = ceil(allMaterialTotalLen.toDouble() / clipDuration).toLong()
                if (count > 0) {
                    // The last beat is dropped from both lists before repeating, so the joins
                    // between copies skip it.
                    arrays.removeAt(arrays.size - 1)
                    list.removeAt(list.size - 1)
                    // The inclusive range appends count + 1 copies after the trimmed original;
                    // with count 3 the result holds five copies of the trimmed beats.
                    for (c in 0..count) {
                        list.addAll(arrays)
                    }
                }
                LogUtils.d(TAG, "allMaterialTempoJson appendCardPointMusic=$clipDuration allMaterialTotalLen=$allMaterialTotalLen clipDuration=$clipDuration l=$count")
            }
        }
        return list
    }

    /**
     * 以节拍数据计算卡点对应点
     */
    private fun calculateTempoPts(config: ArrayList<TempoJsonConfig>): String? {
        // An empty input gives null, so callers treat null as no beats.
        if (config.size == 0) {
            return null
        }
        val ret = arrayListOf<TempoJsonConfig>()
        var p: Long = 0
        // Each input entry's end is read as a beat length, as getCurMaterialTempoJson writes it;
        // the output ranges are cumulative. Lengths 500, 700 and 600 become (0,500), (500,1200)
        // and (1200,1800).
        val head = TempoJsonConfig(p, config[0].end, config[0].vtempo)
        ret.add(head)
        for (i in 0..config.size - 2) {
            p += config[i].end
            val data = TempoJsonConfig(p, p + config[i + 1].end, config[i + 1].vtempo)
            ret.add(data)
        }
        // tempoList实体集合
        return JsonUtil.t2Json2(ret)
    }

    /**
     * Cumulative ranges like calculateTempoPts, kept as objects, with tJstartPointTime carried
     * over from each source entry after the first. Null means empty input or non-rhythm audio on
     * the shared model.
     */
    private fun calculateTempoPts2(config: ArrayList<TempoJsonConfig>): ArrayList<TempoJsonConfig>? {
        if (config.size == 0) {
            return null
        }
        val ret = arrayListOf<TempoJsonConfig>()
        var p: Long = 0
        val head = TempoJsonConfig(p, config[0].end, config[0].vtempo)
        ret.add(head)

        // This check reads the shared mMaterialModel, not the material being processed, so that
        // model must already be set to matching audio.
        if (mMaterialModel?.audioMaterial !is RtythmMusicData) {
            return null
        }
        for (i in 0..config.size - 2) {
            p += config[i].end
            val data = TempoJsonConfig(p, p + config[i + 1].end, config[i + 1].vtempo, tJstartPointTime = config[i + 1].tJstartPointTime)
            ret.add(data)
        }
        return ret
    }

    /**
     * Builds the same cumulative ranges as calculateTempoPts2 from the same input, and returns
     * null in the same two cases.
     */
    private fun calculateSkipPts2(config: ArrayList<TempoJsonConfig>): ArrayList<TempoJsonConfig>? {
        if (config.size == 0) {
            return null
        }
        val ret = arrayListOf<TempoJsonConfig>()
        var p: Long = 0
        val head = TempoJsonConfig(p, config[0].end, config[0].vtempo)
        ret.add(head)

        val entity = mMaterialModel?.audioMaterial
        if (entity !is RtythmMusicData) {
            return null
        }
        val dw = when (entity.rhythmMusicData?.speed) {
            2 -> {
                1
            }
            3 -> {
                1
            }
            else -> {
                1
            }
        }
        for (i in 0..config.size - 2) {
            p += config[i].end
            val data = TempoJsonConfig(p, p + config[i + 1].end, config[i + 1].vtempo, tJstartPointTime = config[i + 1].tJstartPointTime)
            ret.add(data)
        }
        return ret
    }

    /**
     * 跳点视频 跳过时间生成节拍配置
     * [ { "pts1": xx, "pts2": xx, "vTempo": 1.5 }, { "pts1": xx, "pts2": xx, "vTempo": 0.5 } ]
     */
    internal fun skipPointHandle(
            cardPointType: CardPointType,
            material: ChooseMaterialModel,
            tempoConfig: TempoConfig?
    ): SkipPointHandleRet? {

        val entity = material.audioMaterial
        // Non-rhythm audio gives null; callers such as getSkipCardPointTotalDuration then count a
        // total of 0.
        if (entity !is RtythmMusicData) return null
        var suggestRhythmStart = entity.rhythmMusicData?.suggestRhythmStart ?: 0
        // 优先使用新的建议起始点
        if ((entity.rhythmMusicData?.newSuggestRhythmStart ?: 0) > 0) {
            suggestRhythmStart = entity.rhythmMusicData?.newSuggestRhythmStart!!
        }
        // 音乐可用部分总时长
        val audioTotal = (entity.rhythmMusicData?.duration ?: 0) / 1000 - suggestRhythmStart / 1000
        // 转成实际节拍配置得到每个视频的节拍分割点
        var realPtsPionts = tempoArraysConvertJson4(cardPointType, material, null, clipStartTime = suggestRhythmStart)
        // 获取平均值节拍数组
        val cardPointAverage = calculateCardPointAverage(material, realPtsPionts)

        // 获取信息节奏个数
        val tempoLen = realPtsPionts.size
        // 获取每份平均节拍平均值
        val averageLen = cardPointAverage[1]
        // 获取视频个数
        val totalMateriaSize = material.getTotalMateriaSize(MediaType.VIDEO)
        // 获取图片个数
        val totalImageMateriaSize = material.getTotalMateriaSize(MediaType.IMAGE)
        // 获取所有选择视频总时长
        val allVideoDuration = material.getTotalMateriaDuration(MediaType.VIDEO)
        val skipSpeed: Double = tempoConfig?.customFast ?: 0.0
        LogUtils.d(TAG, "skipSpeed=" + skipSpeed.toString())
        // 预估总时长   计算公式  视频实际时长 / (跳点速度 + 1) + 平均节拍时长 * 图片张数
        val maxEstimateDur = ceil(allVideoDuration / (skipSpeed + 1)) + totalImageMateriaSize * averageLen
        // 预估总时长超过音乐可用时长 需要循环拼接节拍点
        if (maxEstimateDur > audioTotal) {
            // Looping here uses the music's own length as the limit, since no audioTotalLen is
            // passed.
            realPtsPionts = appendCardPointMusic(material, realPtsPionts, maxEstimateDur.toLong())
        }
        // 求出覆盖预估时长所需的点数
        var temp: Long = 0
        var pointTotalSize = tempoLen
        // Counts beats until their summed length first goes past the estimate. With beats of 1000
        // and an estimate of 2500, three beats are needed. If the sum never gets past the
        // estimate, every beat counts.
        realPtsPionts.forEachIndexed { index, it ->
            if (temp <= maxEstimateDur) {
                temp += it.end
                pointTotalSize = index + 1
            }
        }
        // Images take one beat each, so only the remaining beats are shared among the videos; this
        // can go below zero when images outnumber the beats.
        val videoNeedPointSize = pointTotalSize - totalImageMateriaSize
        LogUtils.d(TAG, "videoNeedPointSize=$videoNeedPointSize")
        LogUtils.d(TAG, "totalImageMateriaSize=$totalImageMateriaSize")
        val videoDrawData = getThePercentageOfEachVideo(material.videoMaterial, videoNeedPointSize.toLong(), allVideoDuration)
        val outData = arrayListOf<DrawerData>()
        // 更新
        val realTempoJsonData = calculateTempoPts2(realPtsPionts)
        // Draw data is built from the cumulative ranges, starting at item 0 with total 0; it also
        // writes new durations into the image items.
        getVideoAndImageDrawData(material, videoDrawData, realTempoJsonData!!, 0, 0, outData)
        return SkipPointHandleRet(realTempoJsonData, outData)
    }

    /**
     * 整体节拍配置
     * 得到每首歌转成的节拍点
     * [ { "pts1": xx, "pts2": xx, "vTempo": 1.5 }, { "pts1": xx, "pts2": xx, "vTempo": 0.5 } ]
     */
    internal fun allMaterialTempoJson(
            cardPointType: CardPointType,
            material: ChooseMaterialModel,
            tempoConfig: TempoConfig?,
            dw: Int? = getDWSpeed(),
            clipStartTime: Long? = null
    ): ArrayList<TempoJsonConfig>? {
        // Per-beat lengths with TEMPO speed ratios already applied, trimmed to the clip window.
        var tempos = tempoArraysConvertJson4(cardPointType, material, tempoConfig, dw, clipStartTime)
        LogUtils.d(TAG, "allMaterialTempoJson tempos=" + tempos.size.toString())

        // 同时获取的平均节拍间隔时长时间
        val cardPointAverage = calculateCardPointAverage(material, tempos)
        LogUtils.d(TAG, "allMaterialTempoJson calculateCardPointAverage=$cardPointAverage")
        // 获取总预估时长 分两部分 一是所有视频本身时长 二是图片个数 * 平均节拍时长
        val allMaterialTotalLen = getAllMaterialTotalEstimateDur(material, cardPointAverage[1])

        LogUtils.d(TAG, "allMaterialTempoJson allMaterialTotalLen---》$allMaterialTotalLen")

        // 再循环音乐到视频的长度
        // 获取选择的所有音乐总时长
        try {
            // reduce throws on an empty list; the catch below then returns null, which callers
            // read as no beats.
            val audioTotalLen = tempos.map { it.end }.reduce(Long::plus)
            LogUtils.d(TAG, "allMaterialTempoJson audioTotalLen---》$audioTotalLen")
            // 视频总时长大于音乐总时长 需要重新叠加点
            tempos = appendCardPointMusic(material, tempos, allMaterialTotalLen, audioTotalLen)
            LogUtils.d(TAG, "allMaterialTempoJson appendCardPointMusics size=${tempos.size}")
            // 更新
            return calculateTempoPts2(tempos)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 给每个视频片段设置节拍配置
     * @param tempoMark 标记点 A 使用快速 B 使用慢速
     */
    private fun getCurMaterialTempoJson(
            cardPointType: CardPointType,
            arrays: LongArray,
            tempoMark: Array<String>,
            tempoConfig: TempoConfig?,
            clipStart: Long?,
            clipEnd: Long?,
            dw: Int? = getDWSpeed(),
            suggestRhythmStart: Long = 0
    ): ArrayList<TempoJsonConfig> {
        // 每个位置对应 vTempo 和 cur
        val ret = arrayListOf<TempoJsonConfig>()
        // arrays holds absolute beat times; each emitted entry has start 0 and end set to the beat
        // length, and calculateTempoPts turns these into ranges.
        LogUtils.d(TAG, "getCurMaterialTempoJson tJstartPointTime=$suggestRhythmStart")
        // 相邻节拍点的时间差
        var cache: Long = 0
        // At least two points are needed to form one interval; otherwise the list is empty.
        if (arrays.size - 2 < 0) {
            return ret
        }
        for (i in 0..(arrays.size - 2)) {
            // 只处理裁剪区间内的点
            if (arrays[i] < (clipStart ?: 0) || arrays[i] >= (clipEnd ?: Long.MAX_VALUE)) {
                if (i == arrays.size - 2) {
                    // 如果是最后一个点
                    break;
                }
                continue
            }
            // 如果时间短 并且没有缓存时长 先缓存到下一个点
            var curDur = (arrays[i + 1] - arrays[i]) / 1000
            // A short gap with an empty cache is held back and added to the next interval. Gaps
            // 200 then 500 emit one entry of 700; gaps 200 then 250 emit 450. A short gap held at
            // the end of the loop is dropped.
            if (curDur < 300 && cache == 0.toLong()) {
                cache += curDur
            } else {
                curDur += cache
                // 真实节拍点
                var pointTag = arrays[i] >= suggestRhythmStart
                var speedRatio: Double = 1.0
                var rhythmTag: Long = 0
                // All-picture material keeps speed 1.0 and unscaled lengths in every mode; this
                // reads the shared model.
                if (mMaterialModel?.isAllArePictures() == true) {
                    speedRatio = 1.0
                    rhythmTag = (tempoMark.size / 2).toLong()
                } else {
                    when (cardPointType) {
                        TEMPO -> {
                            // 得到标记点对应节拍 %tempoMark.length防止溢出
                            val rand = tempoMark[i % tempoMark.size]
                            if (rand.toUpperCase() == "A") {
                                speedRatio = tempoConfig?.customFast ?: speedRatio
                            }
                            if (rand.toUpperCase() == "B") {
                                speedRatio = tempoConfig?.customSlow ?: speedRatio
                            }
                            // 乘以变速以及DW倍速
                            curDur = (curDur * speedRatio * (dw ?: getDWSpeed())).toLong()
                            rhythmTag = (tempoMark.size / 2).toLong()
                        }
                        MUSIC -> {
                            rhythmTag = (tempoMark.size / 2).toLong()
                        }
                        SKIP -> {
                            rhythmTag = (tempoMark.size / 2).toLong()
                        }
                        else -> {}
                    }
                }
                ret.add(TempoJsonConfig(0, curDur, speedRatio, 0, 0, rhythmTag, pointTag))
                // Clearing the cache after each emitted entry lets the next short gap be held back
                // again.
                cache = 0
            }
        }
        return ret
    }


    /**
     * 处理图片
     */
    internal fun handleCardPointImage(
            cardPointType: CardPointType,
            dwSpeed: Int = 1,
            material: ChooseMaterialModel,
            isSelectTempo: Boolean? = false,
            tempoConfig: TempoConfig?,
            completeListener: ((HandleVideoResult) -> Unit)? = null,
            startListener: (() -> Unit)? = null
    ) {
        LogUtils.d(TAG, "material=" + material)
        LogUtils.d(TAG, "tempoConfig=" + tempoConfig)
        // The shared fields are set before any work, since dropPoint, getCurMaterialTempoJson and
        // calculateTempoPts2 read mMaterialModel during this call.
        this.mMaterialModel = material
        this.mCompleteListener = completeListener
        this.mStartListener = startListener

        var allImageDur: Long = 0
        // 图片重复数据的截取时长 -1 表示不按时长截取
        var endClipTag: Long = 10000

        // 先执行配置规则
        val d = material.audioMaterial
        var dw = 1
        if (d is RtythmMusicData) {
            // The music speed is used as dw here, in place of the dwSpeed argument and getDWSpeed.
            dw = d.rhythmMusicData?.speed ?: 1
        }

        var tJstartPointTime: Long = 0
        var tJendPointTime: Long = 0
        // The start listener runs on the calling thread before any computation.
        startListener?.invoke()
        var tempos = tempoArraysConvertJson4(cardPointType, material, tempoConfig = tempoConfig, dw = dw)
        // 得到节拍平均时长
        val clen = calculateCardPointAverage(material, tempos)

        // One average beat per container gives a rough image total; above 10000, the duration
        // cutoff is turned off and getImageRepeatData makes a single round.
        material.videoMaterial?.forEach {
            allImageDur += clen[1]
        }

        if (allImageDur > 10000) {
            endClipTag = -1
        }
        LogUtils.d(TAG, "isSelectTempo=$isSelectTempo tempoConfig=" + tempoConfig?.customFast)
        var repeatCounts = 0
        // 如果传过来 true 代表启用了默认速度
        if (isSelectTempo == true) {
            // 缓存倍速 方便给出循环次数
            repeatCounts = if (tempoConfig != null && tempoConfig.customFast != null) tempoConfig.customFast!!.toInt() else 0
            val totalImageMateriaSize = material.getTotalMateriaSize(MediaType.IMAGE)
            val totalNeedLen = totalImageMateriaSize * repeatCounts
            // 节拍数不够时复制节拍数据
            if (tempos.size < totalNeedLen) {
                // The beat list is repeated repCout extra times; 10 beats for a need of 25 gives
                // repCout 2 and 30 beats in all.
                val repCout = totalNeedLen / tempos.size
                val repLists = ArrayList<TempoJsonConfig>()
                repLists.addAll(tempos)

                repeat(repCout) { repLists.addAll(tempos) }
                LogUtils.d(TAG, "手动选择循环次数 repeatCounts=$repeatCounts tempos.size=${tempos.size} repCount=$repCout repLists size=${repLists.size}")
                tempos.clear()
                tempos.addAll(repLists)
            }
            // 默认选择构建拼接
            endClipTag = -1
        }
        // 得到指定重复次数
        var imageRepeatData: ArrayList<AlbumMediaItem> = getImageRepeatData(material, tempos, endClipTag, repeatCounts)
        // 简单叠加预计时长
        allImageDur = 0
        // The total is recomputed from the actual clips, each holding one beat's length.
        imageRepeatData.forEach {
            allImageDur += it.duration
        }

        if (d is RtythmMusicData) {
            tJstartPointTime = (d.rhythmMusicData?.suggestRhythmStart ?: 0) / 1000
            tJendPointTime = (d.rhythmMusicData?.duration ?: Long.MAX_VALUE) / 1000
            // Summed beat lengths; reduce throws if the list is empty.
            var realRhythmJsonData = tempos.map {
                it.end
            }.reduce(Long::plus)
            // 图片总时长超过节拍总时长时 循环拼接节拍
            if (imageRepeatData.isNotEmpty() && allImageDur > realRhythmJsonData) {
                // Same looping as appendCardPointMusic: the last beat is dropped, then count + 1
                // copies are appended; 25000 of images over 10000 of beats gives count 3 and five
                // copies.
                val floor = ceil(allImageDur.toDouble() / realRhythmJsonData).toLong()
                var list = ArrayList<TempoJsonConfig>(tempos.size)
                list.addAll(tempos)
                // 新集合
                if (floor > 0) {
                    tempos.removeAt(tempos.size - 1)
                    list.removeAt(list.size - 1)
                    // 如果大于0 那么根据循环次数重新合并
                    for (c in 0..floor) {
                        list.addAll(tempos)
                    }
                    tempos.clear()
                    tempos.addAll(list)
                }
            }
        }
        // 节拍标记  计算节拍点
        val tempoJsonData = calculateTempoPts2(tempos)
        var videoCount = 1
        mMaterialModel?.videoMaterial?.let {
            videoCount = it.size
        }
        // Clip count over container count gives the completed rounds; 7 clips over 3 containers
        // gives 2.
        val repeatCount = imageRepeatData.size / videoCount
        // Results are posted to the main thread inside HandleCardPointImageCallback, so
        // completeListener is not assured to have run when this method returns.
        ThreadUtils.runMainThread(HandleCardPointImageCallback(Ref.LongRef().apply { element = allImageDur }, repeatCount,
                imageRepeatData, Ref.LongRef().apply { element = tJstartPointTime },
                Ref.ObjectRef<Any?>().apply { element = tempoJsonData }, completeListener, cardPointType))
    }

    /**
     * 获取重复数组
     * 指定需要重复次数
     * @param maxPointTime 大于0时按时长截取
     * @param repeatCounts 大于0时按循环次数截取
     */
    fun getImageRepeatData(
            material: ChooseMaterialModel,
            tempo: ArrayList<TempoJsonConfig>,
            maxPointTime: Long = 10000,
            repeatCounts: Int = 0
    ): ArrayList<AlbumMediaItem> {
        // Beats are dealt to containers in turn, index i to container i modulo the count, and each
        // copy takes that beat's end minus start as its duration.
        val videoMaterial = material.videoMaterial
        // 获取所有图片容器总个数
        val allImageContainerSize = videoMaterial?.size ?: 0
        var totalLen: Long = 0
        // 得到重复次数
        var imageRepTotal = 0
        // 得到所有的容器
        val clips = ArrayList<AlbumMediaItem>()
        // 标记
        var minus = 0
        // 检索数组
        for ((i, res) in tempo.withIndex()) {
            if (maxPointTime > 0) {
                // The duration cutoff only stops after the last container is filled, so rounds
                // stay whole. With 3 containers and 2000-long beats, the limit of 10000 is reached
                // at five clips, and the loop still stops at six.
                if (totalLen >= maxPointTime && minus == allImageContainerSize - 1) {
                    LogUtils.d(TAG, "图片循环次数=${i} totalLen=$totalLen")
                    break
                }
            } else {
                // 直接指定循环次数
                if (repeatCounts > 0) {
                    LogUtils.d(TAG, "图片循环次数 repeatCounts=${i} totalLen=$totalLen")
                    // imageRepTotal counts rounds begun, so with 3 containers and 2 rounds the
                    // loop stops at i = 6 after six clips.
                    if (imageRepTotal >= repeatCounts && minus == allImageContainerSize - 1) {
                        break
                    }
                } else if (i > allImageContainerSize - 1) {
                    break
                }
            }
            var endoff = res.end - res.start
            totalLen += endoff
            // 得到当前第几个容器
            minus = i % allImageContainerSize
            // 得到有几次循环次数
            if (minus == 0 && repeatCounts > 0) {
                imageRepTotal++
            }
            // Each round adds a copy of the container's item, so every repeat keeps its own length
            // and the chosen material keeps its durations.
            val res2 = videoMaterial!![minus].copy() as AlbumMediaItem
            res2.duration = endoff
            clips.add(res2)
        }
        return clips
    }

    /**
     * 释放相应引用
     */
    fun release() {
        // Clearing these drops the references to the listeners and material; helpers that read
        // mMaterialModel then see null until it is set again.
        mCompleteListener = null
        mStartListener = null
        mMaterialModel = null
    }

    /**
     * 初始化
     */
    fun initMaterial(material: ChooseMaterialModel){
        // Clears the listeners as well, so earlier callbacks are not invoked for the new material.
        release()
        mMaterialModel = material
    }

    /**
     * 实际卡点类型：
     * 2. tempo视频 以及图片以及音乐
     * 3. 音乐 只有音乐 卡静态首图点
     * 4. 跳点 卡频率 视频、图片
     */
    fun handleCardPointVideo(
            cardPointType: CardPointType,
            material: ChooseMaterialModel,
            isSelectTempo: Boolean? = false,
            tempoConfig: TempoConfig?,
            completeListener: ((HandleVideoResult) -> Unit)? = null,
            startListener: (() -> Unit)? = null
    ) {
        LogUtils.d(TAG, "material=" + material)
        LogUtils.d(TAG, "tempoConfig=" + tempoConfig)
        // These assignments happen on the calling thread before the task is queued, so helpers
        // reading mMaterialModel on the worker see this material.
        this.mMaterialModel = material
        this.mCompleteListener = completeListener
        this.mStartListener = startListener

        val d = material.audioMaterial

        // Computation runs on a child thread, while mMaterialModel is already set before the
        // thread starts. All-picture material goes to handleCardPointImage.
        ThreadUtils.addTask("handleCardPointVideo", Runnable(HandleCardPointVideoCallback(startListener, cardPointType, material,
                isSelectTempo, tempoConfig, Ref.ObjectRef<Any?>().apply { element = d }, completeListener)))
    }


    /**
     * 跳点
     */
    data class SkipPointHandleRet(
            // 最新的配置
            var inData: ArrayList<TempoJsonConfig>?,
            // 最后应该使用的
            var outData: ArrayList<DrawerData>?
    )

    /**
     * Runs the SKIP calculation without a tempo config, so the video time is divided by 1 in the
     * estimate.
     */
    fun handVideoSkip(cardPointType: CardPointType, material: ChooseMaterialModel): SkipPointHandleRet? {
        return skipPointHandle(cardPointType, material, null)
    }


    /**
     * TEMPO 模式 根据当前用户选择变速得到时间
     */
    data class SpeedData(
            val total: Long?,
            var tempoSpeedDuration: Long? = 0,
            var material: ChooseMaterialModel? = null
    )

    fun getTotalTempoDuration(cardPointType: CardPointType, model: ChooseMaterialModel, selectKeyTempo: TempoConfig?): SpeedData {
        /**
         * Ranges with speed ratios applied; the dw default comes from getDWSpeed.
         */
        val tempos = allMaterialTempoJson(cardPointType, model, selectKeyTempo);

        val allMaterialTotalLen = if (tempos != null) {
            // This pass writes beat lengths into image items, and it runs before the loop below,
            // so total sums the updated image durations.
            getAllMaterialTotalDur(model, tempos, 0, 0)
        } else {
            null
        }
        var total: Long = 0
        // 直接计算实际时长
        model.videoMaterial?.forEach {

            total += it.duration
        }

        LogUtils.d(TAG, "getTotalTempoDuration  allMaterialTotalLen=$allMaterialTotalLen  total=$total")
        return SpeedData(total, allMaterialTotalLen, model)
    }


    /**
     * SKIP 模式 根据用户选择 获取到最终时长
     */
    fun getSkipCardPointTotalDuration(
            cardPointType: CardPointType,
            model: ChooseMaterialModel, tempoConfig: TempoConfig?
    ): Long {
        // Sums the length of every draw segment; null or non-rhythm results give 0.
        var total: Long = 0
        val data = skipPointHandle(cardPointType, model, tempoConfig)
        data?.outData?.forEach {
            total += (it.endTimeOfAll - it.startTimeOfAll)
        }
        return total
    }


    /**
     * 根据卡点模式获取合成后的时长
     */
    fun getAfterMuxerDuration(
            cardPointType: CardPointType,
            model: ChooseMaterialModel,
            tempoConfig: TempoConfig?
    ): MuxerInfo {
        // 计算节奏音乐最终合成时长 三个模式逻辑分别不一样
        val entity = model.audioMaterial
        var endPontTime: Long = 0
        val allMaterialTotalLen = when (cardPointType) {
            TEMPO -> {
                // endPontTime is the end of the last cumulative range, i.e. the length of the
                // whole beat timeline.
                val tempos = allMaterialTempoJson(cardPointType, model, tempoConfig, getDWSpeed(), null)
                endPontTime = tempos?.let { it[it.size - 1].end } ?: 0
                if (tempos != null) {
                    // caTotalDur is true here, so each video's beats are divided by vtempo and dw.
                    getAllMaterialTotalDur(model, tempos, 0, 0, true, getDWSpeed())
                } else {
                    0L
                }
            }
            SKIP -> {
                var totalDur: Long = 0
                // skipPointHandle runs here and again inside getSkipCardPointTotalDuration; each
                // run recomputes everything and rewrites image durations.
                val data = skipPointHandle(cardPointType, model, tempoConfig)
                data?.inData?.forEach {
                    totalDur += (it.end - it.start)
                }
                endPontTime = totalDur
                getSkipCardPointTotalDuration(cardPointType, model, tempoConfig)
            }
            // 节拍模式    卡静音首图并且音频总时长显示
            MUSIC -> {
                // clipStartTime 0 overrides suggestRhythmStart, so MUSIC starts at the first beat
                // unless newSuggestRhythmStart is positive.
                val tempos = allMaterialTempoJson(cardPointType, model, tempoConfig, getDWSpeed(), 0)
                endPontTime = tempos?.let { it[it.size - 1].end } ?: 0
                if (tempos != null) {
                    // Videos count their raw duration; images take one beat each.
                    getAllMaterialOnlyMuscTotalDur(model, tempos, 0, 0, true, 1)
                } else {
                    0L
                }
            }
            else -> {
                0L
            }
        }
        LogUtils.d(TAG, "getAfterMuxerDuration=$allMaterialTotalLen")
        // The first value is the music's suggested start, or 0 for non-rhythm audio or a missing
        // value.
        return MuxerInfo(
            when (entity) {
                is RtythmMusicData -> {
                    entity.rhythmMusicData?.suggestRhythmStart
                }
                else -> {
                    0L
                }
            } ?: 0L,
            allMaterialTotalLen,
            endPontTime
        )
    }

}
