/*
 * Supplies the load-more footer for BaseQuickAdapter lists. It inflates one layout and returns its
 * child views for the loading, complete, end and failure states. The end state can show text given
 * to the constructor.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R

class CommunitySimpleLoadMoreView(loadEndText: String) : BaseLoadMoreView() {

    private var mLoadEndText = ""

    init {
        mLoadEndText = loadEndText
    }

    override fun getRootView(parent: ViewGroup): View =
        parent.getItemView(R.layout.layout_community_simple_load_more)

    override fun getLoadingView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_loading_view)

    override fun getLoadComplete(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View {
        // An empty string leaves the layout's own end text unchanged.
        if (mLoadEndText.isNotEmpty()) {
            holder.setText(R.id.load_more_load_end_text_view, mLoadEndText)
        }
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_fail_view)

}
