/*
 * Receives SerachMusicWindow callbacks for MusicHandleView. A chosen item shows the loading
 * spinner, tells the outer listener to release playback, and is handed to MusicHandleViewHandler
 * as UPDATE_SELECT_MUSIC after 50 ms, where the spinner is hidden again. Dismissing the window
 * reports closeSerachWindow and resumes playback, while cancel only resumes.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.os.Message
import android.view.View
import android.widget.ProgressBar

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.SerachMusicWindow
import com.cytelix.piaoquanvideoplus.bean.Tag
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

class ShowSerachWindowListener(val tag: Tag, val musicHandleView: MusicHandleView) :
    SerachMusicWindow.OnSelectedListener {
    override fun onItemSelected(item: IBaseModelEntity) {
        val loading = musicHandleView.findViewById<ProgressBar>(R.id.loading)
        loading.visibility = View.VISIBLE
        val msg = Message()
        msg.obj = item
        msg.what = UPDATE_SELECT_MUSIC
        musicHandleView.mSelectAudioListener?.onSelectMusicRelease()
        // The item travels in msg.obj. The handler acts only on Music or RtythmMusicData; other
        // types still hide the spinner and reset list status but change nothing else.
        musicHandleView.mHander?.sendMessageDelayed(msg, 50)
    }

    override fun onDismiss() {
        super.onDismiss()
        musicHandleView.mSelectAudioListener?.closeSerachWindow()
        musicHandleView.mSelectAudioListener?.onSelectMusicResume()
    }

    override fun cancel() {
        super.cancel()
        musicHandleView.mSelectAudioListener?.onSelectMusicResume()
    }
}
