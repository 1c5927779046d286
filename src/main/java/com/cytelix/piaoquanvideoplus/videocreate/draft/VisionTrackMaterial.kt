/*
 * Holds one material entry of a draft's vision track, read and written through Gson with the JSON
 * keys "in" and "out" mapped to startTime and endTime. Its type string drives every method:
 * isMediaType and isSubtitleType combine in accept, which admits only image, video, gif and
 * subtitle entries. getLocalMineType and getLocalFitType turn the type and the duration-fit
 * setting into local codes.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.google.gson.annotations.SerializedName

data class VisionTrackMaterial(
    /**
     *  图片url
     */
    var bigImageUrl: String? = null,

    var canvasFillType: String? = null,

    /**
     *  视频，音频时长，单位毫秒
     */
    var duration: Long? = 0L,

    /**
     *  高度
     */
    var height: Int? = 0,

    /**
     *  材料id
     */
    var id: Long? = null,

    /**
     *  未知，猜测是素材类型
     */
    var materialType: String? = null,

    /**
     *  材料url
     */
    var materialUrl: String? = null,

    @SerializedName("in")
    var startTime: Long? = 0,

    @SerializedName("out")
    var endTime: Long? = 0,

    /**
     * 时间线时间 in 只针对单轨的时间设定做的开始时间
     */
    var timelineIn: Long? = 0,

    /**
     * 时间线时间 out 只针对单轨的时间设定做的结束时间
     */
    var timelineOut: Long? = 0,

    var subtitleInfo: SubtitleInfo? = null,

    /**
     *  文件类型，audio:音频、video:视频、image:图片、subtitle:文案
     */
    var type: String? = null,

    /**
     *  宽度
     */
    var width: Int? = 0,

    var volumeGain: Float? = 1.0f,

    /**
     * 素材动画
     * in,out 类型暂定
     */
     var materialEffect: MaterialEffect? = null,

    /**
     * 素材图层
     */
     var materialLayer: MaterialLayer? = null,

    /**
     * 素材播放时长信息
     */
     var materialDurationFit: MaterialDurationFit? = MaterialDurationFit(
         fitType = "loop"
     ),

    /**
     * 未知，暂时不赋值
     */
    var materialSizeClip: MaterialSizeClip? = null,

    /**
     * 素材的定位信息
     */
    var materialPosition: MaterialPosition? = null,

    ) {


    /**
     * gif counts as media alongside image and video.
     */
    fun isMediaType(): Boolean {
        return type == "image" || type == "video" || type == "gif"
    }

    fun isSubtitleType(): Boolean {
        return type == "subtitle"
    }


    fun accept(): Boolean {
        return isMediaType() || isSubtitleType()
    }

    /**
     * Any type other than gif or image, including audio, subtitle or null, maps to "video".
     */
    fun getLocalMineType(): String {
        return when (type) {
            "gif" -> {
                "gif"
            }

            "image" -> {
                "image"
            }

            else -> {
                "video"
            }
        }

    }

    fun getLocalFitType(): Int {
        // "loop", the constructor default, gives 2. "multiple" gives 2 only for gif, so type
        // "video" gives 3. A null fit or any other fitType gives 3.
        return when (materialDurationFit?.fitType) {
            "loop" -> 2
            "multiple" -> {
                if (type == "gif") 2 else 3
            }

            else -> {
                3
            }
        }
    }
}
