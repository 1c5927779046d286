/*
 * Reacts to the select_next child of a search result row by calling playMusic(false, null) and
 * logging a type-82 report. The choice is then handed to the static SerachActivity.sListener. A
 * Music item is cloned, delivered and the activity closed. A VideoChooseMusicBean is first
 * converted through serachData2CardPointData, and a failed conversion shows a dialog whose button
 * closes the activity.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.view.dialog.DialogHelper

class SerachItemChildClickListener(private val activity: SerachActivity) : OnItemChildClickListener {
  override fun onItemChildClick(
    adapter: BaseQuickAdapter<*, *>,
    view: View,
    position: Int
  ) {
    // Clicks on any other child view do nothing.
    if (view.id == R.id.select_next) {
      activity.playMusic(false, null)
      adapter.data[position].let { music ->
        if (music is Music) {
            logReport(
                    type = 82, extParams = "{\"musicName: \": ${music.musicName},\"musicId: \": ${music.musicId}}"
            )
        }
        if (music is VideoChooseMusicBean) {
            logReport(
                    type = 82, extParams = "{\"musicName: \": ${music.musicName},\"musicId: \": ${music.musicId}}"
            )
        }
        if (music is Music) {
          // If clone returns null, nothing is delivered and the activity stays open.
          music.clone()?.let {
            SerachActivity.sListener?.onItemSelected(it)
            activity.finish()
          }
          return
        }
        if (music is VideoChooseMusicBean) {//此处表示搜索出来的卡点音乐数据转卡点音乐bean
          // On success the converted item reaches the listener, but the activity isn't finished
          // here.
          activity.serachData2CardPointData(music, {
            SerachActivity.sListener?.onItemSelected(it)
          }, {
            DialogHelper.showDialog(
              DialogHelper.SHOW_TYPE.TYPE_0,
              title = "加载音乐失败，请重\n新选择音乐",
              affirm = "知道了",
              cancelListener = {},
              affirmListener = {
                activity.finish()
              }
            )
          })
        }
      }
    }
  }
}
