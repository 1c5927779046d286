/*
 * Reacts to taps on an item's select_next view in the search window's list. The window is
 * dismissed and playMusic(false, null) is called first. Then the tapped item is reported and
 * passed to the static selection listener: a Music item directly as a clone, and a
 * VideoChooseMusicBean only after serachData2CardPointData converts it. Taps on any other child
 * view are ignored.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.view.dialog.DialogHelper

internal class SerachMusicWindowItemChildClickListener (private val searchWindow: SerachMusicWindow) : OnItemChildClickListener{
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int) {
        if (view.id == R.id.select_next) {
            // These two calls run for every item type, even one that is neither Music nor
            // VideoChooseMusicBean.
            searchWindow.dismiss()
            searchWindow.playMusic(false, null)
            val musicTemp = adapter.data[i]
            val serachItem = musicTemp as? Music
            if (serachItem != null) {
                logReport(82,
                        0,
                        ("{\"" + "musicName: " + "\": " + serachItem.musicName
                                + "" + ","
                                + "\"" + "musicId: " + "\": " + serachItem.musicId + "}"))
                // The listener gets a copy, not the adapter's own object; when clone returns null,
                // nothing is selected.
                serachItem.clone()?.let { SerachMusicWindow.sListener?.onItemSelected(it) }
            } else {
                val serachData = musicTemp as? VideoChooseMusicBean
                if (serachData != null) {
                    logReport(82,
                            0,
                            ("{\"" + "musicName: " + "\": " + serachData.musicName
                                    + "" + ","
                                    + "\"" + "musicId: " + "\": " + serachData.musicId + "}"))
                    // Here selection waits on the conversion: the listener fires from the success
                    // callback, and on failure a dialog is shown instead.
                    searchWindow.serachData2CardPointData(serachData, {
                        SerachMusicWindow.sListener?.onItemSelected(it)
                    }, {
                        // The dialog's second action calls dismiss on the window again.
                        DialogHelper.showDialog(
                                DialogHelper.SHOW_TYPE.TYPE_0,
                                "加载音乐失败，请重\n新选择音乐",
                                "",
                                null,
                                "知道了",
                                { },
                                { searchWindow.dismiss() })
                    })
                }
            }
        }
    }

}
