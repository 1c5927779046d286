/*
 * Supplies the list footer through the adapter library's BaseLoadMoreView, which shows the view
 * returned for each load-more state. The root is inflated from layout_video_list_load_more. The
 * loading, end and fail states all resolve to the same view, the one with id loading from the
 * duoshan R class. The complete state uses load_more_load_end_view.
 */
package com.cytelix.piaoquanvideoplus.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R

class CustomImageTxtLoadMoreView constructor() : BaseLoadMoreView() {

    private var mLoadEndText = ""
    private var mLoadEndTextColor = 0

    constructor(loadEndText: String, loadEndTextColor: Int) : this() {
        mLoadEndText = loadEndText
        mLoadEndTextColor = loadEndTextColor
    }

    override fun getRootView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.layout_video_list_load_more, null)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(com.bytesflow.musicvideoplus.duoshan.R.id.loading)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(com.bytesflow.musicvideoplus.duoshan.R.id.loading)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(com.bytesflow.musicvideoplus.duoshan.R.id.loading)
    }

}
