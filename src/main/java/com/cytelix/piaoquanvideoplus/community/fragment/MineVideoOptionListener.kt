/*
 * Maps the text of the chosen popup option for one video to an action: unlike, like, edit through
 * the publish screen, or delete by id. The like labels are compared with literal strings and the
 * others with string resources; text that matches none does nothing.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.content.Context
import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.favoriteVideo
import com.cytelix.piaoquanvideoplus.common.unFavoriteVideo
import com.cytelix.piaoquanvideoplus.common.video.deleteVideo

class MineVideoOptionListener(
    private val ctx: Context,
    private val entity: VideoBean
) : OnSelectListener {

    override fun onSelect(position: Int, text: String?) {
        if (text == "取消点赞") {
            unFavoriteVideo(ctx, entity, false)
        } else if (text == "点赞") {
            favoriteVideo(ctx, entity, false)
        } else if (text == ctx.getString(R.string.mine_video_edit)) {
            VideoPublishActivity.launchActivityForEdit(ctx, entity)
        } else if (text == ctx.getString(R.string.mine_video_delete)) {
            deleteVideo(ctx, entity.id)
        }
    }

}
