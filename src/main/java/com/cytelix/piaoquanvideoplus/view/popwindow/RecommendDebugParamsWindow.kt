/*
 * A debug popup that builds one text from a video's id, its title, each entry of its
 * recommendLogVO JSON and the A/B info, and shows it with a button that copies it. The companion
 * show opens the popup through XPopup with a shadow background and without moving it up for the
 * keyboard.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.Utils

class RecommendDebugParamsWindow(context: Context, private val videoBean: VideoBean) :
    CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        val log = StringBuilder()
        log.append("【videoId】\n${videoBean.id}\n\n")
        log.append("【videoTitle】\n${videoBean.title}\n\n")
        log.append("【recommendLogVO】\n")
        // A blank recommendLogVO prints the placeholder; otherwise it is parsed with fastjson, and
        // text that is not valid JSON makes parseObject throw inside onCreate.
        if (videoBean.recommendLogVO.isBlank()) {
            log.append("无")
        } else {
            val recommendLogVO = JSONObject.parseObject(videoBean.recommendLogVO)
            // Each entry becomes one line of key, full-width colon and value; for example, {"a":1}
            // gives the line a：1.
            for ((key, value) in recommendLogVO.entries) {
                log.append(key).append("：").append(value).append("\n")
            }
        }

        // The video's own abInfoData is used when non-empty; only an empty value falls back to the
        // global App.sAbInfoDataMap, serialized with Gson.
        val abInfoData = videoBean.abInfoData.ifEmpty {
            Gson().toJson(App.sAbInfoDataMap)
        }

        log.append("\n【abInfoData】\n$abInfoData")
        findViewById<TextView>(R.id.recommend_debug_text).text = log
        findViewById<TextView>(R.id.recommend_debug_copy_text).setOnClickListener {
            // Copies exactly the text shown, which onCreate built once.
            Utils.copyText(context, log.toString())
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_recommend_debug_params_window
    }

    companion object {
        fun show(context: Context, videoBean: VideoBean) {
            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .asCustom(RecommendDebugParamsWindow(context, videoBean)).show()
        }

    }
}
