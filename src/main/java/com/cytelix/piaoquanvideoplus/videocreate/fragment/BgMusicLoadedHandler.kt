/*
 * Applies a background-music bean and its fetched details to the fragment. Its signature matches
 * the func that BestBgmInfoCallback calls. With no bean, it hides the selected-music bar.
 * Otherwise, the fetched music becomes the fragment's current item, the bean's name, volume and
 * edit flag are copied into it, and the bar is shown on the main thread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.fragment

import android.text.TextUtils

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean

class BgMusicLoadedHandler(val fragment: VideoChooseMusicListFragment): (BgMusicBean?, VideoChooseMusicBean?) -> Unit {
     override fun invoke(bgmItem:BgMusicBean?,music:VideoChooseMusicBean?) {
        if (bgmItem == null) {
           fragment.bgMusicViewConfig(false)
           fragment.handleSelectedBgMusicView(false,bgmItem)
           return
       }
        // If music is null, mCurBgMusicItem becomes null and the three ?. assignments below do
        // nothing.
        fragment.mCurBgMusicItem = music
        LogUtils.d(fragment.TAG, "接收背景音乐=$bgmItem")
        //没有MusicName时使用接口返回的名称
        if (TextUtils.isEmpty(bgmItem.musicName)) {
            // When music is also null, musicName stays null.
            bgmItem.musicName = music?.musicName
        }
        fragment.mCurBgMusicItem?.bgMusicBean = bgmItem
        fragment.mCurBgMusicItem?.bgMusicVolume = bgmItem.volume
        fragment.mCurBgMusicItem?.isEditMusic=true//编辑使用了背景音乐
        ThreadUtils.runMainThread {//主线程
            fragment.bgMusicViewConfig(false)//音量调节可操作
            fragment.handleSelectedBgMusicView(true,bgmItem)//显示背景音乐条
        }
     }
}
