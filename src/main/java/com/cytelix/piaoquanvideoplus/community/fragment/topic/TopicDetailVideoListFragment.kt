/*
 * Shows one topic's videos in the order given by the type argument, where 0 is hot and 1 is new,
 * paging ten at a time from CommunityService.topicHotList or topicNewList into a
 * CommunityVideoListView. newInstance puts type and topicId into the arguments. onCreate reads
 * them and picks the page-source string, and onViewCreated builds the skeleton, reports a page
 * view, wires the list and loads page 1 at once. mPageNum works as in the subscribe fragment: a
 * refresh resets it to 1, and each successful response advances it. Whether playback counts as
 * visible depends on the host TopicDetailActivity.
 */
package com.cytelix.piaoquanvideoplus.community.fragment.topic

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.widget.CommunityVideoListView
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView

class TopicDetailVideoListFragment : BaseFragment(), CommunityVideoListView.CommunityVideoListListener {
    private var mSkeletonLoadingView: SkeletonLoadingView? = null
    /**
     * The topic whose videos are fetched. It is 0 when the argument is absent.
     */
    private var topicId: Int = 0
    /**
     * 0 requests the hot list and 1 the new list. Any other value makes requestData send nothing.
     */
    private var type: Int = 0
    private var mPageNum: Int = 1
    /**
     * The default matches type 0. onCreate replaces it before any view is built.
     */
    private var mPageSource: String = "hotTopicDetailPage"
    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_detail_video_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for a missing key, and the elvis operator covers missing
        // arguments. Without arguments, the fragment asks for the hot list of topic 0.
        type = arguments?.getInt("type") ?: 0
        topicId = arguments?.getInt("topicId") ?: 0
        // Every type other than 0 gets the new-page source, including values that requestData does
        // not request.
        mPageSource = if (type == 0) {
            "hotTopicDetailPage"
        } else {
            "newTopicDetailPage"
        }
        Log.e("onCreate", "type = $type , topicId = $topicId")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSkeletonLoadingView = SkeletonBuilder(context)
            .setVerticalBias(0.3F)
            .setSkeletonLayoutId(R.layout.layout_skeleton_video)
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            .setEmptyIcon(R.mipmap.pic_video)
            .setErrorClickListener(View.OnClickListener {
                requestData(true)
            })
            .setEmptyText("没有内容")
            .build()
        // The page view is reported each time the view is created, tagged with the source chosen
        // in onCreate.
        bizTypeAndObjectTypeReport(BizTypeAndObjectType(businessType = "pageView"), null, mPageSource)
        view.findViewById<CommunityVideoListView>(R.id.topic_video_list_view).setEmptyView(mSkeletonLoadingView!!)
        view.findViewById<CommunityVideoListView>(R.id.topic_video_list_view)
            .setCommunityVideoListListener(if (type == 0) 3 else 4, this, true, true)
        // Loads at once instead of waiting for lazyLoadData as CommunityTopicSubscribeFragment
        // does.
        requestData(true)
    }

    fun resumePlay() {
        requireView().findViewById<CommunityVideoListView>(R.id.topic_video_list_view).doResume()
    }

    override fun isShow(): Boolean {
        val activity = activity as? TopicDetailActivity
        // True only when the host is a TopicDetailActivity that is resumed and reports this type's
        // page as shown. A sibling list of the other type in the same activity therefore returns
        // false.
        return (activity != null && activity.isResume && activity.isPageShow(type))
    }

    override fun requestData(refresh: Boolean) {
        // A refresh here does no login check and does not reset mRxManager; it only rewinds the
        // page and shows Loading.
        if (refresh) {
            mPageNum = 1
            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Loading
        }
        // The two branches differ only in the endpoint; their handlers are identical.
        val subscription = when (type) {
            0 -> CommunityService
                .getInstance()
                .topicHotList(topicId, mPageNum, 10)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>(true) {
                    override fun responseOnNext(t: List<VideoBean>) {
                        val list = t.toMutableList()
                        // toMutableList copies the list but keeps the same VideoBean objects, so
                        // the tags set on t also reach list.
                        t.forEach { it.belongPageSource = mPageSource }
                        if (list.isEmpty() && refresh) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Empty
                        }
                        requireView().findViewById<CommunityVideoListView>(R.id.topic_video_list_view).setRequestData(list, refresh)
                        // The page advances even when the response was empty.
                        mPageNum++
                    }

                    override fun responseOnError(message: String) {
                        super.responseOnError(message)
                        requireView().findViewById<CommunityVideoListView>(R.id.topic_video_list_view).setRequestError(message, refresh)
                        // Fail shows only when a refresh fails and the list is empty. A failed
                        // later page, or a failed refresh over existing items, leaves the status
                        // as it was.
                        if (refresh && requireView().findViewById<CommunityVideoListView>(R.id.topic_video_list_view).isEmpty()) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Fail
                        }
                    }
                })

            1 -> CommunityService
                .getInstance()
                .topicNewList(topicId, mPageNum, 10)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>(true) {
                    override fun responseOnNext(t: List<VideoBean>) {
                        val list = t.toMutableList()
                        t.forEach { it.belongPageSource = mPageSource }
                        if (list.isEmpty() && refresh) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Empty
                        }
                        requireView().findViewById<CommunityVideoListView>(R.id.topic_video_list_view).setRequestData(list, refresh)
                        mPageNum++
                    }

                    override fun responseOnError(message: String) {
                        super.responseOnError(message)
                        requireView().findViewById<CommunityVideoListView>(R.id.topic_video_list_view).setRequestError(message, refresh)
                        if (refresh && requireView().findViewById<CommunityVideoListView>(R.id.topic_video_list_view).isEmpty()) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Fail
                        }
                    }
                })
            else -> null
        }
        if (subscription != null) {
            mRxManager.add(subscription)
        }
    }

    companion object {
        /**
         * Passing values through arguments means onCreate can read them again when the fragment is
         * recreated.
         */
        fun newInstance(type: Int, topicId: Int): TopicDetailVideoListFragment {
            val fragment = TopicDetailVideoListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("topicId", topicId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
