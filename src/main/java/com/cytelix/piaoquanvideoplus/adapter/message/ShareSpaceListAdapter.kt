/*
 * Binds share-space messages into list rows with load-more support. Each row shows the video
 * cover, the name and avatar of the first acting user, a summary with the total user count, the
 * time, a stacked avatar row and a read or unread state. The divider's top constraint changes
 * depending on whether more than one acting user is listed. The read status controls both an
 * indicator view and the row background.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.view.user.MessageUserAvatars

class ShareSpaceListAdapter(layoutResId: Int, data: MutableList<ShareSpaceMessage>?) :
    BaseQuickAdapter<ShareSpaceMessage, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: ShareSpaceMessage) {

        // For status 2, 3 or 6 the cover is not loaded, and the local failure image is shown
        // instead.
        if (item.relVideoData.status == 2 || item.relVideoData.status == 3 || item.relVideoData.status == 6) {
            helper.setImageResource(
                R.id.video_thumbnail,
                R.mipmap.video_loader_fail
            )
        } else {
            ImageLoader.getInstance().displayImage(
                item.relVideoData.coverImg?.coverImgPath,
                R.color.c666666,
                R.mipmap.video_loader_fail, helper.getView<ImageView>(R.id.video_thumbnail)
            )
        }

        // Only the first entry of bizActionUserDatas is named. An empty list leaves user null, so
        // the fixed fallback name and the default icon are used.
        var user = if (item.bizActionUserDatas.isNotEmpty()) {
            item.bizActionUserDatas[0]
        } else {
            null
        }
        var userName = user?.nickName ?: "神秘人"
        helper.setText(R.id.user_name, userName)
        ImageLoader.getInstance().displayImage(
            user?.avatarUrl,
            R.mipmap.message_defalut_user_icon,
            helper.getView<ImageView>(R.id.message_user_icon)
        )

        // With userCount 3 the text gets a prefix holding 3; a count of 0 or 1 gives no prefix.
        val showAvatars = if (item.userCount > 1) "等${item.userCount}人" else ""
        helper.setText(R.id.user_des, "${showAvatars}对视频感兴趣")
        helper.setText(R.id.user_time, item.createTimeDesc)
        helper.getView<MessageUserAvatars>(R.id.message_user_avatars)
            .setAvatars(item.bizActionUserDatas, item.userCount)

        val line = helper.getView<View>(R.id.item_divider_line)
        val lineLayoutParams = line.layoutParams as ConstraintLayout.LayoutParams
        // With zero or one action users the divider is anchored below video_fun, otherwise below
        // message_user_avatars. Both cases assign the constraint because recycled rows keep the
        // layout params from their previous bind.
        if (item.bizActionUserDatas.size <= 1) {
            lineLayoutParams.topToBottom = R.id.video_fun

        } else {
            lineLayoutParams.topToBottom = R.id.message_user_avatars
        }

        // readStatus 1 hides the unread marker and uses item_bg; any other value shows the marker
        // on message_not_read_bg.
        helper.setGone(R.id.user_isread, item.readStatus == 1)
        helper.setBackgroundResource(
            R.id.message_content_bg,
            if (item.readStatus == 1) R.color.item_bg else R.color.message_not_read_bg
        )
    }
}
