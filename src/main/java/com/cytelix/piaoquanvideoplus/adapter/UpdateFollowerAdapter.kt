/*
 * Binds followed users to rows, and LoadMoreModule lets the list fetch further pages.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.UpdateFollower
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader

class UpdateFollowerAdapter(layoutResId: Int, data: MutableList<UpdateFollower>) : BaseQuickAdapter<UpdateFollower, BaseViewHolder>(layoutResId, data), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: UpdateFollower) {
        // The avatar is loaded as a circle, with a placeholder shown until the URL loads or if it
        // fails.
        ImageLoader.with(context)
                .asCircle()
                .url(item.avatarUrl)
                .placeHolder(R.mipmap.pic_personage)
                .into(helper.getView(R.id.follow_avatar_image))
        // The update flag shows only when updated is above zero; 0 or a negative value removes it.
        helper.setGone(R.id.update_flag, item.updated <= 0)
        helper.setText(R.id.avatar_nick, item.nickName)
    }

}
