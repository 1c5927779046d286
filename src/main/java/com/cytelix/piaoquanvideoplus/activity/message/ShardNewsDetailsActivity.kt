/*
 * Shows one shared video and four tabbed lists for it, each a ShareNewsDesFragment paged by
 * ShareNewsDesPagerAdapter. onCreate reads the extras and builds the pager and tabs. It then loads
 * the video detail and the per-tab counts, and marks the first tab read. Each page change marks
 * the tab just left as read locally and the new tab as read on the server. The fromMsgShareSpace
 * flag picks where the counts come from and turns every read call on or off.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.fragment.message.ShareNewsDesFragment
import com.cytelix.piaoquanvideoplus.adapter.message.ShareNewsDesPagerAdapter
import com.cytelix.piaoquanvideoplus.adapter.tabbar.TabBarAdapter
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity

/**
 * 分享动态详情：分享的视频，和它的观看、分享、喜欢、评论四个子消息列表（ShareNewsDesFragment）。
 * 从消息页进入时列表是消息模块的子消息，进入各tab即设为已读，退出时整个分享设为已读；
 * 否则是分享空间的统计数据。
 */
class ShardNewsDetailsActivity : BaseActivity() {

    /**
     * Filled from the intent extras in onCreate. mVideoId is used only for the video-detail
     * request, while mShareId keys every count and read call.
     */
    private var mVideoId = 0
    private var mShareId = ""
    private var mFromMsgShareSpace = true
    private var mPagerAdapter: ShareNewsDesPagerAdapter? = null
    /**
     * Position of the page on screen, kept so onPageSelected knows which page it has just left.
     */
    private var mCurPosition = 0

    /**
     * One tab per SubMessageEnum value, in enum order. tabType both indexes TAB_NAMES and becomes
     * tabId, which readSubMessages maps back to the enum.
     */
    private val mTabs = ShareNewsDesFragment.SubMessageEnum.values().map {
        TabBarAdapter.Tab(tabName = TAB_NAMES[it.tabType], tabId = it.tabType)
    }

    override fun getLayoutId() = R.layout.activity_shard_news_details

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mVideoId = intent.getIntExtra(VIDEO_ID, 0)
        mShareId = intent.getStringExtra(SHARE_ID) ?: ""
        mFromMsgShareSpace = intent.getBooleanExtra(FROM_MSG_SHARE_SPACE, true)
        findViewById<View>(R.id.toolbar_back).setOnClickListener { onBackPressed() }

        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        mPagerAdapter = ShareNewsDesPagerAdapter(supportFragmentManager, viewPager, mTabs, mShareId, mFromMsgShareSpace)
        viewPager.adapter = mPagerAdapter
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        // Shows the plain tab names until the count request answers.
        updateTabTitles(0, 0, 0, 0)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // 离开的tab已经看过，本地标记已读
                mPagerAdapter?.getCachedFragmentByPosition(mCurPosition)?.markAllRead()
                // Updated only after the old page is marked, because the lookup above uses
                // mCurPosition.
                mCurPosition = position
                readSubMessages(position)
            }
        })

        mRxManager.add(RequestService.getInstance().getVideoDetail(mVideoId).subscribe(CurVideoInfoSubscriber(this, false)))
        refreshSubMessageCountInfo()
        // onPageSelected does not fire for the page shown first, so its sub-messages are read
        // here.
        readSubMessages(0)
    }

    /**
     * Picks the count request by entry point; both subscribers report four counts in
     * updateTabTitles' argument order. It is public so the counts can be fetched again after the
     * first load.
     */
    fun refreshSubMessageCountInfo() {
        if (mFromMsgShareSpace) {
            mRxManager.add(MessageService.getInstance().getSubCountInfo(mShareId)
                .subscribe(SubMsgCountInfoSubscriber(::updateTabTitles)))
        } else {
            mRxManager.add(RequestService.getInstance().getShareSpaceCountInfo(mShareId)
                .subscribe(ShareCountInfoSubscriber(::updateTabTitles)))
        }
    }

    /**
     * Argument i goes to tab i and is paired with TAB_NAMES[i]; a count of 0 or less shows the
     * bare name. Example: (3, 0, 12, 0) gives "观看 3", "分享", "喜欢 12", "评论".
     */
    private fun updateTabTitles(praise: Int, share: Int, enjoy: Int, review: Int) {
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        listOf(praise, share, enjoy, review).forEachIndexed { i, count ->
            tabLayout.getTabAt(i)?.text = if (count > 0) "${TAB_NAMES[i]} $count" else TAB_NAMES[i]
        }
    }

    /** 消息页进入时，打开的tab的子消息设为已读 */
    private fun readSubMessages(position: Int) {
        if (!mFromMsgShareSpace) return
        // Goes from position to tab, then through getByTabType on its tabId to the subMsgType that
        // the server call takes.
        val subMsgType = ShareNewsDesFragment.SubMessageEnum.getByTabType(mTabs[position].tabId).subMsgType
        mRxManager.add(MessageService.getInstance().readAllBySubMsgType(mShareId, subMsgType)
            .subscribe(EmptyResponseSubscriber()))
    }

    override fun onDestroy() {
        // 不放进mRxManager：页面销毁后请求仍要完成，完成后刷新未读数
        if (mFromMsgShareSpace && isFinishing) {
            MessageService.getInstance().readAllByShareId(mShareId).subscribe(ExitUnReadInfoSubscriber())
        }
        super.onDestroy()
    }

    companion object {
        private const val VIDEO_ID = "videoId"
        private const val SHARE_ID = "shareId"
        private const val FROM_MSG_SHARE_SPACE = "fromMsgShareSpace"
        private val TAB_NAMES = arrayOf("观看", "分享", "喜欢", "评论")

        @JvmStatic
        @JvmOverloads
        fun launchActivity(context: Context, videoId: Int, shareId: String, fromMsgShareSpace: Boolean = true) {
            val intent = Intent(context, ShardNewsDetailsActivity::class.java)
                .putExtra(VIDEO_ID, videoId)
                .putExtra(SHARE_ID, shareId)
                .putExtra(FROM_MSG_SHARE_SPACE, fromMsgShareSpace)
            // Starting an activity from a non-Activity context, such as the application, needs
            // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
