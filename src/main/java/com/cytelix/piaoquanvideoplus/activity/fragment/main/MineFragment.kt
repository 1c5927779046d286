/*
 * Drives the signed-in user's profile page: a header with avatar and nickname, a three-tab strip
 * (作品, 喜欢, 分享) over a view pager of video-list fragments, and a UGC reward status entry.
 * onViewCreated registers for EventBus and calls pageViewInit. pageViewInit shows either the login
 * prompt or the content, and for a signed-in user starts the header, page-data, share-count and
 * reward-status requests. The page-data response marks the page as requested and calls initPage,
 * which labels the tabs and builds or refreshes the pager. From then on, login, logout, delete,
 * upload, submit and edit events adjust the cached counts and call initPage or
 * refreshPageIfNecessary again.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.google.android.material.appbar.AppBarLayout
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.CommonWebViewActivity
import com.cytelix.piaoquanvideoplus.activity.HomeActivity
import com.cytelix.piaoquanvideoplus.activity.fragment.MineVideoListFragment
import com.cytelix.piaoquanvideoplus.activity.user.MineInfoSettingActivity
import com.cytelix.piaoquanvideoplus.adapter.MineTabPagerAdapter
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.GroupBean
import com.cytelix.piaoquanvideoplus.bean.MinePageVideoAndFavoriteData
import com.cytelix.piaoquanvideoplus.bean.UgcRewardApplyStatus
import com.cytelix.piaoquanvideoplus.bean.UserInfoExt
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.AvatarNickUpdateEvent
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR
import com.cytelix.piaoquanvideoplus.common.PROTOCOL_ADDR_USER
import com.cytelix.piaoquanvideoplus.common.hasFavoriteAction
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.common.PushSucceedData
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.VideoDeletedEvent
import com.cytelix.piaoquanvideoplus.common.VideoEditSuccessEvent
import com.cytelix.piaoquanvideoplus.common.VideoSubmitSendEvent
import com.cytelix.piaoquanvideoplus.common.VideoUploadCancelUpdateEvent
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.h5.ugcreward.UgcRewardActivity
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.view.MineVideoPushSuccessTipsView
import com.cytelix.piaoquanvideoplus.view.AppBarStateChangeListener
import com.cytelix.piaoquanvideoplus.view.OnPageChangeListenerAdapter
import com.shuyu.gsyvideoplayer.utils.Debuger

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Passes itself to MineTabPagerAdapter, and child list fragments can read the lists preloaded here
 * through getInitData. Page requests go into mRxManager, the share count into rxManager and reward
 * status into its own manager, so each group can be cancelled on its own.
 */
class MineFragment : BaseFragment(), MinePageInstance {
    /**
     * Count on the 作品 label: the server's video count plus uploads still pending insertion, then
     * raised or lowered by upload, submit and delete events. Decrements clamp it at 0.
     */
    private var mVideoCount = 0
    private var mFavoriteCount = 0 //喜欢总数
    /**
     * Pager position (0 works, 1 likes, 2 shares). It is kept across rebuilds so initPage can
     * return to the tab the user last had.
     */
    private var mTabIndex = 0
    /**
     * At most one tips view is held. The callback given to setData clears this reference, so the
     * next push-success event creates and adds a fresh view.
     */
    var tipsView: MineVideoPushSuccessTipsView? = null
    /**
     * Becomes true once the first page-data request returns, whether it succeeds or fails, and no
     * code here sets it back to false. initPage, the refresh paths and the upload handlers do
     * nothing while it is false.
     */
    private var mPageDataRequested = false
    /**
     * Last reward status received. The status text's click handler reads it when clicked, not when
     * the listener is set.
     */
    private var mUgcRewardApplyStatus: UgcRewardApplyStatus? = null

    /**
     * Replaced only by a page-data response that was requested with isPageInit set, which
     * pageViewInit does unless it runs after a login event.
     */
    private var initVideos: List<VideoBean> = ArrayList()

    private var initFavoriteVideos: List<VideoBean> = ArrayList()

    private var initShareVideos: List<VideoBean> = ArrayList()

    /**
     * Kept apart from mRxManager so a new reward-status request can cancel the previous one
     * without cancelling page requests.
     */
    private val mUgcRewardManager: RxManager by lazy {
        RxManager()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view's lifetime because the handlers write straight into the
        // layout's views. onDestroyView undoes it.
        EventBus.getDefault().register(this)
        pageViewInit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any reward-status request still in flight, so its callback cannot touch views that
        // are being destroyed.
        mUgcRewardManager.reset()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Maps the page type of a child list to its preloaded data: 1 is works, 2 is favorites, 3 is
     * shares. Any other type gets a new empty list, so getInitData(7) returns [].
     */
    override fun getInitData(pageType: Int): List<VideoBean> {
        if (pageType == 1) {
            return initVideos
        } else if (pageType == 2) {
            return initFavoriteVideos
        } else if (pageType == 3) {
            return initShareVideos
        }
        return ArrayList()
    }

    /**
     * Runs at view creation and again on every login or logout event, and rebinds all listeners
     * each time. fromReLogin=true stops the page-data response from replacing the preloaded lists.
     */
    private fun pageViewInit(fromReLogin: Boolean = false) {
        //protocol
        val content =
            SpannableString(getString(R.string.app_user_protocol))
        // The underline spans the whole text. Its end index comes from a second getString call on
        // the same resource, so it matches the content's length.
        content.setSpan(
            UnderlineSpan(), 0,
            getString(R.string.app_user_protocol).length, 0
        )
        protocol_text.text = content
        login_button.setOnClickListener {
            HomeActivity.launchActivity(it.context)
        }
        protocol_text.setOnClickListener {
            CommonWebViewActivity.launchActivity(activity, "", PROTOCOL_ADDR)
        }

        //user protocol
        val userProtocolContent =
            SpannableString(getString(R.string.user_protocol))
        userProtocolContent.setSpan(
            UnderlineSpan(), 0,
            getString(R.string.user_protocol).length, 0
        )
        user_protocol_text.text = userProtocolContent
        user_protocol_text.setOnClickListener {
            CommonWebViewActivity.launchActivity(activity, "", PROTOCOL_ADDR_USER)
        }

        // With no network the spinner is stopped at once and nothing is requested. Reward status
        // is always reloaded. The page is reloaded only after the first page-data response, and
        // pending page requests are cancelled first so an older response cannot overwrite a newer
        // one.
        mine_swipe_layout.setOnRefreshListener {
            if (!NetworkUtil.isConnected(activity)) {
                mine_swipe_layout.isRefreshing = false
                ToastUtil.showToast("没有网络连接")
                return@setOnRefreshListener
            }
            setUgcRewardStatus()
            if (pageHasRequested()) {
                mRxManager.reset()
                refreshPageIfNecessary()
            }

        }

        mine_app_bar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: Int) {

            }

            // Pull-to-refresh is enabled only while the offset is 0, which means the bar is fully
            // expanded. Any collapse gives a negative offset and disables it. The null check
            // covers callbacks that arrive when the synthetic view lookup finds no view.
            override fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                super.onAppBarOffsetChanged(appBarLayout, i)
                if (mine_swipe_layout != null) {
                    mine_swipe_layout.isEnabled =
                        i >= 0
                }
            }
        })

        // With no user only the login prompt is shown and no request is sent.
        if (currentUser == null) {
            un_login_layout.visibility = View.VISIBLE
            mine_content_layout.visibility = View.GONE
        } else {
            un_login_layout.visibility = View.GONE
            mine_content_layout.visibility = View.VISIBLE

            //         setting red hint
            val hasSettingRed =
                PrefUtils.getBoolean(activity, "RED_SETTING_ICON", true)
            setting_hint_red.visibility =
                if (hasSettingRed) View.GONE else View.VISIBLE
            mine_setting_layout.setOnClickListener {
                if (!hasSettingRed) {
                    PrefUtils.putBoolean(
                        activity,
                        "RED_SETTING_ICON",
                        true
                    )
                    setting_hint_red.visibility = View.GONE
                }
                startActivity(Intent(activity, MineInfoSettingActivity::class.java))
            }
            //feedback button click
            mine_feedback_layout.setOnClickListener {
                // Feedback gets the device id and the uid; with no user the uid is 0.
                val extInfo = JSONObject()
                extInfo.put("mid", MidUtils.getUniqueID(context))
                extInfo.put("uid", currentUser?.uid ?: 0)
                FeedbackAPI.setAppExtInfo(extInfo)
                FeedbackAPI.openFeedbackActivity()
            }
            //get user info
            getMineInfo()

            ImageLoader.getInstance()
                .displayImage(
                    currentUser?.avatarUrl,
                    user_main_header_avatar
                )

            user_main_header_nick.text =
                currentUser?.nickName

            // isPageInit is the inverse of fromReLogin. After a login event the lists already
            // handed to child fragments therefore stay as they were.
            getMinePageVideoAndFavoriteData(!fromReLogin)

            // The subscriber method is called directly here. The ShareCount argument is not read
            // in its body.
            getShareCount(ShareCount(1))

            setUgcRewardStatus()
        }
    }

    /**
     * Lets the host refresh reward status whenever the page is shown. Before the view exists
     * setUgcRewardStatus returns at once.
     */
    fun onPageVisible() {
        setUgcRewardStatus()
    }

    /**
     * Resetting the manager first cancels an earlier status request, so only the latest response
     * updates the entry. The click listener is bound on every call.
     */
    private fun setUgcRewardStatus() {
        if (!hasViewCreated()) {
            return
        }
        mUgcRewardManager.reset()
        mUgcRewardManager.add(
            RequestService.getInstance().applyStatus()
                .subscribe(object :BaseResponseSubscriber<UgcRewardApplyStatus>(){
                    override fun responseOnNext(t: UgcRewardApplyStatus?) {
                        Log.e("ugc",t.toString())
                        mUgcRewardApplyStatus = t

                        // The entrance shows only when isShow equals 1, so a null response hides
                        // it. The status text is always shown and gets a null description when the
                        // response is null.
                        ugc_entrance_container.visibility =
                            if (t?.isShow == 1) View.VISIBLE else View.GONE
                        ugc_reward_status_text.visibility = View.VISIBLE
                        ugc_reward_status_text.text = t?.getStatusDescription()
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        ToastUtil.showToast("message ：$message")
                    }

                })
        )

        ugc_reward_status_text.setOnClickListener {
            context?.let { safeContext ->
                if (mUgcRewardApplyStatus?.h5Url.isNullOrEmpty()) {
                    ToastUtil.showToast("URL为空")
                } else {
                    UgcRewardActivity.launchActivity(safeContext, mUgcRewardApplyStatus?.h5Url ?: "")
                }

            }
        }
    }

    /**
     * Subscribed with the default thread mode, so when posted it runs on the posting thread. When
     * there is no user the let block yields null and no request is made.
     */
    @Subscribe
    fun getShareCount(updateShareCount: ShareCount) {
        rxManager.add(
            currentUser?.let { userBean ->
                UserService.getInstance().getUserInfoExt(userBean.uid.toLong()).subscribe(object :
                    BaseResponseSubscriber<UserInfoExt>(){
                    override fun responseOnNext(t: UserInfoExt?) {
                        LogUtils.d(TAG, "getShareCount:success:$t")
                        // If the response is null the label reads "分享 null".
                        tab_share_text.text =
                            "分享 ${t?.shareCount}"
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        LogUtils.e(TAG, "getShareCount error:$message")
                    }

                })
            }
        )
    }

    /**
     * On success it hides the loading view and stores both counts, then adds pending uploads to
     * the video count: 5 server videos with 2 uploads pending gives "作品 7". On error the video
     * count becomes just the pending uploads and the favorite count keeps its old value. Both
     * paths set mPageDataRequested before calling initPage, because initPage returns early while
     * that flag is false.
     */
    private fun getMinePageVideoAndFavoriteData(
        isPageInit: Boolean = false,
        fromRefresh: Boolean = false
    ) {
        currentUser?.let { userBean ->
            mRxManager.add(RequestService.getInstance()
                .getMinePageVideoAndFavoriteData(
                    userBean.uid,
                    2
                )
                .subscribe(object :BaseResponseSubscriber<MinePageVideoAndFavoriteData>() {
                    override fun responseOnNext(t: MinePageVideoAndFavoriteData) {
                        mine_page_loading.visibility = View.GONE
                        mFavoriteCount = t.favoriteCount
                        mPageDataRequested = true
                        mVideoCount = t.videos
                        if (isPageInit) {
                            initVideos = t.videoList
                            initFavoriteVideos = t.favoriteList
                        }
                        mVideoCount += VideoUploadManager.getAllUploadingForInsert().size
                        initPage(fromRefresh)
                    }

                    override fun responseOnError(s: String?) {
                        super.responseOnError(s)
                        mPageDataRequested = true
                        mVideoCount= VideoUploadManager.getAllUploadingForInsert().size
                        initPage(fromRefresh)
                    }

                    override fun requestComplete() {
                        super.requestComplete()
                    }
                }))
        }
    }

    /**
     * Reloads header info. The response is handled by MineInfoSubscriber, which is given this
     * fragment.
     */
    private fun getMineInfo() {
        mRxManager.add(
            UserService.getInstance()
                .getHomepagehead(currentUser?.uid ?: 0)
                .subscribe(MineInfoSubscriber(this))
        )
    }

    /**
     * Builds the tab strip and pager from the cached counts. With onlyUpdateTabCount it stops
     * after the labels. With fromRefresh it reuses the adapter and refreshes child lists. The
     * payloads narrow that refresh: deleting video 42 removes just that item from the works list,
     * and a favorite payload leaves the works list untouched.
     */
    private fun initPage(
        fromRefresh: Boolean = false,
        payloadRefreshFavorite: Boolean = false,
        payloadDeleteVideoId: Int = 0,
        onlyUpdateTabCount: Boolean = false
    ) {
        // Offline, nothing is rebuilt, and this also applies when an event handler calls in. The
        // spinner is stopped so a refresh does not hang.
        if (!NetworkUtil.isConnected(activity)) {
            ToastUtil.showToast("没有网络连接")
            mine_swipe_layout.isRefreshing = false
            return
        }
        if (!pageHasRequested()) {
            return
        }
        // Always three tabs, in pager order: position 0 is type 1, position 1 is type 2, position
        // 2 is type 3. Tab clicks and selectTab depend on this order.
        val mineTabList =
            arrayListOf<MineTab>()

        tab_share_layout.setOnClickListener {
            mine_view_pager.setCurrentItem(2, true)
        }
        mine_tab_layout.visibility = View.VISIBLE
        tab_single_layout.visibility = View.GONE
        mineTabList.add(MineTab(1))
        mineTabList.add(MineTab(2))
        mineTabList.add(MineTab(3))
        tab_video_text.text = "作品 $mVideoCount"
        tab_favorite_text.text = "喜欢 $mFavoriteCount"

        tab_video_layout.setOnClickListener {
            mine_view_pager.setCurrentItem(0, true)
        }
        tab_favorite_layout.setOnClickListener {
            mine_view_pager.setCurrentItem(1, true)
        }

        // Count-only mode for upload events: labels change, but the pager and its lists are left
        // alone.
        if (onlyUpdateTabCount) {
            return
        }

        mine_view_pager.visibility = View.VISIBLE
        layout_mine_video_empty.visibility = View.GONE

        // A non-refresh call always installs a new adapter. A refresh keeps the existing adapter
        // and falls back to a new one only when the pager has none or has an adapter of another
        // type.
        if (!fromRefresh) {
            mine_view_pager.adapter =
                MineTabPagerAdapter(
                    childFragmentManager,
                    mine_view_pager, mineTabList, this
                )
        } else {
            val mineTabPagerAdapter =
                mine_view_pager
                    .adapter as? MineTabPagerAdapter

            if (mineTabPagerAdapter!=null) {
                mineTabPagerAdapter.setNewData(mineTabList)

                for (i in 0 until mineTabPagerAdapter.count) {
                    val fragment =
                        mineTabPagerAdapter.getCachedFragmentByPosition(
                            i
                        )
                    // Only cached fragments that have already loaded data are refreshed; fragments
                    // that have not loaded yet are skipped.
                    if (fragment != null && fragment.hasLazyLoadData()) {
                        // For the works list, a deletion id above 0 removes that one item, and a
                        // favorite-only refresh leaves it alone. In every other case, and for
                        // every other page type, the list is fully refreshed.
                        if (fragment.getPageType() == 1) {
                            if (payloadDeleteVideoId > 0) {
                                fragment.deleteToRemoveVideo(payloadDeleteVideoId)
                            } else {
                                if (!payloadRefreshFavorite) {
                                    fragment.refreshList()
                                }
                            }
                        } else {
                            fragment.refreshList()
                        }

                    }
                }
            }else{
                mine_view_pager.adapter =
                    MineTabPagerAdapter(
                        childFragmentManager,
                        mine_view_pager, mineTabList, this
                    )
            }
        }

        // With the limit set to the tab count, all three pages stay alive, so their cached
        // fragments can be reached by position.
        mine_view_pager.offscreenPageLimit = mineTabList.size
        // Keeps mTabIndex and the tab styling in step with swipes.
        mine_view_pager
            .addOnPageChangeListener(object : OnPageChangeListenerAdapter() {
                override fun onPageSelected(position: Int) {
                    mTabIndex = position
                    selectTab(position)
                }
            })
        // Returns to the remembered tab without animation. Setting the item the pager already
        // shows reports no page selection, so selectTab is also called directly.
        mine_view_pager.setCurrentItem(
            mTabIndex,
            false
        )
        selectTab(mTabIndex)

        // The spinner is cleared 500 ms later. The safe call skips this if the view is gone by
        // then.
        if (fromRefresh) {
            mine_swipe_layout.postDelayed(object : Runnable {
                override fun run() {
                    mine_swipe_layout?.let {
                        it.isRefreshing = false
                    }
                }
            }, 500)
        }
    }

    /**
     * Lets other code switch tabs. It does nothing when the index is already current, and
     * otherwise expects 0 to 2.
     */
    fun toMineFragment(index: Int) {
        if (mTabIndex == index) {
            return
        }
        mTabIndex = index
        mine_view_pager.setCurrentItem(
            mTabIndex,
            false
        )
        selectTab(mTabIndex)
    }

    /**
     * The selected label turns white and bold with its indicator shown. The other two turn grey
     * and regular with INVISIBLE indicators, which keep their layout space. Any index outside 0 to
     * 2, or a missing context, changes nothing.
     */
    private fun selectTab(selectedTabIndex: Int) {
        context?.let { safeContext ->
            if (selectedTabIndex == 0) {
                tab_video_text.setTextColor(ContextCompat.getColor(safeContext,R.color.white))
                Utils.setTextViewBold(tab_video_text, true)
                video_tab_selected.visibility = View.VISIBLE

                tab_favorite_text.setTextColor(ContextCompat.getColor(safeContext,R.color.c_999999))
                Utils.setTextViewBold(tab_favorite_text, false)
                favorite_tab_selected.visibility = View.INVISIBLE

                tab_share_text.setTextColor(ContextCompat.getColor(safeContext,R.color.c_999999))
                Utils.setTextViewBold(tab_share_text, false)
                share_tab_selected.visibility = View.INVISIBLE
            } else if (selectedTabIndex == 1) {
                tab_video_text.setTextColor(ContextCompat.getColor(safeContext,R.color.c_999999))
                Utils.setTextViewBold(tab_video_text, false)
                video_tab_selected.visibility = View.INVISIBLE

                tab_favorite_text.setTextColor(ContextCompat.getColor(safeContext,R.color.white))
                Utils.setTextViewBold(tab_favorite_text, true)
                favorite_tab_selected.visibility = View.VISIBLE

                tab_share_text.setTextColor(ContextCompat.getColor(safeContext,R.color.c_999999))
                Utils.setTextViewBold(tab_share_text, false)
                share_tab_selected.visibility = View.INVISIBLE

            } else if (selectedTabIndex == 2) {
                tab_share_text.setTextColor(ContextCompat.getColor(safeContext,R.color.white))
                Utils.setTextViewBold(tab_share_text, true)
                share_tab_selected.visibility = View.VISIBLE

                tab_video_text.setTextColor(ContextCompat.getColor(safeContext,R.color.c_999999))
                Utils.setTextViewBold(tab_video_text, false)
                video_tab_selected.visibility = View.INVISIBLE

                tab_favorite_text.setTextColor(ContextCompat.getColor(safeContext,R.color.c_999999))
                Utils.setTextViewBold(tab_favorite_text, false)
                favorite_tab_selected.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Rebuilds the page for the new user. fromReLogin=true keeps the preloaded lists that were
     * already handed out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(loginEvent: LoginEvent) {
        pageViewInit(true)
    }

    /**
     * Rebuilds the page; with no user this shows only the login prompt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(logoutEvent: LogoutEvent) {
        pageViewInit()
    }

    /**
     * Runs on the posting thread. A count of 1 becomes 0, and 0 would become -1 but is clamped to
     * 0. initPage then removes just that video from the works list and refreshes the other loaded
     * lists, unless it is offline or the first response has not come yet.
     */
    @Subscribe
    fun onVideoDeleted(videoDeletedEvent: VideoDeletedEvent) {
        mVideoCount--
        if (mVideoCount < 0) {
            mVideoCount = 0
        }
        initPage(
            fromRefresh = true,
            payloadDeleteVideoId = videoDeletedEvent.videoId
        )
    }

    /**
     * If videos remain after the decrement, only the labels change and the pager jumps to the
     * works tab. If none remain, the tab index is reset and the whole page is reloaded from the
     * server.
     */
    @Subscribe
    fun onVideoUploadCancelUpdateEvent(videoUploadCancelUpdateEvent: VideoUploadCancelUpdateEvent) {
        mVideoCount--
        if (mVideoCount < 0) {
            mVideoCount = 0
        }
        if (pageHasRequested()) {
            if (mVideoCount > 0) {
                initPage(
                    fromRefresh = false,
                    onlyUpdateTabCount = true
                )
                if (mTabIndex != 0) {
                    mine_view_pager.setCurrentItem(0)
                }
            } else {
                mTabIndex = 0
                refreshPageIfNecessary(false)
            }
        }
    }

    /**
     * Redraws the header from the updated current user and passes the current avatar drawable
     * along with the new URL. With no user nothing changes.
     */
    @Subscribe
    fun onAvatarNickUpdateEvent(avatarNickUpdateEvent: AvatarNickUpdateEvent) {
        if (currentUser != null) {
            ImageLoader.getInstance()
                .displayImage(
                    currentUser?.avatarUrl,
                    user_main_header_avatar.drawable,
                    user_main_header_avatar
                )
            user_main_header_nick.text =
                currentUser?.nickName
        }
    }

    fun pageHasRequested(): Boolean {
        return mPageDataRequested
    }

    /**
     * With no user it does nothing. Otherwise it always reloads the header. payloadRefresh takes
     * the favorite-only path; otherwise it reloads all page data with fromRefresh, which leaves
     * the preloaded lists alone because isPageInit is false.
     */
    fun refreshPageIfNecessary(payloadRefresh: Boolean = false) {
        Debuger.printfError("refreshPageIfNecessary","refreshPageIfNecessary")
        if (currentUser == null) {
            return
        }
        getMineInfo()
        if (payloadRefresh) {
            refreshFavoriteIfNecessary()
        } else {
            getMinePageVideoAndFavoriteData(
                fromRefresh = true
            )
        }
    }

    /**
     * Acts only when the shared hasFavoriteAction flag is set, and clears the flag before
     * requesting, so repeated calls send one request per favorite change. The new favorite count
     * is then applied without refreshing the works list.
     */
    private fun refreshFavoriteIfNecessary() {
        if (hasFavoriteAction) {
            hasFavoriteAction = false
            mRxManager.add(
                RequestService.getInstance()
                    .getFavoriteFolder(currentUser!!.uid)
                    .subscribe(object :BaseResponseSubscriber<List<GroupBean>>(
                        true
                    ){
                        override fun responseOnNext(t: List<GroupBean>?) {
                            // The count is taken from the first group. A null or empty list gives 0.
                            mFavoriteCount =
                                t?.firstOrNull()?.videos ?: 0
                            initPage(
                                payloadRefreshFavorite = true,
                                fromRefresh = true
                            )
                        }

                        override fun requestComplete() {
                            super.requestComplete()
                        }
                    })
            )
        }
    }

    /**
     * Must be called only after the pager has an adapter; the hard cast throws otherwise. With one
     * page it returns position 0 only if that page is type 2. With two pages it returns position
     * 1. Any other count gives null.
     */
    private fun getFavoriteFragment(): MineVideoListFragment? {
        val mineTabPagerAdapter =
            mine_view_pager
                .adapter as MineTabPagerAdapter
        if (mineTabPagerAdapter.count == 0) {
            return null
        }
        if (mineTabPagerAdapter.count == 1) {
            val fragment =
                mineTabPagerAdapter.getCachedFragmentByPosition(
                    0
                )
            return if (fragment != null && fragment.getPageType() == 2) {
                mineTabPagerAdapter.getCachedFragmentByPosition(
                    0
                )
            } else {
                null
            }
        } else if (mineTabPagerAdapter.count == 2) {
            return mineTabPagerAdapter.getCachedFragmentByPosition(
                1
            )
        }
        return null
    }

    /**
     * Same checks as getFavoriteFragment, but looking for type 1: position 0 when it is the only
     * page and has that type, or position 0 when there are two pages.
     */
    private fun getVideoFragment(): MineVideoListFragment? {
        val mineTabPagerAdapter =
            mine_view_pager
                .adapter as MineTabPagerAdapter
        if (mineTabPagerAdapter.count == 0) {
            return null
        }
        if (mineTabPagerAdapter.count == 1) {
            val fragment =
                mineTabPagerAdapter.getCachedFragmentByPosition(
                    0
                )
            return if (fragment != null && fragment.getPageType() == 1) {
                mineTabPagerAdapter.getCachedFragmentByPosition(
                    0
                )
            } else {
                null
            }
        } else if (mineTabPagerAdapter.count == 2) {
            return mineTabPagerAdapter.getCachedFragmentByPosition(
                0
            )
        }
        return null
    }

    /**
     * Ignored before the first response, without a swipe view, or while a refresh is already
     * running. It expands the bar and scrolls the current list to the top. After 300 ms it shows
     * the spinner, cancels pending page requests and reloads. The delay gives the bar time to
     * expand, which re-enables swipe refresh through the offset listener.
     */
    fun refreshFromTabReClick() {
        if (!pageHasRequested()) {
            return
        }
        if (mine_swipe_layout == null) {
            return
        }

        if (mine_swipe_layout.isRefreshing) {
            return
        }

        val mineTabPagerAdapter =
            mine_view_pager.adapter as? MineTabPagerAdapter

        mine_app_bar_layout.setExpanded(true, true)

        mineTabPagerAdapter?.getCurrentFragmentItem()?.scroll2Top()


        mine_app_bar_layout.postDelayed({
            mine_swipe_layout?.let {
                it.isRefreshing = true
                mRxManager.reset()
                refreshPageIfNecessary()
            }
        }, 300)
    }

    /**
     * With videos already counted, it adds one, updates only the labels and shows the works tab.
     * With a count of 0 it reloads the whole page instead, and that response counts the new upload
     * among the pending ones.
     */
    @Subscribe
    fun onVideoSubmitSendEvent(videoSubmitSendEvent: VideoSubmitSendEvent) {
        if (pageHasRequested()) {
            if (mVideoCount > 0) {
                mVideoCount++
                initPage(
                    fromRefresh = false,
                    onlyUpdateTabCount = true
                )
                if (mTabIndex != 0) {
                    mine_view_pager.setCurrentItem(0)
                }
            } else {
                mTabIndex = 0
                refreshPageIfNecessary(false)
            }
        }
    }

    /**
     * Turns an edit success into the same push-success tip. This is a direct call on the posting
     * thread, not a post through EventBus.
     */
    @Subscribe
    fun onVideoEditSuccessEvent(videoEditSuccessEvent: VideoEditSuccessEvent) {
        showPushSucceedView(
            PushSucceedData(
                videoEditSuccessEvent.videobean
            )
        )
    }

    /**
     * Subscribed on the main thread for posted events, and also called directly. The first call
     * creates the view and adds it to the content layout; later calls reuse it until its callback
     * clears the reference.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showPushSucceedView(data: PushSucceedData) {
        if (tipsView == null) {
            tipsView = MineVideoPushSuccessTipsView(requireContext())
            mine_content_layout.addView(tipsView)
        }

        tipsView?.setData(data) {
            tipsView = null
        }
    }
}
