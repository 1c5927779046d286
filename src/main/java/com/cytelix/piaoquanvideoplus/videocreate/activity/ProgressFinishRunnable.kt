/*
 * A Runnable finishes the mux-and-upload flow on the activity. It records completion and the
 * publish result. It then swaps the progress, cover and hint views for the video player and
 * prepares the output video there. Next it shows either the share hints or a failure toast,
 * restyles and reveals the next-step button and switches the bottom layout. Last, it removes the
 * temporary generated cover file if one exists.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.player.UploadOptionsVideoPlayer
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import java.io.File

internal class ProgressFinishRunnable(private val activity: CardPointMuxerActivity, private val publishSuccess:Boolean) : Runnable {
    override fun run() {
        // Both flags are written before any view changes, so later activity code can read the
        // final state.
        activity.mIsComplete = true
        activity.mIsPublishSuccess = publishSuccess

        // 显示对应Ui
        val progressBar = activity.findViewById<ProgressBar>(R.id.muxer_progress_bar)
        progressBar.visibility = View.GONE
        val textContainer = activity.findViewById<LinearLayout>(R.id.progress_text_container)
        textContainer.visibility = View.GONE

        val coverImage = activity.findViewById<ImageView>(R.id.cover_image)
        coverImage.visibility = View.GONE

        val hintText = activity.findViewById<TextView>(R.id.muxer_hint_text)
        hintText.visibility = View.GONE

        val player = activity.findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player)
        player.visibility = View.VISIBLE
        // The player becomes visible before prepareVideo is given mOutputPath, the muxed result.
        activity.prepareVideo(activity.mOutputPath)

        val duration = (System.currentTimeMillis() - activity.invokeStartTime) / 1000
        if (publishSuccess){
            // The success hints are posted through runOnUiThread and are shown only when
            // publishing succeeded.
            activity.runOnUiThread{
                activity.findViewById<TextView>(R.id.finish_desc_text).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.finish_desc_share_text).visibility = View.VISIBLE
            }
        }else{
            ToastUtil.showToast("上传失败，请重试")
        }

        // 完成 shows now (onCreate hid it while muxing)
        activity.findViewById<TextView>(R.id.next_step_button).visibility = View.VISIBLE
        // After muxing, the button gets the upload-next background and white text.
        activity.findViewById<TextView>(R.id.next_step_button).setBackgroundResource(R.drawable.upload_next_button)
        activity.findViewById<TextView>(R.id.next_step_button).setTextColor(ContextCompat.getColor(activity, R.color.white))
        activity.changeBottomLayout(true)

        // The file is deleted only when a path is set and not empty; a failed delete just returns
        // false and is ignored here.
        if (!activity.mGenerateCoverPath.isNullOrEmpty()){
            val generateCoverFile = File(activity.mGenerateCoverPath)
            generateCoverFile.delete()
        }

    }

}
