/*
 * Presenter for the home screen that links a horizontal row of category tabs to a horizontal,
 * snapping pager of video cards and keeps the two in step. initView sets up the tab row. initData
 * loads all videos from the model, marks the first tab as selected, fills the tabs, and builds the
 * pager from a flattened list of every category's videos. Clicking a tab selects it and jumps the
 * pager to that category's first card. Swiping the pager onto a card from another category moves
 * the tab row to that category. Playback starts through a delayed runnable posted on the card's
 * player, while pause, resume and destroy act on the player at mCurrentCardPointPlayIndex.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.p

import android.app.Activity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter.MainHeaderAdapter
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter.VideoPagerAdapter
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.HeaderMaker
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.VideoEntity
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.v.IMainContentContract
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.utils.FastScrollLinearLayoutManager
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.utils.RecyclerViewPageChangeListenerHelper
import com.cytelix.piaoquanvideoplus.player.CardPointVideoPlayer
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.BasePersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.view.gallery.CardScaleHelper
import com.shuyu.gsyvideoplayer.GSYVideoManager

class MainPersenter(model: IMainContentContract.Model, view: IMainContentContract.View) :
        BasePersenter<IMainContentContract.Model, IMainContentContract.View, IBaseModelEntity>(
                model, view
        ) {

    /**
     * Pager of video cards; it stays null until initData receives a VideoEntity that has tags.
     */
    var mRecyclerViewPager: androidx.recyclerview.widget.RecyclerView? = null;
    var mVideoCardAdapter: VideoPagerAdapter? = null;

    /**
     * The tab adapter starts empty; initData later supplies its items through setNewInstance.
     */
    override fun getAdapter(): BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder> {
        return MainHeaderAdapter(null);
    }

    /**
     * The tabs use a horizontal CenterLayoutManager so that scrollToScreenMiddle can centre the
     * chosen tab; nothing is set up while mRootView is null.
     */
    override fun initView() {
        super.initView();
        mRootView?.let {
            initRecyclerView(
                    it.getViewContext(),
                    it.getRecyclerView(),
                    CenterLayoutManager(it.getViewContext(), LinearLayoutManager.HORIZONTAL, false)
            )
        }

    }

    /**
     * Looks up the card's player and posts PlayPositionRunnable on that player's view after the
     * delay (150 ms by default), also passing the delay to the runnable. When the adapter has no
     * player for the position, nothing is scheduled.
     */
    private fun playPosition(position: Int, deleDurationMillis: Long = 150) {
        val videoPlayer = mVideoCardAdapter?.getPlayer(position);
        videoPlayer?.postDelayed(PlayPositionRunnable(videoPlayer, this, position, deleDurationMillis), deleDurationMillis)
    }

    private fun getPlayer(position: Int): CardPointVideoPlayer? {
        return mVideoCardAdapter?.getPlayer(position)
    }

    override fun onCreate() {
        super.onCreate();
    }

    override fun initData() {
        super.initData();
        super.mModel?.getAllVideos<IBaseModelEntity>() {
            LogUtils.json(TAG, it);

            // Only a VideoEntity with at least one tag builds the tabs and pager; onResponseData
            // below runs for every response.
            if (it is VideoEntity && !Utils.isListEmpty(it.tags)) {
                // Selecting the first tag here means finCurTitleId returns its tabId from the
                // start, which the pager's tab syncing relies on.
                it.tags?.get(0)?.itemStatus?.select = true;
                // The cast requires the tags to be an ArrayList at runtime.
                mAdapter?.setNewInstance(it.tags as ArrayList<IBaseModelEntity>)

                initRecyclerViewPager(it);
            }

            mRootView?.onResponseData(it);
        };
    }

    /**
     * Index of the card whose player onPause and onResume act on; onDestory resets it to 0.
     */
    internal var mCurrentCardPointPlayIndex: Int = 0;


    private fun initRecyclerViewPager(it: VideoEntity) {
        // The view context has to be an Activity whose layout contains main_recyclerview_body,
        // otherwise this cast or lookup fails.
        mRecyclerViewPager = (mRootView?.getViewContext() as Activity).findViewById(R.id.main_recyclerview_body);
        mVideoCardAdapter = VideoPagerAdapter(null);
        val layoutManager = mRootView?.getViewContext()?.let {
            FastScrollLinearLayoutManager(
                    it, LinearLayoutManager.HORIZONTAL, false
            )
        }
        // CardScaleHelper supplies the snap helper that the page change listener below uses to
        // detect which card has snapped into place.
        val cardScaleHelper = CardScaleHelper();
        val scaleHelper = cardScaleHelper.pagerSnapHelper;
        mRecyclerViewPager?.let {
            it.layoutManager = layoutManager;
            it.adapter = mVideoCardAdapter;

            it.hasFixedSize();

            cardScaleHelper.attachToRecyclerView(it);
        }

        // Clears any earlier cards before the flattened list is appended.
        mVideoCardAdapter?.setList(null);

        // Each category's videos are appended in order, and each card is stamped with its category
        // id, name and emoji (empty when absent), so any card index maps back to a tab. For
        // example, category 3 with two videos and category 5 with one give cards [3,3,5].
        val tags = it.videos
        tags?.forEach { item ->
            item.videos.forEach { bean ->
                if (mVideoCardAdapter is VideoPagerAdapter) {
                    bean.categoryId = item.categoryId
                    bean.categoryName = item.categoryName
                    bean.categoryEmj = item.categoryEmoji ?: ""
                    if (mVideoCardAdapter == null)
                        throw TypeCastException("null cannot be cast to non-null type com.cytelix.piaoquanvideoplus.musicvideoplus.home.adapter.VideoPagerAdapter");
                    mVideoCardAdapter?.addData(bean)
                }
            }

        }

        val pageChangeListenerHelper =
                RecyclerViewPageChangeListenerHelper(scaleHelper as SnapHelper,
                        object : RecyclerViewPageChangeListenerHelper.OnPageChangeListener {
                            override fun onPageSelected(position: Int) {

                                LogUtils.d(TAG, "Selected onPageSelected=" + position)
                                // The tab row moves only when a tab is selected and the snapped
                                // card's category differs from it. With cards [3,3,5] and tab 3
                                // selected, snapping to index 2 finds the tab for id 5 and calls
                                // setViewScroll(TITLE). This path never calls selectTitle, so the
                                // pager is not scrolled a second time.
                                if (finCurTitleId() != -1) { //已选定tab
                                    if (mVideoCardAdapter?.data?.get(position)?.categoryId != finCurTitleId()) {

                                        val findFirstIndexByCategoryId =
                                                mVideoCardAdapter?.data?.get(position)?.categoryId?.let {
                                                    findFirstIndexByCategoryId(TYPE.TITLE, it)
                                                }

                                        LogUtils.d(
                                                TAG,
                                                "onPageSelected to title index=" + findFirstIndexByCategoryId
                                        );
                                        findFirstIndexByCategoryId?.let {
                                            if (it != -1) {
                                                setViewScroll(TYPE.TITLE, it)
                                            }
                                        }
                                    }
                                }

                                // Playback is posted so it runs after the current frame's work.
                                mRecyclerViewPager?.post {
                                    selectPlayer(position)
                                }


                            }

                            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                            }

                            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                            }
                        })

        // Plays the first card once the pager has handled its pending layout.
        mRecyclerViewPager?.post {
            selectPlayer(0);
        }
        mRecyclerViewPager?.addOnScrollListener(pageChangeListenerHelper);
    }

    /**
     * Returns the tabId of the first selected tab item. It returns -1 when nothing is selected or
     * when the first selected item is not a HeaderMaker.
     */
    fun finCurTitleId(): Int {
        val findFirst = mAdapter?.data?.find { it.itemStatus?.select ?: false };
        if (findFirst != null && findFirst is HeaderMaker) {
            return findFirst.tabId;
        }

        return -1;
    }

    internal fun selectPlayer(position: Int) {

        playPosition(position);
    }

    /**
     * TITLE only moves and marks the tab row; VIDEO only moves the card pager and starts that
     * card's player.
     */
    fun setViewScroll(type: TYPE, position: Int) {
        when (type) {
            TYPE.TITLE -> {
                //  1.设置tab选定状态
                //  2. 滚动到中间位置
                mAdapter?.let {
                    setSelectStatus(it, position)
                }

                scrollToScreenMiddle(position);

            }

            TYPE.VIDEO -> {
                //  1.滚动视频到选定状态
                mRecyclerViewPager?.post(Runnable {
                    // Runs in a post so the jump follows any pending layout, with the card's left
                    // edge placed at offset 0. Starting the card's player is posted again so it
                    // runs after the jump.
                    val manager =
                            mRecyclerViewPager?.layoutManager as LinearLayoutManager;
                    manager.scrollToPositionWithOffset(position, 0);
                    manager.setStackFromEnd(true);

                    mRecyclerViewPager?.post {
                        selectPlayer(position);
                    }
                })
            }
        }
    }

    /**
     * Keeps the base click handling, then runs the tab selection flow.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position);

        selectTitle(position);
    }

    /**
     * Linear scan that returns the first matching index, or RecyclerView.NO_POSITION (-1) when
     * nothing matches or the adapter is null. VIDEO compares each card's categoryId, while TITLE
     * compares the tabId of HeaderMaker items only. With cards [3,3,5], VIDEO and 5 give 2.
     */
    fun findFirstIndexByCategoryId(type: TYPE, cateforyId: Int): Int {
        when (type) {
            TYPE.VIDEO -> {
                mVideoCardAdapter?.data?.let {
                    var index = RecyclerView.NO_POSITION;
                    (0..it.size - 1).forEach {
                        if (mVideoCardAdapter?.data?.get(it)?.categoryId == cateforyId) {
                            index = it;
                            LogUtils.d(TAG, "click cardview to title index=" + index);
                            return index;
                        }
                    }
                }
            }

            TYPE.TITLE -> {
                mAdapter?.data?.let {
                    var index = RecyclerView.NO_POSITION;
                    (0..it.size - 1).forEach {
                        if (mAdapter?.data?.get(it) is HeaderMaker
                                && (mAdapter?.data?.get(it) as HeaderMaker)?.tabId == cateforyId) {
                            index = it;
                            LogUtils.d(TAG, "click title to cardview index=" + index);
                            return index;
                        }
                    }
                }

            }
        }

        return RecyclerView.NO_POSITION;
    }


    /**
     * Clears the first selected tab, marks the clicked one, redraws the whole tab list and centres
     * it. For a HeaderMaker it then jumps the pager to that category's first card; a category with
     * no cards leaves the pager where it is.
     */
    private fun selectTitle(position: Int) {
        mAdapter?.let {
            mAdapter?.data?.find { it.itemStatus?.select ?: false }?.itemStatus?.select = false;
        }

        mAdapter?.let {
            //          1. 设置选定状态
            //          2. 滚动到中间
            //          3. 视频列表滚动到对应分类

            mAdapter?.data?.get(position)?.let {
                it.itemStatus?.select = true;
                mAdapter?.notifyDataSetChanged();

                scrollToScreenMiddle(position);

                if (it is HeaderMaker) {
                    val categoryId = it.tabId;
                    val findFirstIndexByCategoryId = findFirstIndexByCategoryId(TYPE.VIDEO, categoryId);
                    if (findFirstIndexByCategoryId != -1) {
                        setViewScroll(TYPE.VIDEO, findFirstIndexByCategoryId);
                    }
                }
            }
        }
    }

    /**
     * TITLE addresses the tab row and VIDEO the card pager.
     */
    enum class TYPE {
        TITLE, VIDEO
    }

    /**
     * Does nothing when the pager adapter or the player at that index is missing.
     */
    fun onPause() {
        getPlayer(mCurrentCardPointPlayIndex)?.pause();
    }

    fun onResume() {
        getPlayer(mCurrentCardPointPlayIndex)?.resume();
    }

    /**
     * Releases every video held by GSYVideoManager, not only the current card's, and resets the
     * play index to 0.
     */
    override fun onDestory() {
        super.onDestory();

        GSYVideoManager.releaseAllVideos();

        mCurrentCardPointPlayIndex = 0;
    }
}
