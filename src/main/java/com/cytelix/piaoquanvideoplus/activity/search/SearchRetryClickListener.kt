/*
 * Retry button handler that runs the search again for whatever is now in the search box, trimmed,
 * or clears the results if the box is blank.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import android.view.View
import android.widget.EditText
import com.cytelix.piaoquanvideoplus.R

class SearchRetryClickListener(private val subscriber: SearchResultSubscriber) : View.OnClickListener {
    override fun onClick(v: View?) {
        val keyword = subscriber.activity.findViewById<EditText>(R.id.edit_search).text.toString().trim()
        if (!keyword.isNullOrBlank()) {
            subscriber.activity.search(keyword, 3, false)
        } else {
            subscriber.activity.clearSearchResult()
        }
    }
}
