/*
 * Turns muxer callbacks into progress-bar and percentage updates on the owning activity, then
 * hands the finished file on to cover selection, or reports a failure. onPrepare must run before
 * onProgress, because onProgress scales against the bar maximum that onPrepare sets. The Ref
 * holders are shared with the creator of this listener, so the stage name, stage key and summed
 * offset last across callbacks. Progress from several stages is joined into one rising total.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.ProgressBar
import android.widget.TextView

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.videocreate.bean.MuxActionParams
import com.cytelix.piaoquanvideoplus.videocreate.muxer.CreateVideoMuxer

import kotlin.jvm.internal.Ref

class VideoMuxerListener(
    val activity: VideoMuxerActivity,
    private val proName: Ref.ObjectRef<String>,
    private val tmpHashCode: Ref.ObjectRef<Any?>,
    private val preProgress: Ref.IntRef,
    private val lastProgress: Ref.IntRef,
) : CreateVideoMuxer.MuxerListener {

    private val muxer_progress: ProgressBar
        get() = activity.findViewById(R.id.muxer_progress)

    private val txt_progress: TextView
        get() = activity.findViewById(R.id.txt_progress)

    override fun onComplete(path: String, outputWidth: Int, outputHeight: Int) {
        // A canceled run drops the result, and neither the draft check nor cover selection is
        // started.
        if (activity.canceled) {
            return
        }
        try {
            activity.checkDraftPushStatus(activity.mDraftId) {
                activity.toChooseCover(path, outputWidth, outputHeight)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            activity.toChooseCover(path, outputWidth, outputHeight)
            LogUtils.d(activity.TAG, "CreateVideoMuxer onComplete：${ex.message}")
        }
    }

    override fun onProgress(progress: Int, desc: String, hashCode: Any) {
        proName.element = desc
        if (tmpHashCode.element == null) {
            tmpHashCode.element = hashCode
        }
        // A new hashCode marks another stage, so the previous stage's last progress is folded into
        // the offset. Example: stage A ends at 100 and stage B then reports 30, so the bar shows
        // 130.
        if (tmpHashCode.element != hashCode) {
            preProgress.element += lastProgress.element
            tmpHashCode.element = hashCode
        }

        val viewProgress = preProgress.element + progress
        // The bar is only written when the total has not gone down, so an out-of-order report
        // never moves it backwards.
        if (viewProgress >= muxer_progress.progress) {
            muxer_progress.progress = preProgress.element + progress
            val pro: Float = muxer_progress.progress.toFloat()
            // Example: progress 1505 on a max of 3010 gives 50.
            val curPro = (pro / muxer_progress.max * 100).toInt()
            txt_progress.text = "$curPro%"
            LogUtils.d(
                activity.TAG,
                "合成进度----："
                        + "虚拟：" + curPro
                        + " hashCode:" + hashCode.toString()
                        + " viewProgress:" + muxer_progress.progress
                        + "  总进度：" + muxer_progress.max
                        + " " + proName.element
            )
        }
        // Kept so the offset can absorb it if the next call comes from a new stage.
        lastProgress.element = progress
    }

    override fun onError(msg: String) {
        activity.pushUpdateProject(99)
        bizTypeAndObjectTypeReport(
            BizTypeAndObjectType(
                "shanyinApp_videoCompose_mux_error",
                "muxAction"
            ),
            MuxActionParams(msg)
        )
    }

    override fun onPrepare(size: Int, progressName: String) {
        // Example: a total size of 28 plus a size of 2 gives 3000, then 3010 after the next line.
        // The log then prints 30, because integer division drops the extra 10.
        muxer_progress.max = (activity.getVideoTotalSize(VideoMuxerActivity.sCreateParts) + size) * 100
        muxer_progress.max += 10
        LogUtils.d(activity.TAG, "FFmpeg 合计执行个数为:${muxer_progress.max / 100}")
    }
}
