/*
 * Handles taps on child views inside the fragment's list rows and dispatches on the tapped view's
 * id. Tapping a video's more icon builds a centred XPopup list from two parallel label and icon
 * lists. The chosen label is then mapped back to an unfavorite, favorite, edit or delete call.
 * Tapping an upload's more icon offers giving up the upload behind a confirmation dialog. Other
 * ids open the draft list or toggle the fragment's sort order. Rows are read from
 * fragment.mMineListAdapter.data by the tapped position, so that data must match what the list
 * shows.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

import android.view.View
import com.cytelix.piaoquanvideoplus.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.cytelix.piaoquanvideoplus.adapter.UploadItem
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.favoriteVideo
import com.cytelix.piaoquanvideoplus.common.unFavoriteVideo
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.common.video.deleteVideo
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import com.cytelix.piaoquanvideoplus.videocreate.activity.MyDraftListActivity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.PushItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.pushDraftLog
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity

class MineItemChildClickListener(private val fragment:MineVideoListFragment): OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // fragment.context is null once the fragment is detached, and in that case the tap is
        // ignored.
        val context = fragment.context
        if (context != null) {
                when (view.id) {
                    R.id.video_mine_more_icon -> {
                        // Only VideoBean rows get a menu. A tap on any other row type at this
                        // position does nothing.
                        val item = fragment.mMineListAdapter.data[position]
                        if (item is VideoBean) {
                            // The two lists stay parallel: each label added is matched by one
                            // icon, so label i is drawn with icon i.
                            val stringList = ArrayList<String>()
                            val iconResList = ArrayList<Int>()
                            // Favorite and edit entries are offered only when
                            // isAuditAndTranscodeAvailable is true. For example, an available
                            // video that is not favorited gives [favorite, edit, delete], while an
                            // unavailable one gives only [delete].
                            if (item.isAuditAndTranscodeAvailable) {
                                //我喜欢的
                                val likeStr = if (item.favorited) {
                                    context
                                        .getString(R.string.mine_video_cancel_favorite)
                                } else {
                                    context
                                        .getString(R.string.mine_video_favorite)
                                }
                                stringList.add(likeStr)
                                // The icon follows the current favorite state, in step with the
                                // label chosen above.
                                iconResList.add(
                                    if (item.favorited) R.mipmap.icon_my_like_do
                                    else R.mipmap.icon_my_point_like
                                )
                                //编辑
                                val editStr = context
                                    .getString(R.string.mine_video_edit)
                                stringList.add(editStr)
                                iconResList.add(R.mipmap.icon_my_point_make)
                            }
                            //删除
                            val deleteStr = context
                                .getString(R.string.mine_video_delete)
                            stringList.add(deleteStr)
                            iconResList.add(R.mipmap.icon_my_point_delete)

                            // The selection callback matches on the label text rather than the
                            // index, because the index of each entry shifts with the availability
                            // check. This relies on the four string resources being distinct.
                            XPopup.Builder(context)
                                .hasShadowBg(true)
                                .asCenterList(
                                    "",
                                    stringList.toTypedArray(), iconResList.toIntArray()
                                ) { index, text ->
                                    when (text) {
                                        context.getString(R.string.mine_video_cancel_favorite) -> {
                                            unFavoriteVideo(context, item)
                                        }
                                        context.getString(R.string.mine_video_favorite) -> {
                                            favoriteVideo(context, item, false)
                                            ToastUtil.showToast("喜欢成功")
                                        }
                                        context.getString(R.string.mine_video_edit) -> {
                                            VideoPublishActivity.launchActivityForEdit(context, item)
                                        }
                                        context.getString(R.string.mine_video_delete) -> {
                                            // Only the video id is passed on.
                                            deleteVideo(context, item.id)
                                        }
                                    }
                                }
                                .bindItemLayout(R.layout.video_adapter_text_match)
                                .show()
                        }
                    }
                    // Upload rows get a menu with a single give-up entry and its matching icon.
                    R.id.video_upload_more_icon -> {
                        val deleteStr = context.getString(R.string.give_up_upload)
                        val stringList = arrayOf(deleteStr)
                        val iconResList = intArrayOf(R.mipmap.icon_my_point_giveup)
                        XPopup.Builder(context)
                            .hasShadowBg(true)
                            .asCenterList("", stringList, iconResList
                            ) { index, text ->
                                if (text == context.getString(R.string.give_up_upload)) {
                                    // Nothing is cancelled when the list entry is picked. The
                                    // upload is only cancelled if the user confirms in this
                                    // dialog.
                                    val tipsDialog = CommonTipsDialog(fragment.context)
                                    tipsDialog.setTitle("你确定要放弃视频上传吗？")
                                    tipsDialog.setContent("放弃后将不会保存草稿")
                                    tipsDialog.setConfirm("放弃") {
                                        // The row is read again at confirm time, using the
                                        // position captured when the icon was tapped. If that slot
                                        // no longer holds an UploadItem, confirm returns without
                                        // cancelling anything.
                                        val uploadItem =
                                            fragment.mMineListAdapter.data[position] as? UploadItem
                                                ?: return@setConfirm
                                        VideoUploadManager.cancelUpload(uploadItem.uploadId)
                                        ToastUtil.showToast("视频已放弃上传")
                                    }
                                    tipsDialog.show()

                                    // Button colours are set after show(), once the dialog is
                                    // already displayed.
                                    tipsDialog.setCancelTextColor("#999999")
                                    tipsDialog.setConfirmTextColor("#333333")
                                } else if (text == context.getString(R.string.upload_debug_info)) {
                                    val uploadItem =
                                        fragment.mMineListAdapter.data[position] as UploadItem
                                    val info = VideoUploadManager.getVideoUploadInfo(uploadItem.uploadId)
                                    if (info != null) {
                                        val infoDialog = CommonTipsDialog(context)
                                        infoDialog.setContent(info.toString())
                                        infoDialog.show()
                                    }
                                }
                            }
                            .bindItemLayout(R.layout.video_adapter_text_match)
                            .show()
                    }
                    // This is the same draft-list entry as the standalone my-create bar in
                    // MyCreateCountCallback. It logs the click first, then opens
                    // MyDraftListActivity.
                    com.bytesflow.musicvideoplus.duoshan.R.id.my_create_right -> {
                        pushDraftLog(PushItem.CLICK_IN_MY_DRAFT_CRREATE_FRAGMENT)
                        MyDraftListActivity.launchActivity(fragment.activity, 1)                    }
                    R.id.sort_view -> {
                        fragment.toggleSort()
                    }
                    else -> {}
                }
            }

    }

}
