/*
 * Supplies the list footer for the adapter library's load-more feature, mapping loading, complete,
 * end and fail to separate children of custom_view_load_more. The end state's text and colour can
 * be overridden through the two-argument constructor, and they are applied each time the end view
 * is requested.
 */
package com.cytelix.piaoquanvideoplus.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R

class CustomLoadMoreView constructor() : BaseLoadMoreView() {

    private var mLoadEndText = ""
    private var mLoadEndTextColor = 0

    constructor(loadEndText: String, loadEndTextColor: Int) : this() {
        mLoadEndText = loadEndText
        mLoadEndTextColor = loadEndTextColor
    }

    override fun getRootView(parent: ViewGroup): View {
        // Inflated against the parent with attachToRoot false, so the layout's own layout params
        // are kept while the view is not attached here.
        return LayoutInflater.from(parent.context).inflate(R.layout.custom_view_load_more, parent, false)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {

        // An empty string, the default from the no-argument constructor, leaves the text defined
        // in the layout.
        if (mLoadEndText.isNotEmpty()) {
            holder.setText(R.id.load_more_load_end_text, mLoadEndText)
        }
        // The value is used as a colour resource id, not an ARGB int; 0 leaves the layout's
        // colour, so CustomLoadMoreView() changes neither text nor colour.
        if (mLoadEndTextColor != 0) {
            holder.setTextColorRes(R.id.load_more_load_end_text, mLoadEndTextColor)
        }
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }

}
