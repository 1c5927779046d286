/*
 * Keeps background-music volume in sync with a seek bar. Each progress change updates the
 * percentage label on the UI thread, sets the player volume live, and stores the value as a
 * fraction on the current music item.
 */
package com.cytelix.piaoquanvideoplus.videocreate.fragment

import android.widget.SeekBar
import android.widget.TextView

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R

class VolumeSeekBarListener(private val fragment: VideoChooseMusicListFragment): SeekBar.OnSeekBarChangeListener{
    /**
     * This runs on every change, whether or not fromUser is set.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // If the activity cannot be found, the label is not updated.
        fragment.findVideoChooseMusicActivity()?.runOnUiThread(object : Runnable {
            override fun run() {
                fragment.requireView().findViewById<TextView>(R.id.editvolume_text).text = progress.toString()
                LogUtils.d(fragment.TAG, "音量百分比：" + fragment.requireView().findViewById<TextView>(R.id.editvolume_text).text)
            }

        })
        //实时改变音量
        fragment.findVideoChooseMusicActivity()?.changeVolume(progress / 100f)


        // The stored value comes from seekBar.progress, not the progress argument. Progress 75 is
        // stored as 0.75. If seekBar is null, nothing is stored.
        seekBar?.progress?.let {
            fragment.mCurBgMusicItem?.bgMusicBean?.volume = it / 100f
            fragment.mCurBgMusicItem?.bgMusicVolume = it / 100f
            LogUtils.d(fragment.TAG, "音量百分比=" + fragment.mCurBgMusicItem?.bgMusicVolume)

        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        //do nothing
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        //do nothing
    }
}
