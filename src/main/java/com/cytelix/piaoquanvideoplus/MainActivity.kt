package com.cytelix.piaoquanvideoplus

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.fragment.main.FollowFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.main.HomeFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MessageFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MineFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.main.RecommendFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.main.RecommendStaggeredFragment
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.activity.message.ShardNewsDetailsActivity
import com.cytelix.piaoquanvideoplus.activity.user.FansAndFollowActivity
import com.cytelix.piaoquanvideoplus.adapter.tabbar.ItemType
import com.cytelix.piaoquanvideoplus.adapter.tabbar.TabBarAdapter
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.FollowUpdateSummary
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.message.UnReadInfo
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.ExtParams
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.common.Main2ChildEvent
import com.cytelix.piaoquanvideoplus.common.NetDispatchModule
import com.cytelix.piaoquanvideoplus.common.abtest.isNewTabLogin
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.getAppLaunchReportParams
import com.cytelix.piaoquanvideoplus.common.playerEventReport
import com.cytelix.piaoquanvideoplus.common.reportLaunchAction
import com.cytelix.piaoquanvideoplus.common.safeGetClipboardContent
import com.cytelix.piaoquanvideoplus.common.tabButtonType
import com.cytelix.piaoquanvideoplus.common.tabIdMapToEventId
import com.cytelix.piaoquanvideoplus.common.umEvent
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.common.video.addInjectorVideo
import com.cytelix.piaoquanvideoplus.database.dao.VideoCacheDao
import com.cytelix.piaoquanvideoplus.h5.redpacket.doAfterGetActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.showCurrentActivityFinish
import com.cytelix.piaoquanvideoplus.h5.redpacket.showLastDayActivityReward
import com.cytelix.piaoquanvideoplus.player.CommonPlayer
import com.cytelix.piaoquanvideoplus.player.ExpandOrientationUtils
import com.cytelix.piaoquanvideoplus.player.GsyVideoStatusManager
import com.cytelix.piaoquanvideoplus.push.getHuaweiPushToken
import com.cytelix.piaoquanvideoplus.service.BaseJobService
import com.cytelix.piaoquanvideoplus.service.DefaultLooperService
import com.cytelix.piaoquanvideoplus.service.MessageJobService
import com.cytelix.piaoquanvideoplus.service.RequestUnReadInfo
import com.cytelix.piaoquanvideoplus.util.ChannelUtil
import com.cytelix.piaoquanvideoplus.util.RomUtils
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.getCurrentUserStatus
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.syncLoginInfo
import com.cytelix.piaoquanvideoplus.util.location.Location
import com.cytelix.piaoquanvideoplus.util.loginfo.LogRecordService
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.TipsBubbleDialog
import com.cytelix.piaoquanvideoplus.videoproxy.getSysConfig
import com.cytelix.piaoquanvideoplus.view.popwindow.PushOpenWindow
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.vivo.push.PushClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Tab ids 0 to 3 are also indexes into fragments (home, follow, message, mine). Tab id 4 is the
 * upload button: it has no fragment and is handled before any fragments lookup, so it must never
 * reach switchFragment.
 */
class MainActivity : BaseActivity(), NetDispatchModule.OnNetListener {

    private lateinit var mTabBarAdapter: TabBarAdapter
    private var lastTime: Long = 0
    private var isFirst = true
    private var fragments: MutableList<Fragment> = mutableListOf()

    private var mInsertedVideo:VideoBean? = null

    private var mLastResumeTimestamp: Long = 0       // 上一次回到前台的时间

    private var mSelectedTabId = 0

    var pausePlayerWhenActivityPause = true

    private var globalCategoryListType: Int = 1 //全局控制列表类型

    @Synchronized
    fun setGlobalCategoryListType(type:Int) {
        Log.e("devtrace", "lzdebug setGlobalCategoryListType type = " + type);
        globalCategoryListType = type
    }

    fun getGlobalCategoryListType(): Int {
        return globalCategoryListType
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Without the super call the fragment manager's state is not written out. onCreate still
     * removes any fragments it finds when a bundle comes back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用 super，不保存页面状态
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)

        LogRecordService.startRecordLog()

        //启动的时候拉取系统配置
        getSysConfig()

        // A non-null bundle means the system rebuilt this page. In that case the preview cache is
        // cleared, and neither the inserted video nor the launch report is handled again.
        var recreate = false
        if (savedInstanceState != null) {
            recreate = true
        }
        //页面被重建时, 清除预览缓存
        if (recreate) {
            VideoCacheDao.resetPreviewAndClear()
        }

        if (!recreate && null != intent && intent.hasExtra("insertVideo")) {
            mInsertedVideo = intent.getParcelableExtra<VideoBean>("insertVideo")
            if (mInsertedVideo != null && intent.hasExtra("recommendLogVO")) {
                val recommendLogVO = intent.getStringExtra("recommendLogVO")
                mInsertedVideo?.recommendLogVO = recommendLogVO ?: ""
            }
        }

        if (Build.VERSION.SDK_INT >= 19) {
            //状态栏透明
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        // Launches coming through the router skip this report. The report waits until the
        // clipboard has been read, so it is sent from the callback.
        if (!recreate && !intent.getBooleanExtra("fromRouter", false)) {
            val context = this
            //读取剪切板后上报启动
            safeGetClipboardContent(context) {
                reportLaunchAction(getAppLaunchReportParams(context, true))
            }
        }

        Location.tryStartLocationReport(this)  //启动的时候，进行定位上传

        if (savedInstanceState != null) {
            //移除系统恢复的fragment
            val currentFragments = supportFragmentManager.fragments
            Log.e("devtrace", "首页onCreate ， savedInstanceState =  $savedInstanceState \n currentFragments = ${currentFragments.size}")
            if (currentFragments != null) {
                currentFragments.forEach {
                    supportFragmentManager.beginTransaction().remove(it).commit()
                }
            }
        }

        //默认选中第一个
        mSelectedTabId = 0
        // A push that opens the follow tab overrides the default. The login check below can still
        // pin the choice back to tab 0.
        if (intent != null && intent.getBooleanExtra("enterFollowFromPush", false)) {
            if (mSelectedTabId != 1) {
                mSelectedTabId = 1
                PrefUtils.putInt(this, "TAB_SELECTED_NEW", 1)
            }
        }

        //没登录的话 定死首页
        if (!isLogin()) {
            mSelectedTabId = 0
            PrefUtils.putInt(this, "TAB_SELECTED_NEW", 0)
        }
        // From here on mSelectedTabId is final for the first screen. The tab flags below and
        // initFragments both read it, so it must be settled first.
        umEvent(this, tabIdMapToEventId(mSelectedTabId))

        val tabs = mutableListOf<TabBarAdapter.Tab>()
        tabs.add(
                TabBarAdapter.Tab(
                        "首页",
                        0,
                        mSelectedTabId == 0,
                        mSelectedTabId != 0,
                        ItemType.Txt,
                        R.mipmap.icon_main_tab_home,
                        R.mipmap.icon_main_tab_home_selected
                )
        )
        val followTab = TabBarAdapter.Tab(
                "关注",
                1,
                mSelectedTabId == 1,
                mSelectedTabId != 1 && isLogin(),
                ItemType.Txt,
                R.mipmap.icon_main_tab_follow,
                R.mipmap.icon_main_tab_follow_selected
        )
        tabs.add(
                followTab
        )
        val uploadTab = TabBarAdapter.Tab(
                "",
                4,
                mSelectedTabId == 4,
                false,
                ItemType.Image, 0, R.mipmap.tab_upload
        )
        tabs.add(
                uploadTab
        )
        // The last argument is the unread value and starts at -1. In updateMainBottomUnReadInfo,
        // -1 means nothing is shown, 0 means a dot only and a positive value means a number.
        val messageTab = TabBarAdapter.Tab(
                "消息",
                2,
                mSelectedTabId == 2,
                mSelectedTabId != 2,
                ItemType.MessageTab,
                R.mipmap.icon_main_tab_message,
                R.mipmap.icon_main_tab_message_selected,
                -1
        )
        tabs.add(
                messageTab
        )
        val mineTab = TabBarAdapter.Tab(
                "我的",
                3,
                mSelectedTabId == 3,
                false,
                ItemType.Txt,
                R.mipmap.icon_main_tab_mine,
                R.mipmap.icon_main_tab_mine_selected
        )
        tabs.add(
                mineTab
        )

        mTabBarAdapter = TabBarAdapter(tabs)
        val tabBar: RecyclerView = findViewById(R.id.tab_bar)
        tabBar.adapter = mTabBarAdapter
        // One span per tab keeps all five tabs in a single row.
        tabBar.layoutManager = GridLayoutManager(this, tabs.size)

        createVideoTips()
        mTabBarAdapter.setOnItemClickListener(
                OnItemClickListener { adapter, view, position ->
                    val tab: TabBarAdapter.Tab = mTabBarAdapter.getItem(position)
                    bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType(tabButtonType(tab.tabId), "buttonClick"))

                    hideHomeFragmentCategoryPanel()
                    // The upload tab opens the create page and leaves the selected tab unchanged.
                    if (tab.tabId == 4) {
                        toVideoCreate()
                        return@OnItemClickListener
                    }
                    if (tab.tabId != mSelectedTabId) {
                        // This is reported before the switch, so it uses the tab id that was
                        // selected until now.
                        umEvent(this, tabIdMapToEventId(mSelectedTabId))
                        // When isNewTabLogin is on, every tab except home goes through toFragment.
                        // For tabs other than message, that call waits for login before switching.
                        if (tab.tabId == 0 || !isNewTabLogin()) {
                            setTabSelected(tab.tabId)
                            switchFragment(tab.tabId)
                        } else {
                            toFragment(tab.tabId, tab.tabId)
                        }
                    } else {
                        // Tapping the selected tab again refreshes it. The casts depend on the tab
                        // id to fragments index mapping above.
                        if (tab.tabId == 1) {
                            (fragments.get(mSelectedTabId) as FollowFragment).refreshFromTabReClick()
                        } else if (tab.tabId == 3) {
                            (fragments.get(mSelectedTabId) as MineFragment).refreshFromTabReClick()
                        } else if (tab.tabId == 0) {
                            val selectedFragment = fragments.get(mSelectedTabId) as HomeFragment
                            val mainRecommendFragment = selectedFragment.getCurrentRecommendMainFragment()
                            var recommendFragment: Fragment? = null
                            if (mainRecommendFragment != null) {
                                recommendFragment = mainRecommendFragment.getCurrentFragment()
                            }
                            if (recommendFragment is RecommendStaggeredFragment) {
                                recommendFragment.refreshFromTabReClick()
                            } else if (recommendFragment is RecommendFragment) {
                                recommendFragment.refreshFromTabReClick()
                            }
                        } else if (tab.tabId == 2) {
                            clickMessageTabNeedUpdataData(tab.tabId)
                        }
                    }
                })

        initFragments()
        // A push that started the app hands its target here as it does to onNewIntent.
        intent?.getParcelableExtra<Main2ChildEvent>("PUSH_DATA")?.let { toFragment(it) }
        startMessageService { }
        alertNotificationIfNecessary()


        if (RomUtils.isHuaweiPushAvailable()) {
            getHuaweiPushToken(this)
        }

        //发布
        if (ChannelUtil.isToVideoCreateChannel(this)) {
            toVideoCreate()
        }

        showFollowPointIfNecessary()
        LogUtils.d(TAG, "vivo pushTag regId=" + PushClient.getInstance(this).regId)
    }

    private fun toVideoCreate() {
        uploadAvailableCheck(this) {
            val isShowVideoCreateTips = SPUtils.getInstance(Constants.SPTAG)
                    .getBoolean("isShowVideoCreateTips", true)
            // The flag is cleared before the page opens, so the bubble is hidden on the first tap
            // only.
            if (isShowVideoCreateTips) {
                SPUtils.getInstance(Constants.SPTAG).put("isShowVideoCreateTips", false)
                val tips: TipsBubbleDialog? = findViewById(R.id.tips);
                if (tips != null) {
                    tips.show(false)
                }
            }
            startActivity(Intent(this, UploadOptionsActivity::class.java))
        }
    }

    private fun startMessageService(callbacks: (Boolean) -> Unit) {
        LogUtils.d("JobService", "startMessageService")
        try {
            // The service is only scheduled when it is not already running. The callback gets true
            // when it was started and false when it was already running. If anything throws, the
            // callback is never called.
            if (!Utils.isServiceRunning(
                            App.get(), Intent(this, MessageJobService::class.java).component?.className
                    )
            ) {
                if (Build.VERSION.SDK_INT >= 21) { //这里必须要传递这个的类名，而不是父类名
                    // Job id 1 with a 600000 ms (10 minute) period.
                    BaseJobService.startJob(
                            1,
                            App.get(),
                            600000L,
                            MessageJobService::class.java
                    )
                } else {
                    DefaultLooperService.startService(App.get(), 600000L)
                }
                callbacks(true)
            } else {
                callbacks(false)
            }
        } catch (e: Throwable) {
            Log.e("startMessageService", e.message.toString())
            e.printStackTrace()
        }
    }

    @Subscribe
    fun receiverMessageModuleEvent(readInfo: UnReadInfo) {
        val info = fragments.find { item -> item is MessageFragment }
        (info as MessageFragment).updateTabUnReadInfo(readInfo)
        updateMainBottomUnReadInfo(readInfo)
    }


    private fun updateMainBottomUnReadInfo(unReadInfo: UnReadInfo) {
        // This looks up the message tab by id, not by position. The upload tab moves the message
        // tab to adapter position 3.
        var tabData = mTabBarAdapter.data?.find { item ->
            (item as TabBarAdapter.Tab).tabId == 2
        }

        if ((unReadInfo.fansCount + unReadInfo.enjoyCount + unReadInfo.shareCount + unReadInfo.noticeCount) > 0) {  //有未读数据，显示的时候显示数字
            tabData?.tabNumber = unReadInfo.fansCount + unReadInfo.enjoyCount + unReadInfo.shareCount + unReadInfo.noticeCount
        } else if (unReadInfo.sharespaceCount > 0) {    //只显示红点， 数字置空
            tabData?.tabNumber = 0
        } else {
            tabData?.tabNumber = -1
        }
        mTabBarAdapter.notifyDataSetChanged()
    }

    /**
     * 恢复当前tab的播放或刷新页面
     */
    private fun handleChildFragmentPlayResume() {
        if (fragments[mSelectedTabId] is HomeFragment) {
            // In full screen the shared video manager resumes the player directly, without going
            // through the tab's fragments.
            if (GsyVideoStatusManager.instance().isFullScreen) {
                GSYVideoManager.onResume()
            } else {
                val fragment = fragments[mSelectedTabId]
                if (fragment is HomeFragment && fragment.hasViewCreated()) {
                    val currentFragment = fragment.getCurrentRecommendMainFragment()?.getCurrentFragment()
                    if (currentFragment is RecommendFragment) {
                        currentFragment.resumePlay()
                    }
                    return
                }
                if (fragment is MineFragment) {
                    if (fragment.pageHasRequested()) {
                        fragment.refreshPageIfNecessary()
                    }
                } else if (fragment is FollowFragment) {
                    fragment.resumePlay()
                }
            }
        } else {
            GSYVideoManager.onResume()
        }
    }

    //----------------------- activity生命周期开始 ----------------------------------
    public override fun onFirstResume() {
        super.onFirstResume()

        mLastResumeTimestamp = System.currentTimeMillis()

        // The video passed in at launch is inserted once, on the first resume, and then dropped.
        mInsertedVideo?.let {
            insertVideoToRecommendFragment(mInsertedVideo!!)
        }
        mInsertedVideo = null

        Log.e("AppDatabaseHelper", PrefUtils.getBoolean(this, "NEED_SYNC_LOGIN_INFO", false).toString())
        //需要同步登录信息时，则同步信息
        if (PrefUtils.getBoolean(this, "NEED_SYNC_LOGIN_INFO", false)) {
            syncLoginInfo()
            PrefUtils.putBoolean(this, "NEED_SYNC_LOGIN_INFO", false)
        }

        getCurrentUserStatus()  //检查当前登录用户存在

        VideoUploadManager.clearAllUpload()
    }

    override fun onNotFirstResume() {
        resume()

        // 600000 ms is 10 minutes since the last resume. The timestamp is updated on every resume,
        // so only a long absence triggers the check.
        if (System.currentTimeMillis() - mLastResumeTimestamp > 600000) {      //10分钟
            //检测是否更新
            showFollowPointIfNecessary()
        }
        mLastResumeTimestamp = System.currentTimeMillis()

        doAfterGetActivityInfo(false) {
            // The last day reward takes priority. When it is shown, the activity finish dialog is
            // skipped, so at most one of the two appears.
            if (showLastDayActivityReward(this, it)) {
                return@doAfterGetActivityInfo
            } else {
                if (showCurrentActivityFinish(this, it)) {
                    return@doAfterGetActivityInfo
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("xxxx", "onResume")
    }

    private fun showFollowPointIfNecessary() {
        if (getCurrentUser() != null) {
            mRxManager.add(RequestService.getInstance().getFollowUpdateInfo().subscribe(object : BaseResponseSubscriber<FollowUpdateSummary>() {
                override fun responseOnNext(responseData: FollowUpdateSummary) {
                    // The user may have logged out while the request was in flight.
                    if (getCurrentUser() == null) {
                        return
                    }
                    // Position 1 in the adapter is the follow tab. The dot is only turned on while
                    // another tab is selected and no dot is shown yet.
                    if (mSelectedTabId != 1 && !(mTabBarAdapter.getItem(1) as TabBarAdapter.Tab).showPoint) {
                        (mTabBarAdapter.getItem(1) as TabBarAdapter.Tab).showPoint = responseData.showPoint
                        mTabBarAdapter.notifyDataSetChanged()
                    }
                    val fragment = fragments[1] as FollowFragment
                    if (fragment.pageHasVideo() && responseData.showPoint) {
                        fragment.showUpdateRefreshButton()
                    }
                }

            }))
        }

    }

    override fun onPause() {
        super.onPause()
        Log.e("xxxx", "onPause")

        // Setting the flag to false skips the player pause for one onPause only. It is then reset
        // to true.
        if (pausePlayerWhenActivityPause) {
            GSYVideoManager.onPause()
            GSYVideoManager.backFromWindowFull(this)  //从全屏返回
        } else {
            pausePlayerWhenActivityPause = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        GSYVideoManager.releaseAllVideos()

        // This mirrors the API level split in startMessageService, so the same kind of service is
        // stopped as was started.
        if (Build.VERSION.SDK_INT >= 21) {
            BaseJobService.stopJob()
            BaseJobService.stopService(this, MessageJobService::class.java)
        } else {
            DefaultLooperService.stopService(this)
        }

        // 停止草稿处理服务
        DraftHandleService.stopService(this)

    }

    //----------------------- activity生命周期结束 ----------------------------------

    /**
     * 插入视频并切到推荐页
     */
    private fun insertVideoToRecommendFragment(videoBean: VideoBean) {
        addInjectorVideo(videoBean)
        (fragments.get(0) as HomeFragment).selectRecommend()
    }

    val isLandscape: Boolean get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)


        val orientation = newConfig.orientation
        Log.e("onConfigurationChanged", "onConfigurationChanged, orientation = $orientation, mOrientation isLand = ${ExpandOrientationUtils.getInstance().isLand}")
        // Rotations that arrive while the page is not resumed are ignored, so no player is told
        // about them.
        if (!isResume) {
            return
        }
        val itFragment = fragments[mSelectedTabId]
        if (itFragment is HomeFragment) {
            hideHomeFragmentCategoryPanel()
            val currentFragment = itFragment.getCurrentRecommendMainFragment()?.getCurrentFragment()
            if (currentFragment is RecommendFragment) {
                if (currentFragment.hasViewCreated()) {
                    currentFragment.currentPlayer?.onConfigurationChanged(this, newConfig, ExpandOrientationUtils.getInstance(), true, true)
                }
            }
        } else if (itFragment is FollowFragment) {
            itFragment.getCurrentPlayer()?.onConfigurationChanged(this, newConfig, ExpandOrientationUtils.getInstance(), true, true)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    private fun initFragments() {
        fragments.add(HomeFragment())
        fragments.add(FollowFragment())
        fragments.add(MessageFragment.newInstance())
        fragments.add(MineFragment())
        // Only the selected fragment is added here. The others are added the first time
        // switchFragment shows them.
        supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragments[mSelectedTabId])
                .show(fragments[mSelectedTabId])
                .commit()
    }

    private fun switchFragment(tabId: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The old fragment is hidden before mSelectedTabId changes, because the hide uses the old
        // index.
        fragmentTransaction.hide(fragments[mSelectedTabId])
        if (!fragments[tabId].isAdded) {
            fragmentTransaction.add(R.id.fragment_container, fragments[tabId])
        }
        // Allowing state loss lets this commit run even after the state has been saved, for
        // example from onNewIntent.
        fragmentTransaction.show(fragments[tabId]).commitAllowingStateLoss()
        mSelectedTabId = tabId

        // The playing video is paused first. resume() then restarts playback only in the newly
        // shown tab.
        GSYVideoManager.onPause()

        doAfterGetActivityInfo(false) {
            showCurrentActivityFinish(this, it)
        }

        resume()
        // showRefreshing is false here, so a tab switch reloads the message data without the
        // refresh indicator that a re-click uses.
        clickMessageTabNeedUpdataData(tabId, false)
    }

    private fun clickMessageTabNeedUpdataData(tabId: Int, showRefreshing: Boolean = true) {
        if (tabId == 2) {
            startMessageService { }
            (fragments[mSelectedTabId] as MessageFragment).reRequestShareSpace(showRefreshing)
            var tab = mTabBarAdapter.data.find { item ->
                (item as TabBarAdapter.Tab).tabId == 2
            }
            if (tab != null) {
                // Reported value: 0 when nothing is shown (tabNumber -1), 1 for a dot only
                // (tabNumber 0), and 2 when a number is shown.
                bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp_msgTabButton", "buttonClick"), ExtParams(if (tab.tabNumber < 0) 0 else if (tab.tabNumber == 0) 1 else 2, ""))
            }
        }
    }

    override fun onBackPressed() {
        // Leaving full screen uses up the back press.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        //首页推荐流时, 优先切回双列
        if (mSelectedTabId == 0) {
            val itFragment = fragments[mSelectedTabId]
            var homeFragment: HomeFragment? = if (itFragment is HomeFragment) {
                itFragment
            } else {
                null
            }
            val currentMainFragment = homeFragment?.getCurrentRecommendMainFragment()
            if (currentMainFragment != null && currentMainFragment.getCurrentFragment() is RecommendFragment) {
                // When the single column recommend feed is showing, back first switches to the two
                // column feed. Only if that does not happen does the exit logic below run.
                if (currentMainFragment.toggleToStaggered()) {
                    return
                }
            }
        }

        // The first back press only shows the toast. A second press within 2000 ms of the previous
        // one closes the page; a later press restarts the 2000 ms window.
        if (!isFirst) {
            if (System.currentTimeMillis() - lastTime < 2000) {
                overridePendingTransition(0, 0)
                VideoUploadManager.clearAllUpload()
                finish()
            } else {
                ToastUtil.showToast("再按一次退出")
                lastTime = System.currentTimeMillis()
            }
        } else {
            ToastUtil.showToast("再按一次退出")
            lastTime = System.currentTimeMillis()
            isFirst = false
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The fragment switch happens before the tab bar is updated. Both target the follow tab at
        // fragments index 1.
        if (intent?.getBooleanExtra("enterFollowFromPush",false) == true) {
            switchFragment(1)
            setTabSelected(1)
            if (intent?.getBooleanExtra("refreshFollowTab", false) == true) {
                val fragment = fragments[1] as FollowFragment
                if (fragment.pageHasVideo()) {
                    fragment.refreshFromTabReClick()
                }
            }
        } else if (intent != null && intent.getBooleanExtra("fromRouter", false) && intent.hasExtra("insertVideo")) {
            val video: VideoBean = intent.getParcelableExtra("insertVideo")
            switchFragment(0)
            setTabSelected(0)
            insertVideoToRecommendFragment(video)
        } else if (intent != null && intent.getBooleanExtra("backMainActivity", false)) {
            // backTab must be a fragment index from 0 to 3. Tab id 4 has no fragment.
            val backTabId = intent.getIntExtra("backTab", 0)
            switchFragment(backTabId)
            setTabSelected(backTabId)
        }

        intent?.getParcelableExtra<Main2ChildEvent>("PUSH_DATA")?.let {
            toFragment(it)
        }

        //是否打开发布页面
        if (intent?.getBooleanExtra("enterUploadOptions", false) == true) {
            startActivity(Intent(this, UploadOptionsActivity::class.java))
        }
    }

    private fun setTabSelected(selectedTabId: Int) {
        mTabBarAdapter.data.forEach {
            if (it.tabId == selectedTabId) {
                // Selecting a tab clears its dot. Only the home and follow choices are saved to
                // TAB_SELECTED_NEW.
                it.showPoint = false
                it.isSelected = true
            } else {
                it.isSelected = false
            }
        }

        if (selectedTabId == 0 || selectedTabId == 1) {
            PrefUtils.putInt(this, "TAB_SELECTED_NEW", selectedTabId)
        }
        mTabBarAdapter.notifyDataSetChanged()
    }

    //----------------------- 子页面内部逻辑 ----------------------------------

    private fun alertNotificationIfNecessary() {
        val context:Context = this
        val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        if (!enabled) {
            // The flag is saved before the popup shows, so the hint appears at most once, even if
            // the popup is dismissed.
            if (PrefUtils.getBoolean(context, "ALERT_OPEN_NOTICE_HINT", false)) { //弹一次就不再弹
                return
            }
            PrefUtils.putBoolean(context, "ALERT_OPEN_NOTICE_HINT", true)

            XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .asCustom(PushOpenWindow(context, "建议打开通知，以获取最新精彩视频！"))
                    .show()
        }
    }

    private fun hideHomeFragmentCategoryPanel() {
        val data = fragments[0] as HomeFragment
        //收起分类榜单
        data.setCategoryPanelVisible(false)
    }

    /**
     * 回到前台或切换tab时，恢复当前页面
     */
    private fun resume() {
        val fragment = fragments[mSelectedTabId]
        // The mine and message tabs only refresh their page. The home and follow tabs resume video
        // playback.
        if (!((fragment is HomeFragment) || (fragment is FollowFragment))) {
            if (fragment is MineFragment) {
                if (fragment.pageHasRequested()) {
                    fragment.refreshPageIfNecessary(true)  //用户上次页面 刷新
                }
                fragment.onPageVisible()
            } else if (fragment is MessageFragment) {
                fragment.onPageVisible()
            }
        } else {
            fragment.view?.let {
                val isCategoryFragment = (fragment is HomeFragment)
                if (!isCategoryFragment) { //关注tab
                    playerEventReport("shanyinApp-follow", "videoPlayResume", 1)
                    //恢复播放
                    findPlayerAndPlay(fragment.view!!)
                } else {
                    val homeFragment = fragment as HomeFragment
                    val currentRecommendMainFragment = homeFragment.getCurrentRecommendMainFragment()
                    val currentVideoFragmentHasVideo = null != currentRecommendMainFragment && currentRecommendMainFragment.pageHasVideo()
                    // The home tab resumes nothing when its current recommend page has no video.
                    if (!currentVideoFragmentHasVideo) { //推荐tab & 当前视频包无视频
                        return@let
                    }
                    playerEventReport("shanyinApp-category", "videoPlayResume", 1)
                    //恢复播放
                    findPlayerAndPlay(fragment.view!!)
                }
            }
        }
    }

    /**
     * Searches depth first, children before the view itself, and resumes every matching player.
     */
    private fun findPlayerAndPlay(view: View) {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childView = view.getChildAt(i)
                findPlayerAndPlay(childView)
            }
        }
        Log.e("printAllViews", "view = $view ")

        if (view is CommonPlayer) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            Log.e("printAllViews", "view = ${view.isShown} , x = ${location[0]} , y = ${location[1]} ， isPlaying = ${view.isInPlayingState}")
            // 在最前面的播放器才会播放
            if (location[0] == 0) {
                view.resumePlay();
            }
        }
    }

    fun isRecommendFragmentShow(): Boolean {
        return mSelectedTabId == 0
    }

    fun isCurrentPageShow(fragment: Fragment): Boolean {
        val itFragment = fragments[mSelectedTabId] //当前fragment
        val isCategoryFragmentShow = itFragment is HomeFragment
        if (isCategoryFragmentShow) {
            val homeFragment = itFragment as HomeFragment
            val mainRecommendFragment = homeFragment.getCurrentRecommendMainFragment()
            if (fragment is RecommendFragment) {
                // For a RecommendFragment, the category id must also match the home tab's current
                // page. Two instances of the same class are told apart this way.
                val isMainRecommendShow = if (mainRecommendFragment == null) false else fragment.getPageCategoryId() == mainRecommendFragment.getPageCategoryId()
                if (!isMainRecommendShow) {
                    return false
                }
            }
            // Pages are compared by class simple name, and the page only counts as shown while the
            // activity is resumed.
            val isRecommendShow = mainRecommendFragment?.getCurrentFragment()?.javaClass?.simpleName == fragment.javaClass.simpleName
                    && isResume   //页面没有暂停
            return isRecommendShow
        } else {
            val isFollowShow = fragment.javaClass.simpleName == itFragment.javaClass.simpleName
                    && isResume   //页面没有暂停
            return isFollowShow
        }
    }

    fun isCateogoryShow(categoryId: Int): Boolean {
        val itFragment = fragments[mSelectedTabId] //当前fragment
        val isCategoryFragmentShow = itFragment is HomeFragment
        if (isCategoryFragmentShow) {
            val homeFragment = itFragment as HomeFragment
            val currentCategoryId = homeFragment.getCurrentCategoryId()
            val isCurrentCid = currentCategoryId == categoryId
            return isCurrentCid
        } else {
            return false
        }
    }

    @Subscribe
    fun onLoginEvent(loginEvent: LoginEvent) {
        showFollowPointIfNecessary()
        EventBus.getDefault().post(RequestUnReadInfo());
    }

    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        if (followedEvent.followed) {
            showFollowPointIfNecessary()
        }
    }

    @Subscribe
    fun toFragment(index: Main2ChildEvent) {
        LogUtils.d(TAG, "toFragment->" + index.index)
        toFragment(index.index, index.index)
        if (index.index == 2) {
            // toChild 6 opens the share detail page, and only after login. The other values are
            // mapped through InMessageTabType, and FANS opens the fans list.
            if (index.toChild == 6) {
                doAfterLogin(this) {
                    ShardNewsDetailsActivity.launchActivity(this, index.videoId, index.shareId)
                }
                return
            }
            val type = Constants.InMessageTabType.getByType(index.toChild)
            if (type === Constants.InMessageTabType.FANS) {
                FansAndFollowActivity.launchActivity(this, true)
            } else {
                MessageTabHeaderActivity.launchActivity(this, type, Utils.getGUID(), type.name)
            }
        } else if (index.index == 3) {
            if (fragments[index.index] is MineFragment) {
                (fragments[index.index] as MineFragment).toMineFragment(0)
            }
            // 直接跳转视频
            if (index.toChild == 9) {
                VideoDetailActivity.launchVideoDetailFromMessageByVideoId(this, index.videoId)
            }
        }
    }

    fun toFragment(itTabId: Int, clickedTabId: Int) {
        // Used as the login source: tab 1 reports follow, and every other tab reports mine.
        val module = if (itTabId == 1)
            "shanyinApp-follow" else
            "shanyinApp-mine"
        // The message tab switches without a login check. Other tabs switch only once doAfterLogin
        // runs the block.
        if (itTabId == 2) {
            setTabSelected(itTabId)
            switchFragment(clickedTabId)
        } else {
            doAfterLogin(this, "", true,module) {
                setTabSelected(itTabId)
                switchFragment(clickedTabId)
            }
        }

    }

    @Subscribe
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        // Position 1 is the follow tab. Its dot is cleared on logout.
        mTabBarAdapter.getItem(1)?.showPoint = false
        mTabBarAdapter.notifyItemChanged(1)
    }

    override fun pageHasVideo(): Boolean {
        val itFragment = fragments[mSelectedTabId] //当前fragment
        if (itFragment is BaseFragment) {
            val baseFragment = itFragment as BaseFragment
            return baseFragment.pageHasVideo()
        }
        return false
    }

    fun isRecommendCategory(categoryId: Int): Boolean {
        val homeFragment = fragments[0] as HomeFragment
        return homeFragment.isRecommendCategoryId(categoryId)
    }

    override fun onChange(status: NetDispatchModule.NetStatus) {
        if (status == NetDispatchModule.NetStatus.NETWORK_4G) {
            ToastUtil.showToast("当前为非Wi-Fi环境，请注意流量消耗")
        }
    }

    fun createVideoTips() {
        if (TipsBubbleDialog.canShow()) {
            val tipsParent: RecyclerView = findViewById(R.id.tab_bar)
            // Posted so that the bubble is shown after the tab bar has been laid out.
            tipsParent.post {
                val tips: TipsBubbleDialog = findViewById(R.id.tips)
                tips.show(true)
            }
        }
    }
}
