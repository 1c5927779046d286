/*
 * Loads the next page of search results when the adapter's load-more footer fires. It picks one
 * source from the constructor flags: videos if hasVideo, otherwise users if hasUsers, otherwise a
 * single batch of recommended videos. Video and user paging share activity.searchResultPageNum
 * with 10 items per page. That counter advances only when a non-empty page is appended, so a
 * failed request is retried with the same page number.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.adapter.SearchResultAdapter
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.common.rxManager

class SearchResultLoadMoreListener(private val hasVideo: Boolean, private val adapter: SearchResultAdapter,
                                   private val hasUsers: Boolean, private val activity: SearchActivity,
                                   private val searchResultBean: SearchAllResultBean,
                                   private val keyword: String) : OnLoadMoreListener {

    override fun onLoadMore() {
        if (hasVideo) {
            rxManager.add(RequestService.getInstance().searchVideo(keyword, 10, activity.searchResultPageNum).subscribe
            (object : BaseResponseSubscriber<SearchVideoResultBean>() {
                public override fun responseOnNext(t: SearchVideoResultBean) {
                    // A null or empty page means the results are used up, and loadMoreEnd stops
                    // further load-more calls.
                    if (t.videos.isNullOrEmpty()) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else {
                        // The counter is bumped only on success. For example, if page 2 arrives,
                        // the next onLoadMore asks for page 3.
                        activity.searchResultPageNum += 1
                        adapter.addData(t.videos)
                        adapter.loadMoreModule.loadMoreComplete()
                    }
                }

                override fun responseOnError(msg: String?) {
                    super.responseOnError(msg)
                    // loadMoreFail lets the footer offer another try, and the request reuses the
                    // unchanged page counter.
                    adapter.loadMoreModule.loadMoreFail()
                }
            }))
        } else if (hasUsers) {
            rxManager.add(RequestService.getInstance().searchUser(keyword, 10, activity.searchResultPageNum).subscribe
            (object : BaseResponseSubscriber<SearchUserResultBean>() {
                public override fun responseOnNext(t: SearchUserResultBean) {
                    if (t.users.isNullOrEmpty()) {
                        adapter.loadMoreModule.loadMoreEnd()
                    } else {
                        activity.searchResultPageNum += 1
                        adapter.addData(t.users)
                        adapter.loadMoreModule.loadMoreComplete()
                    }
                }

                override fun responseOnError(msg: String?) {
                    super.responseOnError(msg)
                    adapter.loadMoreModule.loadMoreFail()
                }
            }))
        } else {
            // With no videos and no users, one page of recommendations is appended, preceded by a
            // description row, but only if any recommendations came back.
            rxManager.add(RequestService.getInstance().getSearchRecommendVideos(1).subscribe(object : BaseResponseSubscriber<List<SearchHotVideo>>() {
                override fun responseOnNext(t: List<SearchHotVideo>) {
                    if (t.isNotEmpty()) {
                        adapter.addData(SearchRecommendDescItem())
                        adapter.addData(t)
                    }
                }

                override fun requestComplete() {
                    super.requestComplete()
                    // Paging is ended from requestComplete, whether or not any recommendations
                    // were added. Passing true asks the library's load-more module to hide the end
                    // footer.
                    adapter.loadMoreModule.loadMoreEnd(true)
                }
            }))
        }
    }
}
