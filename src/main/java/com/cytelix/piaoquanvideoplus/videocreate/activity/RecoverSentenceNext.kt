/*
 * Continues a sequential sentence-recovery loop. After a part finishes, it logs the part and type,
 * advances the shared Ref.IntRef index, for example from 2 to 3, and asks the activity to recover
 * the part at that index.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.draft.DownloadType
import kotlin.jvm.internal.Ref

class RecoverSentenceNext(
    val part: CreatePart,
    val activity: VideoCreateActivity,
    val createParts: List<CreatePart>,
    val nextIndex: Ref.IntRef,
    val type: DownloadType
) :
    () -> Unit {
    override fun invoke() {
        LogUtils.d(activity.TAG, "断句完成:" + part + "  type = " + type)
        nextIndex.element++
        activity.recoverSentence(createParts, nextIndex.element, type)
    }
}
