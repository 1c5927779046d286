/*
 * Shows a list of titles from layout_title_list. Each TitleEntity puts its title in the
 * title_content view, and items of any other IBaseModelEntity type are left unbound.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

class VideoTitleListAdapter(datas: MutableList<IBaseModelEntity>) : BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>(R.layout.layout_title_list,datas) {
    override fun convert(helper: BaseViewHolder, item: IBaseModelEntity) {
        if (item is TitleEntity){
            helper.setText(R.id.title_content,item.title)
        }
    }

}
