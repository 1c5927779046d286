/*
 * Binds one voice row per TextSpeech: the name, avatar, quality and favourite badges, a selection
 * mask and text colour, and a status indicator. The indicator is a loading view while the voice
 * loads, otherwise a wave animation while it plays. Each bind first hides and stops both
 * indicators, so a recycled row never keeps the previous row's animation.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.videocreate.TextSpeech
import com.cytelix.piaoquanvideoplus.videocreate.view.VoiceLoadingView
import com.cytelix.piaoquanvideoplus.videocreate.view.VoiceWaveView

/**
 * 文案配音--语音列表Adapter
 */
class TextSpeechListAdapter(layoutResId: Int, data: MutableList<TextSpeech>) :
    BaseQuickAdapter<TextSpeech, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: TextSpeech) {
        // Favourite voices show their favourite name instead of the voice's own name.
        helper.setText(R.id.speech_name_text, if(item.isFavoriteVoice) item.favoriteName else item.voiceData.name)
        helper.setGone(R.id.voice_selected_mask_view, !item.selected)
        helper.setTextColorRes(R.id.speech_name_text, if(item.selected) R.color.follow_red else R.color.c_e4e4e4)
        helper.getView<VoiceWaveView>(R.id.voice_wave_view).run {
            visibility = View.GONE
            stop()
        }
        helper.getView<VoiceLoadingView>(R.id.voice_loading_view).visibility = View.GONE
        // The quality badge is hidden when qualityFlag is 0 and shown for any other value.
        helper.setGone(R.id.high_flag_image, item.voiceData.qualityFlag == 0)
        ImageLoader.getInstance().displayImage(item.voiceData.avatarUrl, helper.getView<ImageView>(R.id.speech_avatar))

        // Loading takes precedence: a row that is both loading and playing shows only the loading
        // view.
        if(item.loading) {
            helper.getView<VoiceLoadingView>(R.id.voice_loading_view).run {
                visibility = View.VISIBLE
                startLoading()
            }
        }else{
            if(item.playing) {
                helper.getView<VoiceWaveView>(R.id.voice_wave_view).run {
                    visibility = View.VISIBLE

                    // The five wave bars are added only once per view, so a reused view keeps its
                    // existing bars instead of stacking more.
                    if(bodyWaveList.size == 0) {
                        addBody(10)
                        addBody(20)
                        addBody(40)
                        addBody(20)
                        addBody(10)
                    }
                    start()
                }
            }
        }
        helper.setGone(R.id.voice_favorite_image, !item.isFavoriteVoice)
    }


}
