/*
 * Derives how many times the image list repeats the chosen materials and, only when images
 * outnumber materials, writes it to the caller's shared IntRef.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import kotlin.jvm.internal.Ref

internal class AllImageRepeatCountCallback(
    private val model: ChooseMaterialModel,
    private val repeatCounts: Ref.IntRef
) : ((HandleVideoResult?) -> Unit) {
    override fun invoke(result: HandleVideoResult?) {
        // Integer division: 7 images over 3 materials gives 2; an empty or null material list
        // divides by 1.
        val repeatCount: Int =
            (result?.muxterInfo?.allImageModelData?.size ?: 0) / (model.videoMaterial?.size?.takeIf { it > 0 } ?: 1)
        run {
            val mergeTotalDuration = result?.muxterInfo?.mergeTotalDuration ?: 0L
            val durationCompare = when {
                mergeTotalDuration < 10000L -> -1
                mergeTotalDuration == 10000L -> 0
                else -> 1
            }
        }
        if ((result?.muxterInfo?.allImageModelData?.size ?: 0) > (model.videoMaterial?.size ?: 0)) {
            repeatCounts.element = repeatCount
        }
    }
}
