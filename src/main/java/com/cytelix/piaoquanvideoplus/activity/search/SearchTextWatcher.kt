/*
 * Debounces search-as-you-type. Each edit of a non-blank search box cancels anything pending on
 * the activity's searchHandler and schedules a search 1000 ms later, so only text left unchanged
 * for a full second is searched. A blank box cancels the pending search, hides the clear button,
 * reopens the keyboard and clears the results.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter

class SearchTextWatcher(internal val activity: SearchActivity) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        if (!activity.findViewById<EditText>(R.id.edit_search).text.toString().isNullOrBlank()) {
            activity.findViewById<ImageView>(R.id.btn_clear_keyword).visibility = View.VISIBLE
            // The input is captured untrimmed; SearchTextChangeRunnable trims it when it runs.
            val currentInput = activity.findViewById<EditText>(R.id.edit_search).text.toString()
            // removeCallbacksAndMessages(null) drops every pending callback on this handler, not
            // only earlier searches.
            activity.searchHandler.removeCallbacksAndMessages(null)
            activity.searchHandler.postDelayed(SearchTextChangeRunnable(this, currentInput), 1000)
        } else {
            activity.searchHandler.removeCallbacksAndMessages(null)
            activity.findViewById<ImageView>(R.id.btn_clear_keyword).visibility = View.GONE
            KeyBoardUtils.openKeybord(activity.findViewById<EditText>(R.id.edit_search), activity)

            activity.clearSearchResult()
        }
    }
}
