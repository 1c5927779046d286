/*
 * Shows one topic's detail page: a header with the topic's name, participant count, tappable
 * introduction, cover and blurred background, a collapsing app bar, and a pager with a hot and a
 * new video list. The topic arrives as a parcelable extra; without it the activity finishes before
 * building any view. After setup, a network request refreshes the subscription state and
 * participant count, and EventBus subscription events keep both in sync later. Video playback is
 * paused on tab switch and on pause, resumed on the visible tab's fragment, and released on back.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import com.noober.background.drawable.DrawableCreator
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.TopicSubscribeEvent
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.doTopSubscribeLogic
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.community.fragment.topic.TopicDetailVideoListFragment
import com.cytelix.piaoquanvideoplus.community.widget.CommunityPageTabView
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BetterFragmentStatePagerAdapter
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.statusbar.StatusBarUtils
import com.cytelix.piaoquanvideoplus.view.AppBarStateChangeListener
import com.cytelix.piaoquanvideoplus.view.OnPageChangeListenerAdapter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.activity_topic_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import kotlin.math.abs
import kotlin.math.max

class TopicDetailActivity : BaseActivity() {

    companion object {

        /**
         * The extra key "topicInfo" must match the key onCreate reads back with
         * getParcelableExtra.
         */
        fun launchActivity(context: Context, topicInfo: TopicInfo) {
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("topicInfo", topicInfo)
            context.startActivity(intent)
        }

        /**
         * Both tab constants double as pager positions: createFragment maps positions to them and
         * isPageShow compares them with the pager's currentItem.
         */
        const val TOPIC_TAB_HOT = 0

        const val TOPIC_TAB_NEW = 1

    }

    /**
     * Set from the intent in onCreate and read by the pager adapter and by getPageTopicInfo; the
     * fetch and subscribe events mutate this same object.
     */
    private var mTopicInfo: TopicInfo? = null

    /**
     * Holds the last state reported by the app bar listener; the value 1 is the one under which
     * onStateChanged shows black icons and the title.
     */
    private var appBarState = 0

    fun getPageTopicInfo(): TopicInfo? {
        return mTopicInfo
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_topic_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before the possible finish() below, and onDestroy unregisters in
        // every case, so the two calls stay paired.
        EventBus.getDefault().register(this)
        StatusBarUtils.setTransparent(this)
        mTopicInfo = intent.getParcelableExtra("topicInfo")
        mTopicInfo?.let {
            initView(it)
        } ?: kotlin.run {
            finish()
        }
    }

    private fun initView(topicInfo: TopicInfo) {
        topic_detail_page_back.setOnClickListener {
            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType("closeButton", "buttonClick"),
                mapOf("topicId" to topicInfo.id),
                "topicDetailPage"
            )
            onBackPressed()
        }

        topic_detail_share.setOnClickListener(TopicDetailShareClickListener(this))

        // Both texts get a leading space before the topic name.
        topic_detail_title.text = " ${topicInfo.name}"
        topic_detail_name.text = " ${topicInfo.name}"

        topic_detail_join_count_text.text = "${Utils.formatCount(topicInfo.participantNum)} 人参与"
        topic_detail_introduce_text.text = topicInfo.introduction

        // Only a confirmed single tap toggles the introduction, so a double tap does not flip it
        // twice.
        val gestureDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                topic_detail_introduce_text.toggle()
                return super.onSingleTapConfirmed(e)
            }
        })
        topic_detail_introduce_text.setOnTouchListener(TopicDetailTouchListener(gestureDetector))

        // Hidden until the subscription status has been loaded
        community_user_main_follow_button.visibility = View.GONE
        community_user_main_follow_button.setOnClickListener {
            // The join report is sent only while not subscribed, but doTopSubscribeLogic runs on
            // every tap with the current status; this listener never updates the button or count
            // itself, that happens in onTopicSubscribeEvent.
            if (topicInfo.isSubscribed == 0) {
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType("joinTopicButton", "buttonClick"),
                    mapOf("topicId" to topicInfo.id),
                    "topicDetailPage"
                )
            }
            doTopSubscribeLogic(this@TopicDetailActivity, topicInfo.id, topicInfo.isSubscribed)
        }

        ImageLoader.getInstance().displayImage(topicInfo.image11Path, topic_detail_cover_image_view)
        ImageLoader.getInstance().displayImageBlur(topicInfo.image916Path, topic_detail_background_image, 10, 3)

        topic_detail_app_bar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: Int) {
                appBarState = state
                // State 1 gives black icons, a visible title and a light status bar; every other
                // state gives white icons, a hidden title and a dark status bar.
                if (state != 1) {
                    topic_detail_page_back.setImageResource(R.drawable.ic_baseline_arrow_back_ios_24_white)
                    topic_detail_share.setImageResource(R.mipmap.icon_topic_share_white)
                    topic_detail_title.visibility = View.GONE
                    QMUIStatusBarHelper.setStatusBarDarkMode(this@TopicDetailActivity)
                } else {
                    topic_detail_page_back.setImageResource(R.drawable.ic_baseline_arrow_back_ios_24_black)
                    topic_detail_share.setImageResource(R.mipmap.icon_topic_share_black)
                    topic_detail_title.visibility = View.VISIBLE
                    QMUIStatusBarHelper.setStatusBarLightMode(this@TopicDetailActivity)
                }
            }

            override fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // The toolbar's white alpha is the scrolled fraction of the app bar, for example
                // an offset of -150 with a totalScrollRange of 300 gives 0.5, half-opaque white; 0
                // is fully expanded, 1 fully collapsed.
                val abs = abs(verticalOffset * 1.0f)
                val colorAlpha = abs / appBarLayout!!.totalScrollRange
                topic_detail_toolbar.setBackgroundColor(Utils.changeAlpha(Color.WHITE, colorAlpha))
            }
        })

        // The adapter must be set before setTab receives the pager; the tab ids 0 and 1 line up
        // with the adapter's positions, and the hot tab starts selected.
        topic_detail_view_pager.adapter = TopicDetailFragmentAdapter(this.supportFragmentManager)
        val tab: CommunityPageTabView = topic_detail_tab
        val tabList = mutableListOf(
            CommunityPageTabView.Tab("最热", TOPIC_TAB_HOT, true),
            CommunityPageTabView.Tab("最新", TOPIC_TAB_NEW, false)
        )
        tab.setTab(tabList, topic_detail_view_pager)

        topic_detail_join.setOnClickListener {
            // Only isParticipatory == 1 opens the upload screen; any other value shows the ended
            // message, and the click is reported either way.
            if (topicInfo.isParticipatory == 1) {
                startActivity<UploadOptionsActivity>()
            } else {
                ToastUtil.showToast("该活动已结束，现已无法参与")
            }
            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType("createVideoButton", "buttonClick"),
                mapOf("topicId" to topicInfo.id),
                "topicDetailPage"
            )
        }

        topic_detail_view_pager.addOnPageChangeListener(object : OnPageChangeListenerAdapter() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The shared player is paused first so the old tab's video stops before the newly
                // selected fragment resumes its own.
                GSYVideoManager.onPause()
                resumePlay()
            }
        })

        // The response writes into the same TopicInfo object held in mTopicInfo, so later reads
        // see the fresh values; the join button becomes visible only on success, so a failed
        // request leaves it hidden.
        mRxManager.add(CommunityService.getInstance().communityTopicDetail(topicInfo.id)
            .subscribe(object : BaseResponseSubscriber<TopicInfo>() {
                override fun responseOnNext(t: TopicInfo) {
                    topicInfo.isSubscribed = t.isSubscribed
                    topicInfo.participantNum = t.participantNum
                    community_user_main_follow_button.visibility = View.VISIBLE
                    setTopicSubscribeStatus(t.isSubscribed)
                    topic_detail_join_count_text.text = "${Utils.formatCount(topicInfo.participantNum)} 人参与"
                }
            })
        )
    }

    /**
     * Resumes the current tab's video when the activity comes back to the foreground.
     */
    override fun onNotFirstResume() {
        super.onNotFirstResume()
        resumePlay()
    }

    override fun onPause() {
        super.onPause()
        // Any exception thrown by pausing the player is swallowed so onPause always completes.
        kotlin.runCatching {
            GSYVideoManager.instance().pause()
        }
    }

    /**
     * Does nothing if the current page's fragment is not registered yet or is not a
     * TopicDetailVideoListFragment.
     */
    private fun resumePlay() {
        (topic_detail_view_pager.adapter as? TopicDetailFragmentAdapter)?.getRegisteredFragment(topic_detail_view_pager.currentItem)?.let {
            (it as? TopicDetailVideoListFragment)?.resumePlay()
        }
    }

    /**
     * A value of 1 gives the grey joined style with grey text; any other value gives the
     * theme-coloured join style with white text, each with a 15dp corner radius and a pressed
     * colour.
     */
    private fun setTopicSubscribeStatus(isSubscribed: Int) {
        if (isSubscribed == 1) {
            val drawable = DrawableCreator.Builder()
                .setCornersRadius(getDp(15f))
                .setPressedSolidColor(
                    ContextCompat.getColor(this, R.color.eaeaea_press),
                    ContextCompat.getColor(this, R.color.eaeaea)
                )
                .setPressedStrokeColor(
                    ContextCompat.getColor(this, R.color.eaeaea_press),
                    ContextCompat.getColor(this, R.color.eaeaea)
                )
                .build()
            community_user_main_follow_button.textColor = ContextCompat.getColor(this, R.color.c_999999)
            community_user_main_follow_button.text = "已加入"
            community_user_main_follow_button.background = drawable
        } else {
            val drawable = DrawableCreator.Builder()
                .setCornersRadius(getDp(15f))
                .setPressedSolidColor(
                    ContextCompat.getColor(this, R.color.theme_color_alpha),
                    ContextCompat.getColor(this, R.color.theme_color)
                )
                .setPressedStrokeColor(
                    ContextCompat.getColor(this, R.color.theme_color_alpha),
                    ContextCompat.getColor(this, R.color.theme_color)
                )
                .build()
            community_user_main_follow_button.textColor = ContextCompat.getColor(this, R.color.white)
            community_user_main_follow_button.text = "加入"
            community_user_main_follow_button.background = drawable
        }
    }

    @Subscribe
    fun onTopicSubscribeEvent(topicSubscribeEvent: TopicSubscribeEvent) {
        // Events for other topic ids are ignored; each matching event moves the count by one and
        // clamps at zero, for example 0 with an unsubscribe gives max(0, -1) = 0.
        mTopicInfo?.takeIf { it.id == topicSubscribeEvent.topicId }?.let {
            it.isSubscribed = topicSubscribeEvent.subscribeStatus
            it.participantNum = max(0, if (it.isSubscribed == 1) it.participantNum + 1 else it.participantNum - 1)
            topic_detail_join_count_text.text = "${Utils.formatCount(it.participantNum)} 人参与"
            setTopicSubscribeStatus(it.isSubscribed)
        }
    }

    /**
     * Creates one TopicDetailVideoListFragment per page, passing the topic id, or 0 when
     * mTopicInfo is null.
     */
    private inner class TopicDetailFragmentAdapter(fm: FragmentManager) :
        BetterFragmentStatePagerAdapter(fm) {

        override fun pageCount(): Int {
            // A fixed count of two pages, matching the two tabs built in initView.
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                // Position 0 builds the hot list; every other position falls through to the new
                // list.
                TOPIC_TAB_HOT -> {
                    TopicDetailVideoListFragment.newInstance(TOPIC_TAB_HOT, mTopicInfo?.id ?: 0)
                }
                else -> {
                    TopicDetailVideoListFragment.newInstance(TOPIC_TAB_NEW, mTopicInfo?.id ?: 0)
                }
            }
        }

    }

    /**
     * Lets a fragment check whether its own tab type is the page currently shown, because tab
     * types equal pager positions.
     */
    fun isPageShow(type: Int): Boolean {
        return topic_detail_view_pager.currentItem == type
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Player release runs after super.onBackPressed(), so it happens on every back press that
        // reaches this method, including the back button in the header.
        GSYVideoManager.releaseAllVideos()
    }

}
