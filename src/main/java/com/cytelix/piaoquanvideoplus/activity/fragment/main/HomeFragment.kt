/*
 * Builds the home screen from one channel list: a horizontal channel strip, a paged area with one
 * page per channel, and a six-column grid panel of all channels. On view creation it shows the
 * list saved in preferences if there is one, then requests the list from the server, always saving
 * the result but building the page from it only when nothing was cached. A chosen index goes to
 * the strip adapter, the pager, the panel adapter and mCurrentSelectedPosition together, so one
 * index names the same channel everywhere. Showing the panel hooks the pager's touch interception
 * so that touching the pages hides it again.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.search.SearchActivity
import com.cytelix.piaoquanvideoplus.adapter.VideoCategoryAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoCategoryAllAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoCategoryPagerAdapter
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.CategoryResponseBean
import com.cytelix.piaoquanvideoplus.bean.VideoCategoryBean
import com.cytelix.piaoquanvideoplus.common.CategoryCache
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.saveVideoCategories
import com.cytelix.piaoquanvideoplus.common.searchButtonClickReport
import com.cytelix.piaoquanvideoplus.h5.redpacket.doAfterGetActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.showCurrentActivityFinish
import com.cytelix.piaoquanvideoplus.h5.redpacket.showLastDayActivityReward
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.view.NoScrollViewPager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class HomeFragment : BaseFragment() {
    /**
     * Null until setPageFromCategories runs, so every ?. call made before the channels load does
     * nothing.
     */
    private var mVideoCategoryAdapter: VideoCategoryAdapter? = null
    /**
     * Null until setPageFromCategories runs; the current page is looked up through it.
     */
    private var mVideoViewPagerAdapter: VideoCategoryPagerAdapter? = null

    /**
     * 当前被选中的category位置
     */
    private var mCurrentSelectedPosition = 0

    /**
     * 显示所有频道的全局频道选择界面的adapter
     */
    private var mCategoryPanelAdapter: VideoCategoryAllAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 搜索按钮
        requireView().findViewById<ImageView>(R.id.category_search_image)
            .setOnClickListener {
                // Nothing happens while detached from a context; the click report is sent even if
                // no activity is found to launch search from.
                context?.let {
                    CommonUtil.scanForActivity(it)?.let { activity ->
                        SearchActivity.launchActivity(activity)
                    }
                    searchButtonClickReport("shanyinApp-category")
                }
            }

        // 所有频道按钮
        requireView().findViewById<ImageView>(R.id.category_all_image)
            .setOnClickListener {
                setCategoryPanelVisible(true)
            }

        // 读取缓存数据
        val cacheData = getCachedCategories()
        // A non-empty cache is shown at once, without waiting for the network.
        if (cacheData.isNotEmpty()) {
            setPageFromCategories(cacheData)
        }
        // Passes true only when the cache was empty, so the page is built from exactly one source.
        // With five cached channels, the page comes from the cache and the server reply only
        // updates the saved copy.
        requestCategories(cacheData.isEmpty())
        // At most one dialog is shown: the activity-finish check runs only when the last-day
        // reward check returns false.
        doAfterGetActivityInfo(false) { activityInfo ->
            context?.let { nonNullContext ->
                if (showLastDayActivityReward(
                        nonNullContext,
                        activityInfo
                    )
                ) {
                    return@doAfterGetActivityInfo
                }
                if (showCurrentActivityFinish(
                        nonNullContext,
                        activityInfo
                    )
                ) {
                    return@doAfterGetActivityInfo
                }
            }
        }
    }


    /**
     * 从网络请求频道列表
     * [setPage]是否要用请求结果设置界面内容，无缓存时为true
     */
    @SuppressLint("CheckResult")
    private fun requestCategories(setPage: Boolean = false) {
        // The subscription is registered with rxManager rather than kept here.
        rxManager.add(RequestService.getInstance()
            .getVideoCategories()
            .subscribe(object : BaseResponseSubscriber<CategoryResponseBean>() {
                override fun responseOnNext(response: CategoryResponseBean) {
                    // The reply is saved whether or not it is also used to build the page.
                    saveCategoriesFromServer(response.cateGoryList.toMutableList())
                    if (setPage) {
                        // toMutableList gives the page its own list, separate from the one handed
                        // to the save.
                        setPageFromCategories(response.cateGoryList.toMutableList())
                    }
                }
            }))
    }


    /**
     * 设置当前被选中的位置
     */
    private fun setSelectedPosition(position: Int) {
        // The adapter position and the field are updated before notifyDataSetChanged, so the
        // redraw marks the new item.
        mVideoCategoryAdapter?.setCurrentSelectedPosition(position)
        mCurrentSelectedPosition = position
        mVideoCategoryAdapter?.notifyDataSetChanged()

        // Switches the page with animation and scrolls the strip to bring the chosen item into
        // view.
        requireView().findViewById<NoScrollViewPager>(R.id.video_view_pager)
            .setCurrentItem(position, true)
        requireView().findViewById<RecyclerView>(R.id.category_recycler_view)
            .smoothScrollToPosition(position)

        // 更新所有频道界面
        mCategoryPanelAdapter?.setCurrentSelectedPosition(position)
        // Keeps the panel's highlight in step with the strip.
        mCategoryPanelAdapter?.notifyDataSetChanged()
    }


    /**
     * All three adapters get the same list t, so position i is the same channel in the strip, the
     * pager and the panel.
     */
    private fun setPageFromCategories(t: MutableList<VideoCategoryBean>) {

        //所有频道
        setCategoryPanel(t)

        // Horizontal, non-reversed strip of channel tabs.
        val layoutManager = CenterLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        requireView().findViewById<RecyclerView>(R.id.category_recycler_view).layoutManager = layoutManager

        val adapter = VideoCategoryAdapter(R.layout.layout_item_video_category, t)
        mVideoCategoryAdapter = adapter
        // The tap index is used directly as the pager index; this relies on both being built from
        // t.
        adapter.setOnItemClickListener { _, _, i ->
            setSelectedPosition(i)
        }
        requireView().findViewById<RecyclerView>(R.id.category_recycler_view).adapter = adapter

        // view page
        mVideoViewPagerAdapter = VideoCategoryPagerAdapter(
            childFragmentManager,
            requireView().findViewById(R.id.video_view_pager), t
        )
        requireView().findViewById<NoScrollViewPager>(R.id.video_view_pager).adapter = mVideoViewPagerAdapter
        // ViewPager keeps up to three pages alive on each side of the current one.
        requireView().findViewById<NoScrollViewPager>(R.id.video_view_pager).offscreenPageLimit = 3
        requireView().findViewById<NoScrollViewPager>(R.id.video_view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Playing videos are released on a page switch unless the player is in full-screen
                // state.
                if (!GSYVideoManager.isFullState(activity)) {
                    GSYVideoManager.releaseAllVideos()
                }
                // The activity-finish check runs again on every page switch, not only at start.
                doAfterGetActivityInfo(false, { activityInfo ->
                    context?.let {
                        showCurrentActivityFinish(it, activityInfo)
                    }
                })

                // The cached page can be null if it has not been created yet; only a
                // RecommendFragment inside it is resumed.
                val itemFragment = mVideoViewPagerAdapter?.getCachedFragmentByPosition(position)
                val currentFragment = itemFragment?.getCurrentFragment()
                if(currentFragment is RecommendFragment){
                    currentFragment.resumePlay()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }


    /**
     * 选择推荐频道
     */
    fun selectRecommend() {
        // Does nothing when the first tab is already selected; otherwise it does the same syncing
        // as setSelectedPosition but jumps the strip without smooth scrolling.
        if (mCurrentSelectedPosition != 0) {
            // 第一个tab是推荐频道
            mVideoCategoryAdapter?.setCurrentSelectedPosition(0)
            mCurrentSelectedPosition = 0
            mCategoryPanelAdapter?.setCurrentSelectedPosition(0)
            mCategoryPanelAdapter?.notifyDataSetChanged()
            mVideoCategoryAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.category_recycler_view)
                .scrollToPosition(0)
            requireView().findViewById<NoScrollViewPager>(R.id.video_view_pager)
                .currentItem = 0
        }
    }

    /**
     * 获取当前显示的频道页面
     */
    fun getCurrentRecommendMainFragment(): RecommendMainFragment? =
        mVideoViewPagerAdapter?.getCurrentFragmentItem()

    /**
     * 获取当前选中的目录id
     */
    fun getCurrentCategoryId(): Int {
        // Returns -1 when no channels have been set up yet.
        return mVideoCategoryAdapter?.getItem(mCurrentSelectedPosition)?.categoryId ?: -1
    }

    /**
     * 读取本地缓存的频道列表
     */
    private fun getCachedCategories(): MutableList<VideoCategoryBean> {
        // A missing or empty value yields an empty list; otherwise the JSON is parsed as a
        // CategoryCache and its currentCategories are returned.
        val categoryJson = PrefUtils.getString(context, "KEY_CATEGORIES_V_1_2_2", "")
        if (categoryJson.isNullOrEmpty()) {
            return ArrayList()
        } else {
            val cache = Gson().fromJson(categoryJson, CategoryCache::class.java)
            return cache.currentCategories
        }
    }


    /**
     * 保存服务端返回的频道列表
     */
    fun saveCategoriesFromServer(
        latestCategories: MutableList<VideoCategoryBean>
    ) {
        saveVideoCategories(requireContext(), latestCategories)
    }


    /**
     * 当前页面是否有视频
     */
    override fun pageHasVideo(): Boolean {
        // False when there is no current page.
        return getCurrentRecommendMainFragment()?.pageHasVideo() ?: false
    }


    /**
     * 判断指定频道id是否为推荐频道（位于第一个）
     */
    fun isRecommendCategoryId(categoryId: Int): Boolean {
        // indexOfFirst gives -1 for an unknown id and the result is null without an adapter; only
        // index 0 returns true. With ids [7, 3], id 7 gives true and id 3 gives false.
        val target = mVideoCategoryAdapter?.data?.indexOfFirst { bean ->
            bean.categoryId == categoryId
        }
        return target == 0
    }


    /**
     * 设置所有频道面板是否可见
     */
    fun setCategoryPanelVisible(visible: Boolean) {
        // Before the panel is built, the all-channels button does nothing.
        if (mCategoryPanelAdapter == null) {
            return
        }

        requireView().findViewById<RelativeLayout>(R.id.category_all_container)
            .visibility = if (visible) View.VISIBLE else View.GONE

        // While the panel is visible, any touch the pager intercepts hides it; the listener is
        // cleared on hide so the pager stops reporting touches.
        if (visible) {
            // 页面拦截到触摸事件时关闭面板
            requireView().findViewById<NoScrollViewPager>(R.id.video_view_pager)
                .setOnInterceptTouchEventListener(
                    object : NoScrollViewPager.OnInterceptTouchEventListener {
                        override fun onEvent(event: MotionEvent) {
                            setCategoryPanelVisible(false)
                        }
                    })
        } else {
            requireView().findViewById<NoScrollViewPager>(R.id.video_view_pager)
                .setOnInterceptTouchEventListener(null)
        }
    }

    private fun setCategoryPanel(t: MutableList<VideoCategoryBean>) {
        val panelAdapter =
            VideoCategoryAllAdapter(R.layout.layout_item_all_category, t)
        // Six columns per row.
        val layoutManager = GridLayoutManager(activity, 6)
        requireView().findViewById<RecyclerView>(R.id.category_all_recycler_view)
            .layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.category_all_recycler_view).adapter = panelAdapter

        panelAdapter.addChildClickViewIds()

        // 蒙版点击直接关闭
        requireView().findViewById<RelativeLayout>(R.id.category_all_container)
            .setOnClickListener {
                setCategoryPanelVisible(false)
            }

        // 点击列表内容，关闭面板，切换到对应页面
        panelAdapter.setOnItemClickListener { _, _, i ->
            setCategoryPanelVisible(false)
            // The panel is hidden first, then the chosen channel is selected everywhere.
            setSelectedPosition(i)
        }
        // Assigned last, so setCategoryPanelVisible stays a no-op until the click handlers above
        // are in place.
        mCategoryPanelAdapter = panelAdapter
    }
}
