/*
 * Shows a row of cover images from layout_conver_list. For each ConverEntity it loads the image
 * from the entity's path with Glide and shows the gougou mark when the entity's selection status
 * is set. Items of any other type only get their image view centered.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

class ConverListAdapter(datas: MutableList<IBaseModelEntity>) :
    BaseQuickAdapter<IBaseModelEntity, BaseViewHolder>(R.layout.layout_conver_list, datas) {
    override fun convert(helper: BaseViewHolder, item: IBaseModelEntity) {
        // The cast needs the image's parent to be a LinearLayout. The gravity is set to center and
        // the params are assigned back so the view lays out again with it.
        val layoutParams = helper.getView<ImageView>(R.id.conver).layoutParams as LinearLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        helper.getView<ImageView>(R.id.conver).layoutParams = layoutParams
        if (item is ConverEntity) {
            helper.setVisible(R.id.gougou,item.itemStatus.select)
            Glide.with(context).load(item.path).into(helper.getView<ImageView>(R.id.conver))
        }
    }
}
