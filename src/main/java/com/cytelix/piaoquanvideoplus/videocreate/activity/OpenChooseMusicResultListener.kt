/*
 * Handles the result of the background-music picker and refreshes the activity's music state and
 * label. A result with the expected result code and a BgMusicBean extra is stored on the activity,
 * applied through initBgmData(true) and shown by its name. Any other result resets the cover icon
 * and label to the "添加音乐" placeholder. After a successful pick, a one-time preview-all guide may
 * also be shown.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.manage.OnResultListener
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper

/**
 * 添加背景音乐页返回后刷新背景音乐图标
 */
class OpenChooseMusicResultListener(val activity: VideoCreateActivity) : OnResultListener<Intent> {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Any other result code skips the bean entirely and takes the reset branch at the end.
        if (resultCode == Constants.RESULT_BG_MUSIC_UI && data != null) {
            if (null != data.getParcelableExtra<BgMusicBean>(
                    Constants.BG_MUSIC_BEAN
                )
            ) {
                activity.mBgMusicBean = data.getParcelableExtra(Constants.BG_MUSIC_BEAN)
                activity.initBgmData(true)
                LogUtils.d(
                    activity.TAG,
                    "选择的背景音乐 info:" + activity.mBgMusicBean
                )

                // The placeholder label is used if the stored bean or its music name is null.
                activity.updateBgmTip(activity.mBgMusicBean?.musicName ?: "添加音乐")
                // 展示预览全部引导
                if (activity.hasContents() && !PrefUtils.getBoolean(activity, "PREVIEW_ALL_TIPS", false)) {
                    // Shown once per install: it needs existing contents and an unset
                    // PREVIEW_ALL_TIPS flag, and the flag is set right after. Tapping the bubble
                    // clicks the preview-all button.
                    CreateGuideHelper.attach(activity.findViewById<TextView>(R.id.button_preview_all), activity.window.decorView,R.mipmap.create_tips_preview_all ,CreateGuideHelper.Companion.Direction.Bottom, ChooseMusicPreviewAllGuide(this))
                    PrefUtils.putBoolean(activity, "PREVIEW_ALL_TIPS", true)
                }
            } else {
                // The result code matched but no bean came back, so the icon and label are reset
                // as for any other result.
                activity.findViewById<ImageView>(R.id.iv_cover).setImageResource(R.mipmap.icon_music_choose)
                activity.updateBgmTip("添加音乐")
            }
        } else {

            activity.findViewById<ImageView>(R.id.iv_cover).setImageResource(R.mipmap.icon_music_choose)
            activity.updateBgmTip("添加音乐")
        }
    }
}
