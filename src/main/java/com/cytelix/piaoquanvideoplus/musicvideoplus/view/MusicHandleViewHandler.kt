/*
 * Runs MusicHandleView's deferred work on the thread whose Looper the handler was created on,
 * keyed by the message codes declared alongside MusicHandleView. UPDATE_WAVE_LINE redraws the bars
 * from the stored result, UPDATE_SELECT_MUSIC applies an item chosen in the search window to the
 * stored material, and COMPLETE clears the playback highlight. It reads and writes
 * MusicHandleView's internal fields directly.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ProgressBar

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.view.wave.CardPointAudioLineView

class MusicHandleViewHandler(val musicHandleView: MusicHandleView) : Handler() {

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        when (msg?.what) {
            UPDATE_WAVE_LINE -> {
                musicHandleView.update(musicHandleView.mRet)
            }
            UPDATE_SELECT_MUSIC -> {
                val loadingTv = musicHandleView.findViewById<ProgressBar>(R.id.loading)
                loadingTv.visibility = View.GONE
                musicHandleView.setAllStatusToDefault()
                if (msg?.obj != null) {
                    val audioMaterial = musicHandleView.mMaterial?.audioMaterial
                    // A Music result is stored inside an existing RtythmMusicData material; with
                    // no material, or with another audio type, nothing is stored or forwarded.
                    if (audioMaterial is RtythmMusicData && msg.obj is Music) {
                        audioMaterial.rhythmMusicData = msg.obj as Music
                        musicHandleView.repleaceHeaderMusic(musicHandleView.mMaterial)
                        musicHandleView.mSelectAudioListener?.onSelectMusic(msg.obj as IBaseModelEntity)
                    }

                    // A RtythmMusicData result replaces the whole audio material, and its inner
                    // rhythmMusicData, which must be non-null, is what gets forwarded.
                    if (msg.obj is RtythmMusicData) {
                        musicHandleView.mMaterial?.audioMaterial =
                            msg.obj as IBaseModelEntity
                        musicHandleView.repleaceHeaderMusic(musicHandleView.mMaterial)
                        musicHandleView.mSelectAudioListener?.onSelectMusic((msg.obj as RtythmMusicData).rhythmMusicData!!)
                    }
                }
            }
            COMPLETE -> {
                // 将已高亮的波形条恢复为默认颜色
                val mWaveView=musicHandleView.findViewById<CardPointAudioLineView>(R.id.pcm_wave_view)
                // Matches the exact theme_color that onProgress assigns, leaving lead-in and
                // trailing bars untouched.
                var haveSelectedItems= mWaveView.dbData.filter { it.color ==  musicHandleView.context.getColor(R.color.theme_color) }
                haveSelectedItems.forEach {
                    it.color= musicHandleView.context.getColor(R.color.c676F6F);
                }
                musicHandleView.findViewById<CardPointAudioLineView>(R.id.pcm_wave_view).invalidate()
            }
        }
    }

}
