/*
 * Toggles the topic search UI of TopicChooseActivity as the field changes: non-blank text shows
 * the clear button, darkens the search icon and queues a SearchRunnable one second later on the
 * activity's shared searchHandler; blank text cancels queued searches, hides the clear button,
 * restores the icon, reopens the keyboard and clears results.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter

class TopicSearchTextWatcher(private val activity: TopicChooseActivity) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        val topicET: EditText = activity.findViewById(R.id.topic_search_edit_text)
        // Whitespace-only input counts as blank, so "  " takes the clearing branch.
        if (topicET.text.toString().isNotBlank()) {
            activity.findViewById<ImageView>(R.id.topic_search_edit_clear).visibility =
                View.VISIBLE
            activity.findViewById<ImageView>(R.id.topic_search_icon)
                .setImageResource(
                    R.drawable.ic_community_topic_16_search_black
                )
            // Typing "cat" quickly leaves only one search for "cat", run 1000 ms after the last
            // keystroke.
            val searchKey = activity.findViewById<EditText>(R.id.topic_search_edit_text).text.toString()
            // Restart the pending search so it only runs once typing pauses
            activity.searchHandler.removeCallbacksAndMessages(null)
            activity.searchHandler.postDelayed(SearchRunnable(activity, searchKey), 1000L)
        } else {
            // Without this, a search queued before the field was emptied would still run after the
            // results are cleared.
            activity.searchHandler.removeCallbacksAndMessages(null)
            activity.findViewById<ImageView>(R.id.topic_search_edit_clear).visibility = View.GONE
            activity.findViewById<ImageView>(R.id.topic_search_icon)
                .setImageResource(
                    R.drawable.ic_community_topic_16_search
                )
            KeyBoardUtils.openKeybord(
                activity.findViewById<EditText>(R.id.topic_search_edit_text),
                activity
            )
            activity.clearSearchResult()
        }
    }
}
