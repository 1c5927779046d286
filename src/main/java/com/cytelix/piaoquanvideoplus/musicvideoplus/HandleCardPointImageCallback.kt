/*
 * Builds a MuxerInfo from shared timing refs, the prepared image list and the tempo list, then
 * hands a HandleVideoResult to the completion listener. It returns null when no listener is set.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import com.cytelix.core.entity.TempoJsonConfig
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import kotlin.jvm.internal.Ref

internal class HandleCardPointImageCallback(
    private val totalTime: Ref.LongRef,
    private val repeatCount: Int,
    private val getImageRepeatData: ArrayList<AlbumMediaItem>,
    private val tjPointTime: Ref.LongRef,
    private val calculateTempoPts2: Ref.ObjectRef<Any?>,
    private val completeListener: ((HandleVideoResult) -> Unit)?,
    private val cardPointType: CardPointType
) : (() -> Unit?) {
    override fun invoke(): Unit? {
        LogUtils.d(
            CardPointFunManager.TAG,
            "图片真实合成时长=${totalTime.element} repeatCount=$repeatCount " + "size=${getImageRepeatData.size}"
        )
        // tjPointTime is scaled by 1000. The third value is the end of the last tempo entry, or 0
        // if the list is empty, null or not an ArrayList.
        val muxerInfo = MuxerInfo(
            tjPointTime.element * 1000,
            totalTime.element,
            (calculateTempoPts2.element as? ArrayList<TempoJsonConfig>)?.lastOrNull()?.end ?: 0,
            getImageRepeatData
        )
        return completeListener?.invoke(
            HandleVideoResult(
                cardPointType,
                calculateTempoPts2.element as ArrayList<TempoJsonConfig>?,
                null,
                muxerInfo
            )
        )
    }
}
