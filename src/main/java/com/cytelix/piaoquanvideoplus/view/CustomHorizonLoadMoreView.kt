/*
 * A load-more footer for the BaseRecyclerViewAdapterHelper adapter. It inflates a horizontal
 * layout and gives the adapter the child view to show for each load state.
 */
package com.cytelix.piaoquanvideoplus.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R

class CustomHorizonLoadMoreView : BaseLoadMoreView() {
    /**
     * Load-complete and load-end return the same child view, so these two states look identical.
     */
    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getRootView(parent: ViewGroup): View {
        // attachToRoot is false because the adapter adds the inflated footer to the RecyclerView
        // itself.
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_view_horizon_load_more, parent, false)
        return inflate
    }
}
