/*
 * Pulls a frame for each requested time from the decoder, saves each frame as a JPEG in the cover
 * folder and passes its path to the activity. A frame that comes back null instead triggers a
 * cleanup of the cover list on the UI thread. An empty time list does nothing.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.util.Log
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.Video2Bitmap
import java.io.File

internal class PrepareMediaInfoTask(
    private val activity: ChooseCoverActivity,
    private val targetUs: MutableList<Long>,
    private val media: Video2Bitmap,
    private val isSelected: Boolean
) : () -> Unit {
    override fun invoke() {
        for (index in 0..targetUs.size - 1) {
            // Each entry is divided by 1000 and floored at 1000: 500000 gives 500, raised to 1000,
            // while 3000000 gives 3000.
            val timeUs = if (targetUs[index] / 1000 < 1000) {
                1000L
            } else {
                targetUs[index] / 1000
            }
            media.getFrameAtTime(timeUs) { time, bitmap ->
                Log.e(activity.tag, "saveBitmap timeUs = ${timeUs}  pts = $time bitmap=$bitmap")
                if (bitmap != null) {
                    FileUtils.saveBitmap(
                        bitmap,
                        File(activity.mCoverImageDirPath, Utils.getGUID() + ".jpg"),
                        object : FileUtils.SaveListener {
                            override fun onSave(path: String?) {
                                //这里只自动选择第一个(index==0)
                                activity.showImage(
                                    path,
                                    !isSelected && index == 0
                                )
                            }
                        })
                } else {
                    //更新一下adapter
                    activity.runOnUiThread {
                        //剔除非法添加的空白的item
                        val collection = ArrayList<CoverItem>()
                        // Keeps only items whose imagePath is non-empty and replaces the adapter
                        // data with that filtered list.
                        val coverItems = activity.mCoverAdapter.data
                        coverItems.forEach {
                            if (it.imagePath.isNotEmpty()) {
                                collection.add(it)
                            }
                        }
                        activity.mCoverAdapter.setNewInstance(collection.toMutableList())
                    }
                }
            }
            Log.e(activity.tag, "saveBitmap timeUs = ${timeUs} ")
        }
    }
}
