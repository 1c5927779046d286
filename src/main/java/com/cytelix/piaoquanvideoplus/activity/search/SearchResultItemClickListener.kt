/*
 * Handles taps in the mixed search result list by branching on each row's view type. User rows
 * open that user's page. Video rows and recommended-video rows open the detail screen with every
 * row of the same type. The "more users" row expands the user section in two stages, both tracked
 * on the more item itself. While pageNum is 1 it inserts users already held in remainUserResults;
 * after that it requests pages of 10 from the server, using the loading flag to ignore taps while
 * a request is in flight. New users are always placed right after the last existing user row.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.adapter.SearchResultAdapter
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.module.http.http.BaseResponseSubscriber

class SearchResultItemClickListener(private val resultAdapter: SearchResultAdapter, private val activity: SearchActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (adapter.getItemViewType(position)) {
            3 -> {
                // "more users" item
                val moreItem = adapter.data[position] as UserResultMoreItem

                // First page: the remaining users are already loaded
                if (moreItem.pageNum == 1) {

                    // Find the last user item
                    var currentHeaderPosition = -1
                    // This walks backwards from the end. After previous(), nextIndex() is the
                    // index of the element just returned, so the loop finds the last user row;
                    // with no user rows the value stays -1 and the insert goes to index 0.
                    val iterator = resultAdapter.data.listIterator(resultAdapter.data.size)
                    while (iterator.hasPrevious()) {
                        if (iterator.previous().itemType == 1) {
                            currentHeaderPosition = iterator.nextIndex()
                            break
                        }
                    }

                    // Add remaining results
                    resultAdapter.addData(currentHeaderPosition + 1, moreItem.remainUserResults)

                    // Find the more item position
                    var userItemPosition = -1
                    // The more row is searched for after the insert, because adding users shifts
                    // its index.
                    for ((itemPosition, item) in resultAdapter.data.withIndex()) {
                        if (item.itemType == 3) {
                            userItemPosition = itemPosition
                            break
                        }
                    }

                    // refresh or remove more item
                    if (moreItem.remainUserResults.size < 8) {
                        // Fewer than 8 preloaded users ends the expansion here. For example, 5
                        // removes the row, while 8 keeps it and lowers count by 8.
                        resultAdapter.remove(userItemPosition)
                    } else {
                        moreItem.count -= moreItem.remainUserResults.size
                        resultAdapter.notifyItemChanged(userItemPosition)
                    }

                    // Once pageNum is past 1, every later tap on this row goes to the server
                    // request below, which asks for page pageNum.
                    moreItem.pageNum += 1
                    return
                }

                // Repeat taps are dropped while a page is still loading.
                if (moreItem.loading) {
                    return
                }

                // Add loading
                moreItem.loading = true

                // refresh
                resultAdapter.notifyItemChanged(position)

                // loading data
                rxManager.add(RequestService.getInstance().searchUser(resultAdapter.keyword, 10, moreItem.pageNum).subscribe(object : BaseResponseSubscriber<SearchUserResultBean>() {
                    // Inserts the returned users after the last user row, then either keeps the
                    // more row or removes it.
                    override fun responseOnNext(t: SearchUserResultBean) {
                        if (t.users.isNotEmpty()) {
                            // Find the last user item
                            var currentHeaderPosition = -1
                            val iterator = resultAdapter.data.listIterator(resultAdapter.data.size)
                            while (iterator.hasPrevious()) {
                                if (iterator.previous().itemType == 1) {
                                    currentHeaderPosition = iterator.nextIndex()
                                    break
                                }
                            }
                            // Add remaining results
                            resultAdapter.addData(currentHeaderPosition + 1, t.users)

                            // Find the more item position
                            var userItemPosition = -1
                            for ((itemPosition, item) in resultAdapter.data.withIndex()) {
                                if (item.itemType == 3) {
                                    userItemPosition = itemPosition
                                    break
                                }
                            }

                            // For example, with count 25 and 10 users returned, 15 remain, so the
                            // row stays and its page advances. If 7 are returned, or count is 10
                            // and 10 are returned, the row is removed.
                            val remainUserCount = moreItem.count - t.users.size

                            // The more item stays while a full page came back and users remain
                            if (t.users.size >= 10 && remainUserCount > 0) {
                                // refresh more item
                                moreItem.pageNum += 1
                                // loading is reset only when the row stays; a removed row is never
                                // tapped again.
                                moreItem.loading = false
                                moreItem.count = remainUserCount
                                resultAdapter.notifyItemChanged(userItemPosition)
                            } else {
                                // remove more item
                                resultAdapter.remove(userItemPosition)
                            }
                        } else {
                            // Find the more item position
                            var userItemPosition = -1
                            // An empty page means no users are left, so the more row is dropped.
                            for ((itemPosition, item) in resultAdapter.data.withIndex()) {
                                if (item.itemType == 3) {
                                    userItemPosition = itemPosition
                                    break
                                }
                            }

                            // remove more item
                            resultAdapter.remove(userItemPosition)
                        }
                    }

                    override fun responseOnError(msg: String?) {
                        super.responseOnError(msg)
                        // A failed page leaves the item tappable again, so the user can retry
                        moreItem.loading = false
                        // Resetting loading and redrawing the row lets the next tap request the
                        // same pageNum again.
                        resultAdapter.notifyItemChanged(position)
                    }
                }))
            }
            1 -> {
                // user item
                val searchUserBean = resultAdapter.data[position] as SearchUserBean

                UserMainPageActivity.launchActivity(activity, searchUserBean.wxUserInfoSimpleVO.uid)
            }
            2018 -> {
                // video item
                val videoBean = resultAdapter.data[position] as VideoBean

                var videos = arrayListOf<VideoBean>()

                // video items
                resultAdapter.data.forEach {
                    if (it.itemType == 2018) {
                        videos.add(it as VideoBean)
                    }
                }

                // Passes every video row in list order, the tapped one, and the activity's current
                // searchResultPageNum and keyword, so the detail screen gets the whole result set
                // and the current paging position.
                VideoDetailActivity.launchVideoDetailFromSearch(activity, videos, videoBean, activity.searchResultPageNum, resultAdapter.keyword)
            }
            7 -> {

                // recommended video item
                val searchVideo = resultAdapter.data[position] as SearchHotVideo

                // current video bean
                val videoBean = searchVideo.videoEntity

                // video items
                val videoBeans = arrayListOf<VideoBean>()

                // video bean items
                resultAdapter.data.forEach {
                    // Only type 7 rows are collected. Their videoEntity is unwrapped so the detail
                    // screen gets plain VideoBeans. No page number or keyword is passed for
                    // recommendations.
                    if (it.itemType == 7) {
                        videoBeans.add((it as SearchHotVideo).videoEntity)
                    }
                }

                VideoDetailActivity.launchVideoDetailFromSearchRecommend(activity, videoBeans, videoBean)
            }
        }
    }


}
