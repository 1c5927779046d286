/*
 * Shows a fixed list of message-category entrances (fans, likes, comments, shares, notices), each
 * with an icon and an unread count. Counts are fetched from MessageService on every resume and
 * written into the adapter's items. Tapping an entrance clears its count locally and opens
 * MessageTabHeaderActivity for that category, titled by getName.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.Constants.InMessageTabType
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.message.UnReadInfo
import com.cytelix.piaoquanvideoplus.community.adapter.MessageEntranceAdapter
import com.cytelix.piaoquanvideoplus.util.Utils

/**
 * 社区消息页：各类消息的入口及未读数，点击进入对应的消息列表。
 */
class CommunityMessageFragment : BaseFragment() {

    companion object {
        /**
         * The order of this list is the row order on screen.
         */
        private val ENTRANCES = listOf(
            InMessageTabType.FANS to R.mipmap.message_header_fans,
            InMessageTabType.LIKE to R.mipmap.message_header_like,
            InMessageTabType.COMMENT to R.mipmap.message_header_comment,
            InMessageTabType.SHARE to R.mipmap.message_header_share,
            InMessageTabType.NOTIFY to R.mipmap.message_header_notify
        )

        /** 消息列表页的标题 */
        fun getName(type: InMessageTabType): String {
            // The when is exhaustive over InMessageTabType, so adding a new constant requires a
            // title here before the code compiles.
            return when (type) {
                InMessageTabType.FANS -> "新增关注"
                InMessageTabType.LIKE -> "赞"
                InMessageTabType.COMMENT -> "评论"
                InMessageTabType.SHARE -> "分享"
                InMessageTabType.NOTIFY -> "通知"
            }
        }
    }

    /**
     * Every entrance starts with a count of 0 until the first unread response arrives.
     */
    private val mAdapter = MessageEntranceAdapter(data = ENTRANCES.map { (type, icon) ->
        MessageEntranceAdapter.Type(type.tabtype, getName(type), icon, 0)
    }.toMutableList())

    override fun getLayoutId() = R.layout.community_fragment_message

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter.setOnItemClickListener { _, _, position ->
            val type = InMessageTabType.getByType(mAdapter.data[position].msgType)
            // The badge is cleared only on the client before opening the list; the next resume
            // fetches server counts again.
            mAdapter.data[position].count = 0
            mAdapter.notifyItemChanged(position)
            MessageTabHeaderActivity.launchActivity(context, type, Utils.getGUID(), getName(type))
        }
        view.findViewById<RecyclerView>(R.id.community_message_recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    /**
     * Counts are refreshed each time the page resumes, for example on returning from a message
     * list.
     */
    override fun onResume() {
        super.onResume()
        requestUnReadInfo()
    }

    private fun requestUnReadInfo() {
        mRxManager.add(MessageService.getInstance().getUnReadInfo()
            .subscribe(object : BaseResponseSubscriber<UnReadInfo>() {
                override fun responseOnNext(t: UnReadInfo) {
                    updateTabUnReadInfo(t)
                }
            }))
    }

    /**
     * This is public, so other code can push an UnReadInfo in; each row takes the count that
     * matches its msgType.
     */
    fun updateTabUnReadInfo(readInfo: UnReadInfo) {
        mAdapter.data.forEach {
            it.count = when (InMessageTabType.getByType(it.msgType)) {
                InMessageTabType.FANS -> readInfo.fansCount
                InMessageTabType.LIKE -> readInfo.enjoyCount
                InMessageTabType.COMMENT -> readInfo.commentCount
                InMessageTabType.SHARE -> readInfo.shareCount
                InMessageTabType.NOTIFY -> readInfo.noticeCount
                else -> it.count
            }
        }
        // The whole list is redrawn because every count may have changed.
        mAdapter.notifyDataSetChanged()
    }
}
