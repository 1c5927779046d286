/*
 * Handles the cover-capture button by optionally reporting a click, asking the activity for a
 * screenshot, and turning the result into a cover item. A bitmap is rotated if needed and saved as
 * a JPEG on a background thread, and the saved item is added on the UI thread. A ready-made item
 * is added directly, and with neither, a toast asks the user to retry.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.view.View
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import java.io.File
import kotlin.concurrent.thread

internal class CoverButtonClickListener(
    private val activity: ChooseCoverActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The report is sent only in upload cover-choosing mode; the capture below runs either
        // way.
        if (activity.isUploadChooseCover()) {
            //自定义封面截取
            bizTypeAndObjectTypeReport(
                "shanyinApp-upload_coverSelect",
                BizTypeAndObjectType("shanyinApp-pickCoverButton", "buttonClick")
            )
        }
        activity.screenShot { bitmap, item ->
            if (bitmap != null) {
                thread {
                    // Only 0 and 180 degrees keep the bitmap as is; any other value, such as 90 or
                    // 270, is passed to rotateBitmap.
                    val newBitmap =
                        if (activity.mAlbumVideoMediaInfo.rotateDegree != 0 && activity.mAlbumVideoMediaInfo.rotateDegree != 180) {
                            FileUtils.rotateBitmap(bitmap, activity.mAlbumVideoMediaInfo.rotateDegree.toFloat())
                        } else bitmap
                    //方向横向的视频不做任何处理
                    //保存图片到磁盘
                    FileUtils.saveBitmap(
                        newBitmap,
                        File(activity.mCoverImageDirPath, Utils.getGUID() + ".jpg"),
                        object : FileUtils.SaveListener {
                            override fun onSave(path: String?) {
                                // When saving yields no path, no item is built and nothing is
                                // added, with no toast.
                                val coverItem = if (path != null) {
                                    CoverItem(
                                        imagePath = path,
                                        isSelected = false,
                                        resFrom = COVER_FROM_SCREEN_SHOT
                                    )
                                }else{
                                    null
                                }
                                // The save callback runs from the background thread started above,
                                // so the adapter change is posted to the UI thread.
                                activity.runOnUiThread {coverItem?.let { item -> activity.addCoverItemFromScreenShot(item) } }
                            }
                        })
                }
            } else if (item != null) {
                //截取普通item
                activity.addCoverItemFromScreenShot(item)
            } else {
                ToastUtil.showToast("无法截取封面，请重试")
            }
        }
    }
}
