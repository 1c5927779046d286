/*
 * Sets up the media edit panel for one item once it is ready to show. It hides the loading view.
 * It shows or hides the trim slider, volume, duration and fit controls by media type and
 * activity.isNeedEditView. Images never get these controls, GIFs can get only the fit control, and
 * videos get all of them or none. For videos it also fills the duration label and volume bar from
 * the item, and it installs a listener that commits the chosen volume.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import java.lang.Math.rint

/**
 * Touches activity views directly, so it is meant to be posted to the UI thread.
 */
internal class DisplayMediaOperationRunnable(private val activity: MediaEditActivity, private val item: MediaItemEntity) : Runnable {
    override fun run() {
        activity.findViewById<View>(R.id.download_loading_view).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.edit_change_scale_icon).visibility = if (activity.isNeedEditView) View.VISIBLE else View.GONE
        activity.findViewById<View>(R.id.edit_operation_container).visibility = View.VISIBLE
        if (item.isImage()) {
            //图片不显示裁剪功能
            activity.findViewById<View>(R.id.range_slider).visibility = View.GONE
            activity.findViewById<View>(R.id.edit_volume_container).visibility = View.GONE
            activity.findViewById<View>(R.id.video_duration_text).visibility = View.GONE
            activity.findViewById<View>(R.id.slider_container).visibility = View.GONE
            activity.findViewById<View>(R.id.fit_container).visibility = View.GONE
        } else if (item.isGif()) {
            //gif不显示裁剪功能
            activity.findViewById<View>(R.id.range_slider).visibility = View.GONE
            activity.findViewById<View>(R.id.edit_volume_container).visibility = View.GONE
            activity.findViewById<View>(R.id.video_duration_text).visibility = View.GONE
            activity.findViewById<View>(R.id.slider_container).visibility = View.GONE
            // Unlike an image, a GIF keeps the fit choice when editing is allowed, so the item's
            // fitType is applied next.
            activity.findViewById<View>(R.id.fit_container).visibility = if (activity.isNeedEditView) View.VISIBLE else View.GONE
            activity.setFitType(item.fitType)
        } else if (item.isVideo()) {
            if (activity.isNeedEditView) {
                //此时可以进行裁剪和fit操作
                activity.findViewById<View>(R.id.range_slider).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.edit_volume_container).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.video_duration_text).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.slider_container).visibility = View.VISIBLE
                activity.findViewById<View>(R.id.fit_container).visibility = View.VISIBLE
            } else {
                //此时不可以进行裁剪和fit操作
                activity.findViewById<View>(R.id.range_slider).visibility = View.GONE
                activity.findViewById<View>(R.id.edit_volume_container).visibility = View.GONE
                activity.findViewById<View>(R.id.video_duration_text).visibility = View.GONE
                activity.findViewById<View>(R.id.slider_container).visibility = View.GONE
                activity.findViewById<View>(R.id.fit_container).visibility = View.GONE
            }
            // An endTime of 0 means no trim end is set, so the full duration serves as the end.
            val duration = if (item.endTime == 0L) item.duration else item.endTime
            // The trimmed span is rounded to whole seconds before formatting. For example,
            // duration 12400, endTime 0 and startTime 2000 give 10400, which rounds from 10.4 to
            // 10 and is shown as 10000. rint rounds halves to even, so 10.5 also gives 10.
            activity.findViewById<TextView>(R.id.video_duration_text).text =
                CommonUtil.stringForTime((rint((duration - item.startTime) / 1000.0) * 1000).toInt())
            activity.findViewById<TextView>(R.id.edit_volume_text).text = "${item.volume.toString()}"
            // Only onStopTrackingTouch commits volume, so setting progress here just syncs the
            // bar.
            activity.findViewById<SeekBar>(R.id.video_volume_seek_bar).progress = item.volume
            activity.setFitType(item.fitType)
            activity.findViewById<SeekBar>(R.id.video_volume_seek_bar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Fires on every step while dragging, so only the label changes here.
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        activity.findViewById<TextView>(R.id.edit_volume_text).text =
                            "${progress.toString()}"
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {

                    }

                    // Commits once per drag. The item's volume is stored first, then applied to
                    // the player, then the draft is uploaded.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        item.volume = seekBar.progress
                        activity.mVideoCodecPlayer?.changeVolume(item.volume.toFloat())
                        uploadDraftInfo()
                    }
                })
        }
    }
}
