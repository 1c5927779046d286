/*
 * Receives the combined video-and-user search reply for one keyword and hands it to the activity
 * to render. Error codes 1025 and 1052 become a toast plus an empty result, so the activity still
 * runs its normal result handling with nothing in it. Any other error code switches the screen to
 * the network error layout and wires a retry button.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.ToastUtil

/**
 * activity is internal so that SearchRetryClickListener can reach the screen through this
 * subscriber.
 */
class SearchResultSubscriber(internal val activity: SearchActivity, private val keyword: String) :
        BaseResponseSubscriber<SearchAllResultBean>() {
    public override fun responseOnNext(t: SearchAllResultBean) {
        activity.handleSearchResult(t, keyword)
    }


    override fun responseOnErrorCode(result: Int, message: String) {
        super.responseOnErrorCode(result, message)
        if (result == 1025 || result == 1052) {
            ToastUtil.showToast(message)
            val searchResultBean = SearchAllResultBean(SearchVideoResultBean(0, arrayListOf<VideoBean>()), SearchUserResultBean(0, arrayListOf<SearchUserBean>()))
            activity.handleSearchResult(searchResultBean, keyword)
        } else {
            // Only the error layout is shown; the result list, the other search list and the
            // loading view are all hidden.
            activity.findViewById<RelativeLayout>(R.id.search_network_error_layout).visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.search_result_recycler_view).visibility = View.GONE
            activity.findViewById<RecyclerView>(R.id.search_recycler_view).visibility = View.GONE
            activity.findViewById<LinearLayout>(R.id.search_loading).visibility = View.GONE
            // Retry is wired when the error happens. The listener rereads the search box instead
            // of reusing this keyword.
            activity.findViewById<TextView>(R.id.search_retry_text).setOnClickListener(SearchRetryClickListener(this))
        }
    }
}
