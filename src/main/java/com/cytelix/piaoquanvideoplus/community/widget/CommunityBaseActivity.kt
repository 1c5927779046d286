/*
 * Fetches a topic by id through CommunityService and opens TopicDetailActivity with the TopicInfo
 * the subscriber receives; all requests go into one RxManager created on first use and shared
 * across calls.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.content.Context
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo

/**
 * 社区页面的跳转。
 */
object CommunityBaseActivity {

    private val mRxManager by lazy { RxManager() }

    /** 按 id 取话题详情后打开话题页 */
    fun startTopicActivity(context: Context, topicId: Int) {
        mRxManager.add(CommunityService.getInstance().communityTopicDetail(topicId)
            .subscribe(object : BaseResponseSubscriber<TopicInfo>(true) {
                override fun responseOnNext(t: TopicInfo) {
                    // The context captured by startTopicActivity is used here, when the result
                    // arrives rather than when the call was made.
                    TopicDetailActivity.launchActivity(context, t)
                }
            }))
    }
}
