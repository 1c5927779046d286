/*
 * Click listener for a search tag. It sends the tag's trimmed text to the search listener of the
 * SearchAdapter that owns the tag adapter.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.text.TextUtils
import android.view.View

internal class SearchTagClickListener(private val tagAdapter: SearchAdapter.SearchTagLayoutAdapter, private val text: String?) : View.OnClickListener {
    override fun onClick(v: View) {
        // Null, empty or whitespace-only text is ignored, and a null searchListener turns the call
        // into a no-op.
        if (!TextUtils.isEmpty(text?.trim())) {
            tagAdapter.searchAdapter.searchListener?.onWordSearch(text?.trim())
        }
    }
}
