/*
 * Shows a user's home page: a header with avatar, nickname, counts, VIP marks and follow/subscribe
 * buttons, above a ViewPager of that user's video groups with a two-way sort switch. onCreate
 * reads the target uid from the Intent; a real uid triggers a header request whose success builds
 * the pager and fills the header, while the sentinel UN_LOGIN_UID builds the header locally from
 * extras and skips the network. userMainHeaderBean is the shared state that the display code, the
 * collapsing-title listener and the EventBus follow/subscribe handlers all read and mutate. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy, posting sort changes
 * and receiving follow and subscribe events.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.UserMainViewPagerAdapter
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.GroupBean
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.UserMainPageVideoSortEvent
import com.cytelix.piaoquanvideoplus.common.UserSubscribeEvent
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.AppBarStateChangeListener
import com.cytelix.piaoquanvideoplus.view.swipetoload.OnRefreshListener

import kotlinx.android.synthetic.main.activity_user_main_page.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserMainPageActivity : BaseActivity(), OnRefreshListener {

    override fun getLayoutId(): Int = R.layout.activity_user_main_page


    private lateinit var userMainViewPagerAdapter: UserMainViewPagerAdapter

    /**
     * Last state reported by the app bar listener; the sort click reads it to re-expand the bar
     * when it is 1.
     */
    private var appBarState: Int = 0


    /**
     * Read from the "fromVideoId" extra, defaulting to 0, and exposed to the module through
     * internal visibility.
     */
    internal var fromVideoId: Int = 0


    /**
     * Stays null until the header request succeeds or the unlogged header is built; every handler
     * guards with ?.let, so events arriving earlier are ignored.
     */
    private var userMainHeaderBean: UserMainHeaderBean? = null

    /**
     * Flips between 1 and 2 on each sort click; the starting value 1 selects the styling branch
     * where the hot option is highlighted.
     */
    private var sortType: Int = 1


    /**
     * -1 means the extra was absent, which onCreate rejects by finishing.
     */
    internal var targetUid: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here pairs with the unregister in onDestroy so the @Subscribe handlers
        // receive events only while the activity exists.
        EventBus.getDefault().register(this)

        targetUid = intent.getIntExtra("targetUid", -1)

        fromVideoId = intent.getIntExtra("fromVideoId", 0)


        // Without a valid uid there is nothing to load, so a toast is shown and the activity
        // closes before any view wiring.
        if (targetUid == -1) {
            ToastUtil.showToast("用户Id异常")
            finish()
            return
        }
        //noLogin！！！
        if(targetUid == UN_LOGIN_UID){
            // Unlogged path: the header is built only from the avatar and nickname passed by
            // launchActivityForUnLoginUser, with no request, so the loading page is hidden right
            // away.
            val fakeAvatar = intent.getStringExtra("fakeAvatar")
            val fakeNickName = intent.getStringExtra("fakeNickName")

            userMainHeaderBean = UserMainHeaderBean(
                avatarUrl = fakeAvatar,
                nickName = fakeNickName,
                uid = targetUid
            )
            setUserInfoDisplay()
            hidePageLoading()
            initViewPager(userMainHeaderBean!!)
        }else{
            // Real users: the pager and header are filled only once the header response arrives.
            requestUserInfoAndInitViewPagerIfNecessary()
        }


        swipe_layout.setOnRefreshListener(this)
        user_page_back.setOnClickListener {
            finish()
        }

        // Pull-to-refresh is switched off after the listener is attached, so onRefresh only runs
        // if refresh is enabled again later.
        swipe_layout.isRefreshEnabled = false
    }

    /**
     * Re-requests the header, which also rebuilds the pager through initViewPager, then asks the
     * currently shown cached fragment, if one exists, to reload its data.
     */
    override fun onRefresh() {
        requestUserInfoAndInitViewPagerIfNecessary()
        //刷新子页内容
        val targetFragment = userMainViewPagerAdapter.getCachedFragmentByPosition(user_main_video_viewPager.currentItem)
        targetFragment?.requestData(refreshRequest = true)
    }

    fun setPageRefreshStatus(isRefreshing: Boolean) {
        swipe_layout.setRefreshing(isRefreshing)
    }

    fun hidePageLoading() {
        loading_page.visibility = View.GONE
    }

    private fun initViewPager(userMainHeadBean: UserMainHeaderBean) {


        // Each call adds another offset listener, so every successful header request attaches one
        // more.
        my_video_app_bar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: Int) {
                appBarState = state
                if (state == 1) {
                    user_main_page_title_nick.visibility = View.VISIBLE
                    // When state is 1, the title follow button appears only for a user who is not
                    // yet followed, is not the current user, and is not the unlogged sentinel.
                    user_main_page_title_follow_button.visibility =
                        if (userMainHeadBean.isFollowed || getCurrentUser()?.uid == userMainHeadBean.uid || userMainHeadBean.uid == UN_LOGIN_UID)
                            View.GONE
                        else
                            View.VISIBLE


                    // The title subscribe button needs the opposite follow state: followed, not
                    // self, not unlogged, and subscribeStatus other than 1.
                    user_main_page_title_subscribe_button.visibility =
                        if (userMainHeadBean.isFollowed &&
                            getCurrentUser()?.uid != userMainHeadBean.uid &&
                            userMainHeadBean.uid != UN_LOGIN_UID &&
                            userMainHeadBean.subscribeStatus != 1
                        )
                            View.VISIBLE
                        else
                            View.GONE
                } else {
                    user_main_page_title_nick.visibility = View.GONE
                    user_main_page_title_follow_button.visibility = View.GONE
                    user_main_page_title_subscribe_button.visibility = View.GONE
                }
            }
        })

        // The unlogged sentinel gets an empty GroupBean instead of loading collections from the
        // server.
        if (userMainHeadBean.uid == UN_LOGIN_UID) {
            setViewPageAdapter(userMainHeadBean, GroupBean())
        } else {

            // Only the first group of the returned list is handed to the adapter as the single
            // page.
            mRxManager.add(
                UserService.instance.loadUserVideoCollections(targetUid)
                    .subscribe(object : BaseResponseSubscriber<List<GroupBean>>(true) {
                        override fun responseOnNext(t: List<GroupBean>) {
                            setViewPageAdapter(userMainHeadBean, t[0])
                        }
                    })
            )
        }


        // Each tap toggles sortType, for example 1 becomes 2 and a second tap returns it to 1,
        // then broadcasts the new value and restyles the two options.
        sort_layout.setOnClickListener {


            // A bar in state 1 is expanded with animation before the sort changes.
            if (appBarState == 1)
                my_video_app_bar_layout.setExpanded(true, true)

            when (sortType) {
                1 -> sortType = 2
                2 -> sortType = 1
            }

            // The new sort type goes out on the default EventBus for any subscriber to react to.
            EventBus.getDefault()
                .post(
                    UserMainPageVideoSortEvent(
                        sortType
                    )
                )
            setSortView()
        }


        video_sort_container.visibility = View.VISIBLE

        setSortView()
    }


    private fun setViewPageAdapter(
        userMainHeadBean: UserMainHeaderBean,
        groupBean: GroupBean
    ) {
        // The pager holds a single list with one group, the collection passed in.
        val videoGroupList = mutableListOf<GroupBean>()
        //全部视频
        videoGroupList.add(groupBean)


        userMainViewPagerAdapter = UserMainViewPagerAdapter(
            userMainHeadBean,
            supportFragmentManager,
            user_main_video_viewPager,
            videoGroupList
        )


        // With one group only one page exists, so the limit of 3 keeps every page alive without
        // adding more.
        user_main_video_viewPager.offscreenPageLimit = 3
        user_main_video_viewPager.adapter = (userMainViewPagerAdapter)


    }


    /**
     * Exactly one option gets the selected background and text colour: sortType 1 highlights the
     * hot option, any other value highlights the new option.
     */
    private fun setSortView() {
        if (sortType == 1) {
            sort_new.setBackgroundColor(ContextCompat.getColor(this, R.color.sort_background_normal))
            sort_new_text.setTextColor(ContextCompat.getColor(this, R.color.sort_text_normal))
            sort_hot.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.sort_background_selected
                )
            )
            sort_hot_text.setTextColor(ContextCompat.getColor(this, R.color.sort_text_normal_selected))
        } else {
            sort_hot.setBackgroundColor(ContextCompat.getColor(this, R.color.sort_background_normal))
            sort_hot_text.setTextColor(ContextCompat.getColor(this, R.color.sort_text_normal))
            sort_new.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.sort_background_selected
                )
            )
            sort_new_text.setTextColor(ContextCompat.getColor(this, R.color.sort_text_normal_selected))
        }

    }

    /**
     * The response may be null; then nothing happens, so the loading page and pager stay as they
     * were.
     */
    private fun requestUserInfoAndInitViewPagerIfNecessary() {
        mRxManager.add(
            UserService.instance.getHomepagehead(targetUid)
                .subscribe(object : BaseResponseSubscriber<UserMainHeaderBean>() {
                    override fun responseOnNext(t: UserMainHeaderBean?) {
                        t?.let {
                            // The pager is built before the bean is stored, so the listeners
                            // created inside it capture the fresh response object.
                            initViewPager(it)
                            userMainHeaderBean = it
                            setUserInfoDisplay()
                        }
                    }
                })
        )

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Copies every header field from userMainHeaderBean into the views and wires all four follow
     * and subscribe click listeners; it does nothing while the bean is null.
     */
    private fun setUserInfoDisplay() {
        userMainHeaderBean?.let {
            ImageLoader.getInstance()
                .displayImage(it.avatarUrl, user_main_header_avatar)

            user_main_header_nick.text = it.nickName
            // Fan, idol and subscriber counts are all formatted through Utils.formatCountFor with
            // the same unit string.
            fans_count_text.text = Utils.formatCountFor(it.fans, "万")
            follow_count_text.text = Utils.formatCountFor(it.idols, "万")



            play_count_text.text = it.playCountFormatStr
            user_main_page_title_nick.text = it.nickName

            fans_subscribe_count_text.text = Utils.formatCountFor(it.otherSubscribes, "万")

            // INVISIBLE keeps the VIP badge's space in the layout, while the description layout
            // uses GONE and collapses.
            user_main_header_vip.visibility = if (it.vipStatus == 1) View.VISIBLE else View.INVISIBLE
            vip_desc_layout.visibility = if (it.vipStatus == 1) View.VISIBLE else View.GONE
            all_video_text.text = "全部视频(${it.videos})"

            // No follow button is shown on one's own page or on the unlogged placeholder.
            follow_button.visibility =
                if (it.uid == UN_LOGIN_UID || getCurrentUser()?.uid == it.uid) View.GONE else View.VISIBLE


            follow_button.setFollowStatusFromUserMain(it.isFollowed, it.isBothFollow)
            follow_button.setSubscribeStatus(it.isFollowed, it.subscribeStatus)
            // Each click listener receives the current bean and this activity, so later state
            // changes are made on the same object the event handlers update.
            follow_button.setFollowClick(UserMainFollowClickListener(it, this))
            follow_button.setSubscribeClick(UserMainSubscribeClickListener(it, this))
            user_main_page_title_follow_button.setOnClickListener(
                UserMainTitleFollowClickListener(
                    it,
                    this
                )
            )
            user_main_page_title_subscribe_button.setOnClickListener(
                UserMainTitleSubscribeClickListener(
                    it,
                    this
                )
            )
        }
    }

    /**
     * Requests recommended-user cards for the shown user and lets the subscriber fill the UI; the
     * close icon only hides the container, and nothing happens while the header is null.
     */
    private fun showRecommendUsers() {
        userMainHeaderBean?.let { userMainHeaderBean ->
            rxManager.add(
                UserService.instance.getRecommendUserCard(
                    targetUid = userMainHeaderBean.uid
                ).subscribe(
                    UserMainPageRecommendUsersSubscriber(userMainHeaderBean, this)
                )
            )

            icon_close_recommend_user.setOnClickListener {
                user_main_recommend_user_container.visibility = View.GONE
            }
        }
    }

    //关注相关广播事件
    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        // Only events for the shown uid apply; the bean is updated first so both follow_button
        // calls below read the new follow state.
        userMainHeaderBean?.let { userMainHeaderBean ->
            if (userMainHeaderBean.uid == followedEvent.targetUid) {


                userMainHeaderBean?.let {
                    userMainHeaderBean.isFollowed = followedEvent.followed

                    follow_button.setFollowStatusFromUserMain(
                        it.isFollowed,
                        it.isBothFollow
                    )

                    follow_button.setSubscribeStatus(it.isFollowed, it.subscribeStatus)

                    if(it.isFollowed){
                        showRecommendUsers()
                        user_main_page_title_follow_button.visibility = View.GONE
                        // The title buttons are changed only while the title nick is visible, i.e.
                        // when the app bar listener last reported state 1.
                        if (user_main_page_title_nick.visibility == View.VISIBLE) {
                            //非自己  非未登录状态
                            if (
                                getCurrentUser()?.uid != it.uid
                                && userMainHeaderBean.uid != UN_LOGIN_UID
                            ) {
                                user_main_page_title_subscribe_button.visibility = View.VISIBLE
                            }
                        }
                    }else{
                        user_main_recommend_user_container.visibility = View.GONE
                        // Unfollowing also resets subscribeStatus to 0 on the shared bean, so a
                        // later follow starts unsubscribed.
                        userMainHeaderBean.subscribeStatus = 0
                        if (user_main_page_title_nick.visibility == View.VISIBLE) {
                            //非自己  非未登录状态
                            if (
                                getCurrentUser()?.uid != it.uid
                                && userMainHeaderBean.uid != UN_LOGIN_UID
                            ) {
                                user_main_page_title_follow_button.visibility = View.VISIBLE
                            }
                        }
                    }



                }
            }
        }
    }

    @Subscribe
    fun onUserSubscribeEvent(userSubscribeEvent: UserSubscribeEvent) {
        // Stores the subscribe status from the event on the shared bean for the shown uid,
        // refreshes follow_button, and toggles the title subscribe button: status 0 shows it when
        // the title is visible and the user is not the current one, any other status hides it.
        userMainHeaderBean?.let { userMainHeaderBean ->
            if (userMainHeaderBean.uid == userSubscribeEvent.targetUid) {
                userMainHeaderBean?.let {
                    userMainHeaderBean.subscribeStatus = userSubscribeEvent.subscribeStatus
                    follow_button.setSubscribeStatus(
                        it.isFollowed,
                        userMainHeaderBean.subscribeStatus
                    )

                    if (userMainHeaderBean.subscribeStatus == 0) {
                        if (user_main_page_title_nick.visibility == View.VISIBLE) {
                            if (getCurrentUser()?.uid != it.uid) {
                                user_main_page_title_subscribe_button.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        user_main_page_title_subscribe_button.visibility = View.GONE
                    }

                }
            }
        }


    }

    /**
     * Returns the shared header bean, or null before any header exists.
     */
    fun getUserMainHeadBean(): UserMainHeaderBean? {
        return userMainHeaderBean
    }

    companion object {

        /**
         * Sentinel uid for the unlogged placeholder page; the header and title-button code check
         * it to hide follow and subscribe controls.
         */
        const val UN_LOGIN_UID = -110

        /**
         * fromVideoId defaults to 0, matching the default onCreate uses when reading it back.
         */
        fun launchActivity(context: Context, targetUid: Int, fromVideoId: Int = 0) {
            val intent = Intent(context, UserMainPageActivity::class.java)
            intent.putExtra("targetUid", targetUid)
            intent.putExtra("fromVideoId", fromVideoId)
            context.startActivity(intent)
        }

        /**
         * Null arguments are replaced with an empty avatar and a fixed default nickname before
         * they are put into the Intent.
         */
        fun launchActivityForUnLoginUser(context: Context, fakeAvatar: String?, fakeNickName: String?) {
            val intent = Intent(context, UserMainPageActivity::class.java)
            intent.putExtra("targetUid", UN_LOGIN_UID)
            intent.putExtra("fakeAvatar", fakeAvatar ?: "")
            intent.putExtra("fakeNickName", fakeNickName ?: "神秘人")
            context.startActivity(intent)
        }
    }
}
