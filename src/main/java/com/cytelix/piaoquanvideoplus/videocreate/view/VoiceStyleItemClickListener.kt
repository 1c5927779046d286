/*
 * Handles taps on the voice style list by making the tapped style the only selected one,
 * refreshing the list and running text-to-voice again with that style.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.piaoquanvideoplus.videocreate.MicroStyleConfig

internal class VoiceStyleItemClickListener(
    private val synthesizer: VideoCreateVoiceSynthesizerView
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Data comes from the synthesizer's own style adapter, not from the adapter passed in.
        val selectedStyle = synthesizer.mMicrosoftVoiceStyleAdapter.data[position] as MicroStyleConfig
        // Tapping the style that is already selected does nothing. Otherwise, with style 0
        // selected, tapping 2 sets index 2 true and every other index false.
        if (!selectedStyle.selected) {
            synthesizer.mMicrosoftVoiceStyleAdapter.data.forEachIndexed { index, any ->
                val oldStyle = any as MicroStyleConfig
                oldStyle.selected = (index == position)
            }
            synthesizer.mMicrosoftVoiceStyleAdapter.notifyDataSetChanged()
            synthesizer.doText2Voice()
        }
    }
}
