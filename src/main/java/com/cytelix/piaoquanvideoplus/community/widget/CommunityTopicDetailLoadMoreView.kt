/*
 * Supplies the load-more footer for a BaseQuickAdapter list from its own layout. getRootView
 * inflates that layout, and the other four overrides return its child views for the loading,
 * complete, end and failed states. The BaseLoadMoreView base class switches between these views,
 * so every id used here must exist in the layout.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R

class CommunityTopicDetailLoadMoreView : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.layout_community_topic_detail_load_more)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }
}
