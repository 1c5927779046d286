/*
 * Copies a muxing result into the caller's shared refs: whether images outnumber materials, the
 * repeat count, and the merged duration.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import kotlin.jvm.internal.Ref

internal class ConfigCallback(
    private val mater: ChooseMaterialModel,
    private val isAppendRepeatCount: Ref.BooleanRef,
    private val repeatCounts: Ref.IntRef,
    private val tempTotalTime: Ref.LongRef
) : ((HandleVideoResult?) -> Unit) {
    override fun invoke(result: HandleVideoResult?) {
        val repeatCount: Int =
            (result?.muxterInfo?.allImageModelData?.size ?: 0) / (mater.videoMaterial?.size?.takeIf { it > 0 } ?: 1)
        isAppendRepeatCount.element = (result?.muxterInfo?.allImageModelData?.size ?: 0) > (mater.videoMaterial?.size
            ?: 0)
        // repeatCounts keeps its prior value unless images outnumber materials; tempTotalTime is
        // always overwritten, with 0 for a null result or info.
        if (isAppendRepeatCount.element) {
            repeatCounts.element = repeatCount
        }
        tempTotalTime.element = result?.muxterInfo?.mergeTotalDuration ?: 0L
    }
}
