/*
 * Runs when the selected-music bar is tapped. It reopens the music editing controls filled from
 * the bean, refreshes the favourite status in the background, wires the delete icon, and starts
 * playback if the network is connected.
 */
package com.cytelix.piaoquanvideoplus.videocreate.fragment

import android.view.View
import android.widget.ImageView

import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean

class SelectedBgMusicClickListener(private val fragment: VideoChooseMusicListFragment, private val bgMusicBean: BgMusicBean?): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.handleSelectedBgMusicView(false,null)
        fragment.bgMusicViewConfig(true)
        fragment.requireView().findViewById<ImageView>(R.id.iv_bgmusic_del).visibility = View.VISIBLE
        //更新收藏状态
        fragment.getBestNewBgmInfo { _, music ->
            //更新数据状态
            fragment.mCurBgMusicItem?.favoriteStatus = music?.favoriteStatus ?: 0
            //ui操作
            ThreadUtils.runMainThread {
                fragment.bgMusicFavoriteView(fragment.mCurBgMusicItem?.favoriteStatus ?: 0)
            }
        }
        //设置 音量  原唱切换
        val volume = if (bgMusicBean != null) (bgMusicBean.volume * 100).toInt() else 30
        val changeOrigin = bgMusicBean?.isAccompaniment ?: false
        val start = bgMusicBean?.startTime ?: 0L
        // duration is parsed with toInt, so "12000" gives 12000. A null or empty duration gives 0.
        val processMax =  if (fragment.mCurBgMusicItem?.duration.isNullOrEmpty()) 0 else
            fragment.mCurBgMusicItem?.duration?.toInt() ?: 0
        fragment.setDefaultBgViewConfig(volume, changeOrigin, start, processMax)
        fragment.requireView().findViewById<ImageView>(R.id.iv_bgmusic_del).setOnClickListener {
            fragment.findVideoChooseMusicActivity()?.stopPlayer()
            fragment.delSelectedBgMusic()
        }
        //播放音乐
        if(!NetworkUtil.isConnected(fragment.activity)){
            ToastUtil.showXMToast("请有网时再试")
            return
        }
        //伴奏时播放伴奏
        if(bgMusicBean?.isAccompaniment == true){
            fragment.mCurBgMusicItem?.accompanimentPath?.let {
                fragment.playBgMusic(it)
            }
        }else{
            fragment.mCurBgMusicItem?.musicPath?.let {
                fragment.playBgMusic(it)
            }
        }
    }

}
