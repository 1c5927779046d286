/*
 * Shows one music category as a paged list where the user can preview a track, set its start point
 * and volume, switch between the original and the accompaniment, toggle favorites, and return the
 * chosen track to the calling screen. Rows come from CreateService, either as category pages
 * counted by mPageNum or as favorites paged by a timestamp cursor; handleRequestedData appends
 * each batch. The isPlaying and isEditMusic flags on each VideoChooseMusicBean, together with
 * mCurBgMusicItem, are the shared state, and payload notifyItemChanged calls redraw only the part
 * that changed. Playback, seeking and volume go through VideoChooseMusicActivity. The edit panel
 * builds a BgMusicBean on mCurBgMusicItem, and bgMusicApply puts that bean into the result intent.
 * For the search category no request is made; MusicSearchActivity supplies the rows through
 * setNewInstance and loadMore.
 */
package com.cytelix.piaoquanvideoplus.videocreate.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.FavoriteBean
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.dp
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.activity.MusicSearchActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoChooseMusicActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoChooseMusicListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.callback.IAudioPlayer
import com.cytelix.piaoquanvideoplus.view.clipview.ScrollLine
import com.cytelix.piaoquanvideoplus.view.wave.AudioRecordView
import com.cytelix.piaoquanvideoplus.view.wave.DBData
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

import java.lang.ref.WeakReference
import java.util.Collections

import org.greenrobot.eventbus.EventBus

import pl.droidsonroids.gif.GifImageView

/**
 * Acts as its own load-more listener. onLoadMore either hands paging to the search activity or
 * asks the server for the next page.
 */
class VideoChooseMusicListFragment : BaseFragment() ,OnLoadMoreListener{
    /**
     * Page number for category requests. It goes up only after a non-empty batch is added, so a
     * failed or empty response leaves it unchanged and the next request asks for the same page
     * again.
     */
    private var mPageNum = 1
    private lateinit var videoChooseMusicListAdapter: VideoChooseMusicListAdapter
    /**
     * Set by setLoadMoreListener or setMSerachInstance. onLoadMore compares its NAME with this
     * tab's category name to decide who loads the next page.
     */
    private var mSerachInstance: WeakReference<MusicSearchActivity>? = null
    /**
     * Heights for the wave bars. drawWaveLine reads them in order from mWaveDBV_Cursor and wraps
     * back to index 0 after the last one.
     */
    private val mWaveDBV = Constants.WAVE_DBV
    private var mWaveDBV_Cursor = 0
    /**
     * The row the user tapped last. The edit panel, the panel's favorite icon, the
     * original/accompaniment buttons and bgMusicApply all read it, and bgMusicApply sets it back
     * to null.
     */
    var mCurBgMusicItem: VideoChooseMusicBean? = null

    companion object {
        /**
         * The category bean can be null. In that case requestData finds no argument and sends no
         * request, and isFavorite returns false.
         */
        fun newInstance(videoChooseMusicCategoryNameBean: VideoChooseMusicCategoryNameBean?): VideoChooseMusicListFragment {
            val videoChooseMusicListFragment = VideoChooseMusicListFragment()
            val bundle = Bundle()
            bundle.putParcelable(Constants.VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN, videoChooseMusicCategoryNameBean)
            videoChooseMusicListFragment.arguments = bundle
            return videoChooseMusicListFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_recycler_view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the favorites cursor, so a recreated view loads favorites from the start again.
        mLastBgmTimestamp = 0

        // The adapter starts empty. Rows arrive through requestData, or through setNewInstance and
        // loadMore on the search tab.
        videoChooseMusicListAdapter = VideoChooseMusicListAdapter(R.layout.layout_item_video_choose_music, ArrayList())
        videoChooseMusicListAdapter.apply {
            loadMoreModule.setOnLoadMoreListener(this@VideoChooseMusicListFragment)
            // Only these two child ids trigger the child-click listener below.
            addChildClickViewIds(R.id.music_favorite, R.id.music_use)
            setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.music_favorite -> {
                        val videoChooseMusicBean = adapter.getItem(position) as VideoChooseMusicBean
                        handleBgMusicFavoriteStatus(videoChooseMusicBean)
                        // handleBgMusicFavoriteStatus has already flipped favoriteStatus, so the
                        // panel icon shows the new state. The icon changes only if the toggled row
                        // is the one shown in the panel.
                        if (videoChooseMusicBean.musicId == mCurBgMusicItem?.musicId) {
                            bgMusicFavoriteView(videoChooseMusicBean.favoriteStatus)
                        }
                    }
                    R.id.music_use -> {
                        // bgMusicApply works on mCurBgMusicItem, so this button applies the row
                        // that was tapped last. If no row was tapped it only shows a toast.
                        val videoChooseMusicBean = adapter.getItem(position) as VideoChooseMusicBean
                        bgMusicApply()
                    }
                }
            }

            setOnItemClickListener { adapter, view, position ->
                Log.v("lyy", "videoChooseMusicListAdapter setOnItemClickListener")
                val videoChooseMusicBean = adapter.data[position] as VideoChooseMusicBean
                (requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager as CenterLayoutManager).smoothScrollToPosition(requireView().findViewById<RecyclerView>(R.id.recycler_view), RecyclerView.State(), position)
                // This assignment must come before initBgmEditView, because the panel reads its
                // name, duration and favorite state from mCurBgMusicItem.
                mCurBgMusicItem = videoChooseMusicBean
                videoChooseMusicBean.configBgm()
                initBgmEditView(videoChooseMusicBean, position, adapter)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = videoChooseMusicListAdapter
        // The adapter is attached before the layout manager. The item click listener assumes this
        // manager type when it scrolls.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = CenterLayoutManager(context, RecyclerView.VERTICAL, false)

        // The row's own seek and volume controls pass their values straight to the hosting
        // activity's player.
        videoChooseMusicListAdapter.setOnEditorMusicCallback(object : VideoChooseMusicListAdapter.OnEditorMusicListener{
            override fun seekTo(progress: Int) {
                findVideoChooseMusicActivity()?.seekTo(progress)
            }

            override fun changeVolume(rightVolume: Float) {
                findVideoChooseMusicActivity()?.changeVolume(rightVolume)
            }
        })
        // Sets up the "in use" view and attaches every edit-panel listener for this view.
        handleBgMusicView()

        val categoryNameBean = arguments?.getParcelable<VideoChooseMusicCategoryNameBean>(Constants.VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN)
        // When offline, or on the search tab, no request will clear the loading cover, so it is
        // hidden here. Otherwise the first batch in handleRequestedData hides it.
        if (!NetworkUtil.isConnected(context) || categoryNameBean?.cateId == Constants.MUSIC_SEARCH_ID) {
            requireView().findViewById<RelativeLayout>(R.id.page_loading).visibility = View.GONE
        }
    }

    /**
     * A tap that starts playback opens the panel, and a tap on the playing row closes it, because
     * bgMusicViewConfig gets the playing state after the toggle. The duration string is divided by
     * 1,000,000 before format; for example "185000000" becomes 185. The panel then resets to
     * volume 30, original mode, progress 0, and the delete icon is hidden.
     */
    private fun initBgmEditView(videoChooseMusicBean: VideoChooseMusicBean, position: Int, adapter: BaseQuickAdapter<*, *>) {
        handleBgMusicItem(videoChooseMusicBean, position, adapter)
        bgMusicViewConfig(isCurPlaying(videoChooseMusicBean))
        bgMusicDurationColorConfig(videoChooseMusicListAdapter.format(0) ?: "", mCurBgMusicItem?.duration?.let { videoChooseMusicListAdapter.format(it.toDouble().toInt().toLong() / 1000000) ?: "" } ?: "")
        bgMusicName(mCurBgMusicItem?.musicName ?: "")
        bgMusicFavoriteView(mCurBgMusicItem?.favoriteStatus ?: 0)
        setDefaultBgViewConfig(30, false, 0, 0)
        goneBgmDelView()
    }

    /**
     * Flips favoriteStatus and redraws the row at once, before the network call. position comes
     * from indexOf and is -1 when the item is not in this list, for example when the toggle comes
     * from the panel for an item held elsewhere.
     */
    private fun handleBgMusicFavoriteStatus(item: VideoChooseMusicBean) {
        val position = videoChooseMusicListAdapter.data.indexOf(item)
        if (item.favoriteStatus == 1) {
            item.favoriteStatus = 0
            videoChooseMusicListAdapter.notifyItemChanged(position, "PAYLOAD_MUSIC_FAVORITE")
            // When the item has no musicId, no request is built.
            mRxManager.add(item.musicId?.let {
                CreateService.instance.unFavoriteBgmV2(it).subscribe(object : BaseResponseSubscriber<Long>() {
                    override fun responseOnNext(t: Long) {
                    }

                    // On the favorites tab an unfavorited row is taken out once the request
                    // completes. Playback stops first, and any exception from removing at the
                    // saved position is only logged.
                    override fun requestComplete() {
                        super.requestComplete()
                        if (isFavorite()){
                            findCurrentPlayingItemAndStop()
                            try {
                                if (videoChooseMusicListAdapter.data.size > 0 && videoChooseMusicListAdapter.data[position] != null)
                                    videoChooseMusicListAdapter.remove(position)
                            }catch (e:Exception){
                                LogUtils.d(TAG,"handleBgMusicFavoriteStatus:$e")

                            }
                            // May show the "no favorites" empty view and end load-more once the
                            // last row is gone.
                            updateAdapterStatus(videoChooseMusicListAdapter.data.size)
                        }
                        findVideoChooseMusicActivity()?.notifyUpdateFavoriteBgmInfo(item)
                        // When the search screen is in front, the new status is also passed to the
                        // choose activity so both lists agree.
                        if (App.get().topActivity is MusicSearchActivity){
                            updateSerachFavoriteData(item)
                        }

                    }
                })
            })
        } else {
            // Favoriting: the toast and the copy into the activity's favorites list happen only
            // after a successful response. The local status is already 1 whatever the result.
            item.favoriteStatus = 1
            videoChooseMusicListAdapter.notifyItemChanged(position, "PAYLOAD_MUSIC_FAVORITE")
            mRxManager.add(item.musicId?.let {
                CreateService.instance.favoriteBgmV2(it,item.originType).subscribe(object : BaseResponseSubscriber<Long>() {
                    override fun responseOnNext(t: Long) {
                        ToastUtil.showToast("收藏成功")
                        // A clone is passed, so the favorites tab gets its own instance whose play
                        // and edit flags are separate from this row.
                        findVideoChooseMusicActivity()?.notifyAddFavoriteBgmInfo(item.clone())
                        if (App.get().topActivity is MusicSearchActivity){
                            updateSerachFavoriteData(item)
                        }
                    }
                })
            })
        }
    }

    /**
     * Returns true when the tapped row was playing and has now stopped, and false when it has just
     * started. Starting stops any other playing row, marks this one, starts looped playback of
     * musicPath, closes every open editor and then toggles this row's editor.
     */
    private fun handleBgMusicItem(videoChooseMusicBean: VideoChooseMusicBean, position: Int, adapter: BaseQuickAdapter<*, *>): Boolean {
        if (isCurPlaying(videoChooseMusicBean)) {
            setCurrentPlayingItemAndStop(position, videoChooseMusicBean)
            updateEditMusicView(videoChooseMusicBean, adapter, position)
            handleBgMusicView()
            return true
        } else {
            findCurrentPlayingItemAndStop()
            videoChooseMusicBean.isPlaying = true
            videoChooseMusicListAdapter.notifyItemChanged(position, "PAYLOAD_MUSIC_PLAYING")
            findVideoChooseMusicActivity()?.loopPlay(videoChooseMusicBean.musicPath)
            //这里要将被选中的音乐编辑的view隐藏
            videoChooseMusicListAdapter.data.forEachIndexed { index, any ->
                val videoChooseMusicBeanX = any as VideoChooseMusicBean
                if (videoChooseMusicBeanX.isEditMusic) {
                    videoChooseMusicBeanX.isEditMusic = false
                    videoChooseMusicListAdapter.notifyItemChanged(index, "EDITOR_BG_MUSIC")
                    // A labeled return inside forEachIndexed ends only this lambda call. The loop
                    // goes on, so every open editor is closed, not just the first one found.
                    return@forEachIndexed
                }
            }
            // If this row's editor was open, the loop above has just closed it, so this toggle
            // opens it again. A newly started row therefore always ends with its editor open.
            updateEditMusicView(videoChooseMusicBean, adapter, position)
            return false
        }
    }


    /**
     * Restarts the player on url. startTime uses the same unit as duration, which the display
     * divides by 1,000,000, and seekTo gets startTime / 1000; for example, 30,000,000 seeks to
     * 30000.
     */
    fun playBgMusic(url: String) {
        findVideoChooseMusicActivity()?.stopPlayer()
        findVideoChooseMusicActivity()?.loopPlay(url)
        if (mCurBgMusicItem?.bgMusicBean != null && mCurBgMusicItem?.bgMusicBean!!.startTime > 0)
            findVideoChooseMusicActivity()?.seekTo((mCurBgMusicItem?.bgMusicBean!!.startTime / 1000).toInt())
        // Stores the chosen path, original or accompaniment, so bgMusicApply returns the track
        // that is actually playing.
        mCurBgMusicItem?.bgMusicBean?.path = url
        LogUtils.d(TAG, "选择的音乐：$url ${mCurBgMusicItem?.bgMusicBean} ${mCurBgMusicItem?.bgMusicBean?.isAccompaniment}")
        // The volume falls back to 0.3 when the item has no BgMusicBean yet.
        findVideoChooseMusicActivity()?.changeVolume(mCurBgMusicItem?.bgMusicBean?.volume ?: 0.3f)
    }

     /**
      * Uses this fragment's own activity if it is a VideoChooseMusicActivity. Otherwise it takes
      * the first one in App's activity list, which covers this fragment being hosted by the search
      * screen. Returns null if none is found.
      */
     fun findVideoChooseMusicActivity(): VideoChooseMusicActivity? {
        var videoChooseMusicActivity: VideoChooseMusicActivity? = null
        if (activity is VideoChooseMusicActivity) {
            videoChooseMusicActivity = activity as VideoChooseMusicActivity?
        } else {
            val list = App.get().activities
            if (list != null) {
                for (activity in list) {
                    if (activity is VideoChooseMusicActivity) {
                        videoChooseMusicActivity = activity
                        break
                    }
                }
            }
        }
        return videoChooseMusicActivity
    }

    /**
     * Checks only this fragment's own activity and does not search the activity list.
     */
    private fun findAudioPlayer(): IAudioPlayer? {
        var audioPlayer: IAudioPlayer? = null
        if (activity is IAudioPlayer) {
            audioPlayer = activity as IAudioPlayer?
        }
        return audioPlayer
    }

    /**
     * Toggles the editor and always resets the item's volume to 0.3. The player is set to 0.3 only
     * when the editor opens.
     */
    private fun updateEditMusicView(videoChooseMusicBean: VideoChooseMusicBean, adapter: BaseQuickAdapter<*, *>, position: Int) {
        videoChooseMusicBean.isEditMusic = !videoChooseMusicBean.isEditMusic
        videoChooseMusicBean.bgMusicVolume = 0.3f
        if (videoChooseMusicBean.isEditMusic) {
            findVideoChooseMusicActivity()?.changeVolume(0.3f)
        }
        adapter.notifyItemChanged(position, "EDITOR_BG_MUSIC")
    }

    private fun isCurPlaying(videoChooseMusicBean: VideoChooseMusicBean): Boolean {
        return videoChooseMusicBean.isPlaying
    }

    /**
     * Closes every open editor and resets its volume. position ends as the last open index, and
     * only that row is redrawn.
     */
    private fun findCurEditBgMusicItemAndStop() {
        var position = -1
        videoChooseMusicListAdapter.data.forEachIndexed { index, any ->
            val videoChooseMusicBeanX = any as VideoChooseMusicBean
            if (videoChooseMusicBeanX.isEditMusic) {
                videoChooseMusicBeanX.isEditMusic = false
                videoChooseMusicBeanX.bgMusicVolume = 0.3f
                position = index
            }
        }
        if (position != -1) {
            videoChooseMusicListAdapter.notifyItemChanged(position, "EDITOR_BG_MUSIC")
        }

    }

    /**
     * Cursor for favorites paging. 0 asks for the newest page, and after each favorites response
     * it is set to favoriteTimestamp of the last row once the list is sorted.
     */
    protected var mLastBgmTimestamp = 0L
    /**
     * The search category never requests data here; its rows are pushed in from
     * MusicSearchActivity.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        if (arguments?.getParcelable<VideoChooseMusicCategoryNameBean>(Constants.VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN)?.cateId != Constants.MUSIC_SEARCH_ID){
            requestData()
        }
    }

    /**
     * A first load calls mRxManager.reset() before adding its subscription. Load-more keeps the
     * existing subscriptions.
     */
    private fun requestData(loadmore : Boolean = false) {
        if (!loadmore){
            mRxManager.reset()
        }
        val subscriber = object : BaseResponseSubscriber<VideoClipBgMusicBean>() {
            override fun responseOnNext(videoClipBgMusicBean: VideoClipBgMusicBean) {
                // A null objs counts as an empty batch, which ends load-more.
                handleRequestedData(loadmore, videoClipBgMusicBean.objs ?: ArrayList())
            }
        }

        // Turns each favorite into a list row, skipping entries without musicData or with an empty
        // musicId. An exception stops the conversion, but rows already converted are still used.
        val subscriberFavorite = object : BaseResponseSubscriber<List<FavoriteBean>>() {
            override fun responseOnNext(t: List<FavoriteBean>) {
                val data = ArrayList<VideoChooseMusicBean>()
                if (t.isNotEmpty()){
                    try {
                        t.forEach {
                            LogUtils.d(TAG,"喜欢的时间: ${it.favoriteTimestamp}")
                            val musicData = it.musicData
                            if (musicData != null){
                                if (!TextUtils.isEmpty(musicData.musicId)){
                                    data.add(VideoChooseMusicBean(musicData.musicName,
                                            musicData.musicPath,
                                            musicData.musicId,
                                            musicData.musicId,
                                            musicData.cateId,
                                            it.favoriteUid.toLong(),
                                            musicData.coverUrl,
                                            musicData.musicId,
                                            musicData.musicId,
                                            1280,
                                            1280,
                                            musicData.duration.toString(),
                                            1,
                                            false,
                                            false,
                                            0.3f,
                                            0,
                                            musicData.accompanimentPath,
                                            musicData.musicLabels,
                                            musicData.musicSinger, musicData.originType, musicData.musicId,musicData.sortNum,musicData.vodAccompanimentMediaId,musicData.vodMusicMediaId,favoriteTimestamp = it.favoriteTimestamp))
                                }
                            }
                        }
                    }catch (e:Exception){
                        e.message?.let { LogUtils.e(LogUtils.TAG, it) }
                    }
                }

                // Order matters: append, then sort the whole list, then read the last row's
                // timestamp. The next cursor is therefore taken from the sorted list, not from the
                // raw batch.
                handleRequestedData(loadmore, data)
                handleFavoriteSort()
                if (videoChooseMusicListAdapter.data.isNotEmpty()) {
                    mLastBgmTimestamp = videoChooseMusicListAdapter.data[videoChooseMusicListAdapter.data.size - 1].favoriteTimestamp
                }
            }

            override fun responseOnError(error: String?) {
                super.responseOnError(error)
                // A failed load-more shows the retry state. A failed first load is treated as an
                // empty result, which shows the empty view.
                if (loadmore) videoChooseMusicListAdapter.loadMoreModule.loadMoreFail() else handleRequestedData(loadmore, ArrayList())
            }
        }
        try {
            arguments?.getParcelable<VideoChooseMusicCategoryNameBean>(Constants.VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN)?.let {
                // The favorites tab is recognized only when both the id and the name match. It
                // requests 10 rows after mLastBgmTimestamp, while other categories request page
                // mPageNum with size 10.
                if (it.cateId == Constants.favoriteId && it.cateName == Constants.favoriteName) {
                    mRxManager.add(CreateService.instance.listUserFavoriteBgmsV2(mLastBgmTimestamp,10).subscribe(subscriberFavorite))
                } else {
                    mRxManager.add(CreateService.instance.pageCateBgmV2(it.cateId, mPageNum, 10).subscribe(subscriber))

                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Uses the same two checks as requestData: favoriteId and favoriteName. Returns false when
     * there is no category argument.
     */
    fun isFavorite(): Boolean {
        arguments?.getParcelable<VideoChooseMusicCategoryNameBean>(Constants.VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN)?.let {
            return it.cateId == Constants.favoriteId && it.cateName == Constants.favoriteName
        }
        return false
    }


    /**
     * Always appends and never replaces rows. Only a non-empty batch advances mPageNum, and an
     * empty one goes to updateAdapterStatus, which ends load-more. Only the first-load branch
     * hides the loading cover.
     */
    private fun handleRequestedData(loadmore: Boolean, data: List<VideoChooseMusicBean>) {
        if (loadmore) {
            if (Utils.listNotEmpty(data)) {
                videoChooseMusicListAdapter.addData(data)
                videoChooseMusicListAdapter.loadMoreModule.loadMoreComplete()
                mPageNum++
            } else {
                updateAdapterStatus(videoChooseMusicListAdapter.data.size)
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.page_loading).visibility = View.GONE
            if (Utils.listNotEmpty(data)) {
                videoChooseMusicListAdapter.addData(data)
                mPageNum++
            } else {
                updateAdapterStatus(videoChooseMusicListAdapter.data.size)
            }
        }
    }

    /**
     * Sorts in place with the beans' own ordering, then redraws the whole list.
     */
    fun handleFavoriteSort(){
        Collections.sort(videoChooseMusicListAdapter.data)
        videoChooseMusicListAdapter.notifyDataSetChanged()

    }

    /**
     * Clears isPlaying on every row and redraws only the last row that was playing. The player is
     * stopped only if some row was playing.
     */
    fun findCurrentPlayingItemAndStop() {
        var position = -1
        videoChooseMusicListAdapter.data.forEachIndexed { index, any ->
            val videoChooseMusicBeanX = any as VideoChooseMusicBean
            if (videoChooseMusicBeanX.isPlaying) {
                videoChooseMusicBeanX.isPlaying = false
                position = index
            }
        }
        if (position != -1) {
            videoChooseMusicListAdapter.notifyItemChanged(position, "PAYLOAD_MUSIC_PLAYING")
            findVideoChooseMusicActivity()?.stopPlayer()
        }

    }

    /**
     * Redraws the row and stops the player even when the item was not marked as playing.
     */
    fun setCurrentPlayingItemAndStop(index: Int, videoChooseMusicBean: VideoChooseMusicBean) {
        if (videoChooseMusicBean.isPlaying) {
            videoChooseMusicBean.isPlaying = false
        }
        videoChooseMusicListAdapter.notifyItemChanged(index, "PAYLOAD_MUSIC_PLAYING")
        findVideoChooseMusicActivity()?.stopPlayer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.v("lyy", "onDestroyView")
    }

    /**
     * Stops playback, closes every editor and hides both the edit panel and the "in use" view.
     */
    fun stopAll() {
        findCurrentPlayingItemAndStop()
        findCurEditBgMusicItemAndStop()
        bgMusicViewConfig(false)
        handleSelectedBgMusicView(false, null)
    }

    /**
     * Holds the last progress value handled, so a repeated value is skipped. It is updated only
     * while some row is playing.
     */
    private var mPreProgress = 0L
    fun playBgmProgress(timeMs: Int) {
        if (mPreProgress == timeMs.toLong()) return
        val findCurPlayIndex = findCurPlayIndex()
        if (findCurPlayIndex != -1) {
            val videoChooseMusicBean = videoChooseMusicListAdapter.getItem(findCurPlayIndex)
            if (videoChooseMusicBean != null) {
                if (videoChooseMusicBean.bgMusicBean == null)
                    // Gives the playing row a default BgMusicBean (empty path, zero times, volume
                    // 0.3), so later edits and bgMusicApply have one to fill.
                    videoChooseMusicBean.bgMusicBean = BgMusicBean("", 0L, 0L, 0.3f)
                videoChooseMusicListAdapter.notifyItemChanged(findCurPlayIndex, "PAYLOAD_MUSIC_FAVORITE")
            }
            mPreProgress = timeMs.toLong()
        }
        // Both values are turned into seconds. For example, timeMs 12500 gives 12 and duration
        // "185000000" gives 185.
        updateRightPlayerWaveLine(timeMs / 1000, (mCurBgMusicItem?.duration ?: "0").toInt() / 1000000)
    }

    /**
     * Returns the index of the first playing row, or -1 when no row is playing.
     */
    private fun findCurPlayIndex(): Int {
        videoChooseMusicListAdapter.data.forEachIndexed { innerIndex, data ->
            val videoChooseMusicBean = data as VideoChooseMusicBean
            if (videoChooseMusicBean.isPlaying) {
                return innerIndex
            }
        }
        return -1
    }

    /**
     * For an empty list it sets a text empty view, except when the search screen is in front,
     * since that screen sets its own. In every case load-more is then ended through
     * loadMoreEndAuto.
     */
    private fun updateAdapterStatus(dataSize: Int) {
        if (dataSize == 0) {
            if (App.get().topActivity !is MusicSearchActivity) {
                val emptyView = TextView(context)
                emptyView.text = if (isFavorite()) "暂无收藏" else "暂无数据"
                emptyView.setWidth(99.dp)
                emptyView.setHeight(30.dp)
                emptyView.setTextColor(Color.parseColor("#575757"))
                emptyView.textSize = 24f
                emptyView.gravity = Gravity.CENTER
                videoChooseMusicListAdapter.setEmptyView(emptyView)
            }

        }
        videoChooseMusicListAdapter.loadMoreEndAuto()
    }


    /**
     * Copies a favorite change made elsewhere onto the first row with the same musicId. On the
     * favorites tab that row is removed first, so the redraw hits whatever row now sits at that
     * index.
     */
    fun updateFavoriteData(datum: VideoChooseMusicBean?) {
        videoChooseMusicListAdapter.data.forEachIndexed { index, any ->
            val data = any as VideoChooseMusicBean
            if (data.musicId == datum?.musicId){
                if (isFavorite()){
                    videoChooseMusicListAdapter.remove(data)
                }
                data.favoriteStatus = datum?.favoriteStatus?:0
                videoChooseMusicListAdapter.notifyItemChanged(index)
                updateAdapterStatus(videoChooseMusicListAdapter.data.size)
                return
            }
        }
    }

    /**
     * datum must not be null; the !! throws otherwise.
     */
    fun updateSerachFavoriteData(datum: VideoChooseMusicBean?) {
        findVideoChooseMusicActivity()?.notifyUpdateFavoriteBgmInfo(datum!!)
    }

    /**
     * Ignores duplicates by musicId and tabs whose data has not been loaded yet. A new favorite
     * goes to the top, and the list scrolls there.
     */
    fun addFavoriteData(item: VideoChooseMusicBean) {
        if (!isExists(item) && hasLazyLoadData()){
            if (videoChooseMusicListAdapter.data.size>0){
                videoChooseMusicListAdapter.addData(0,item)
                requireView().findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
            }else{
                videoChooseMusicListAdapter.addData(item)
            }
        }
    }

    /**
     * Compares by musicId only. A null datum matches a row whose musicId is null.
     */
    private fun isExists(datum: VideoChooseMusicBean?): Boolean {
        videoChooseMusicListAdapter.data.forEachIndexed { index, any ->
            val data = any as VideoChooseMusicBean
            if (data.musicId == datum?.musicId){
                return true
            }
        }
        return false
    }



    fun getMSerachInstance(): WeakReference<MusicSearchActivity>? {
        return mSerachInstance
    }

    fun setMSerachInstance(mSerachInstance: WeakReference<MusicSearchActivity>?) {
        this.mSerachInstance = mSerachInstance
    }

    /**
     * Search results replace the list: the data is cleared, then added through the first-load
     * path. If nothing arrives, an image with a message is set as the empty view.
     */
    fun setNewInstance(list: ArrayList<VideoChooseMusicBean>) {
        videoChooseMusicListAdapter.data.clear()
        handleRequestedData(false, list)
        if (videoChooseMusicListAdapter.data.size == 0){
            val frameLayout = LinearLayout(context)
            frameLayout.orientation = LinearLayout.VERTICAL
            val imageView = ImageView(context)
            imageView.setImageResource(R.mipmap.serach_empty_icon)
            frameLayout.addView(imageView)

            val emptyView = TextView(context)
            emptyView.text = "没有搜索到相关音乐"
            emptyView.setTextColor(Color.parseColor("#575757"))
            emptyView.textSize = 13f
            emptyView.gravity = Gravity.CENTER_HORIZONTAL
            if (emptyView.layoutParams is LinearLayout.LayoutParams){
                val layoutParams = emptyView.layoutParams as LinearLayout.LayoutParams
                layoutParams.topMargin = 40.dp
                emptyView.layoutParams = layoutParams
            }

            // The image was already added to the LinearLayout, so it has LinearLayout params here
            // and gets 104 by 70 dp, centered.
            if (imageView.layoutParams is LinearLayout.LayoutParams){
                val layoutParams = imageView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = 104.dp
                layoutParams.height = 70.dp
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                imageView.layoutParams = layoutParams
            }
            frameLayout.addView(emptyView)
            videoChooseMusicListAdapter.setEmptyView(frameLayout)
            // The top margin is applied only if the adapter gave the container FrameLayout params
            // when it set the empty view.
            setEmptyTopMargin(frameLayout)
            videoChooseMusicListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Clears the rows and shows an offline message with a reconnect label. The size check always
     * passes, since the data was just cleared.
     */
    fun showNotNetTipsView(){
        videoChooseMusicListAdapter.data.clear()
        if (videoChooseMusicListAdapter.data.size == 0){
            val frameLayout = LinearLayout(context)
            frameLayout.orientation = LinearLayout.VERTICAL
            frameLayout.gravity = Gravity.CENTER

            val emptyView = TextView(context)
            emptyView.text = "网络连接失败,请检查网络后重试"
            emptyView.setTextColor(Color.parseColor("#FFFFFF"))
            emptyView.textSize = 14f
            emptyView.gravity = Gravity.CENTER_HORIZONTAL
            frameLayout.addView(emptyView)

            val reload = TextView(context)
            reload.text = "重新连接网络"
            reload.background = context?.resources?.getDrawable(R.drawable.create_next_background)
            reload.setTextColor(Color.parseColor("#FFFFFF"))
            reload.textSize = 14f
            reload.gravity = Gravity.CENTER
            frameLayout.addView(reload)

            if (reload.layoutParams is LinearLayout.LayoutParams){
                val layoutParams = reload.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = 120.dp
                layoutParams.height = 40.dp
                layoutParams.topMargin = 20.dp
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                reload.layoutParams = layoutParams
            }

            videoChooseMusicListAdapter.setEmptyView(frameLayout)
            videoChooseMusicListAdapter.notifyDataSetChanged()
            // A tap anywhere on the tip opens the system Wi-Fi settings through this intent
            // action.
            frameLayout.setOnClickListener {
                context?.startActivity(Intent("android.settings.WIFI_SETTINGS"))
            }
        }
    }

    /**
     * Does nothing unless the view's params are FrameLayout.LayoutParams.
     */
    private fun setEmptyTopMargin(emptyView : View) {
        if (emptyView.layoutParams is FrameLayout.LayoutParams){
            val layoutParams = emptyView.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = 70.dp
            emptyView.layoutParams = layoutParams
        }
    }

    /**
     * After this call, load-more on the search tab goes to the search activity (see onLoadMore).
     */
    fun setLoadMoreListener(musicSearchActivity: MusicSearchActivity) {
        mSerachInstance = WeakReference(musicSearchActivity)
    }

    /**
     * The search screen's next page goes through the load-more path, so mPageNum advances and
     * load-more completes or ends.
     */
    fun loadMore(list: ArrayList<VideoChooseMusicBean>) {
        handleRequestedData(true, list)
    }

    fun stopPlay(){
        findVideoChooseMusicActivity()?.stopPlayer()
    }

    /**
     * Stops playback and clears the rows, then shows an animated GIF as the empty view while the
     * search runs.
     */
    fun startSearch() {
        stopPlay()
        videoChooseMusicListAdapter.data.clear()
        val imageView = GifImageView(context)
        imageView.setImageResource(R.mipmap.loading_pq)
        videoChooseMusicListAdapter.setEmptyView(imageView)
        if (imageView.layoutParams is FrameLayout.LayoutParams){
            val layoutParams = imageView.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = 40.dp
            layoutParams.height = 40.dp
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            imageView.layoutParams = layoutParams
        }
        setEmptyTopMargin(imageView)
        videoChooseMusicListAdapter.notifyDataSetChanged()

    }

    /**
     * Reads the music already chosen from the activity intent. With no bean, func gets (null,
     * null) at once on the caller's thread. With a mediaId and originType other than -1, func runs
     * on a worker thread. Otherwise func is never called, and after an exception it runs on the
     * caller's thread.
     */
    fun getBestNewBgmInfo(func: (BgMusicBean?,VideoChooseMusicBean?) -> Unit) {
        val bgMusicBean = findVideoChooseMusicActivity()?.intent?.getParcelableExtra<BgMusicBean>(Constants.BG_MUSIC_BEAN)
        if (bgMusicBean == null){
            func.invoke(null,null)
            return
        }
        try {
            if (!bgMusicBean.mediaId.isNullOrBlank() && bgMusicBean.originType != -1){
                ThreadUtils.runChildThread {
                    func.invoke(bgMusicBean, null)
                }
            }
        }catch (e:Exception){
            func.invoke(bgMusicBean,null)
        }
    }


    /**
     * The search tab hides both panels. Other tabs show the "in use" view when the intent carries
     * a bean. The listeners below are attached again on every call, including from
     * handleBgMusicItem.
     */
    fun handleBgMusicView() {
        if (arguments?.getParcelable<VideoChooseMusicCategoryNameBean>(Constants.VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN)?.cateId == Constants.MUSIC_SEARCH_ID){
            bgMusicViewConfig(false)
            handleSelectedBgMusicView(false, null)
        }else{
            getBestNewBgmInfo { bgMusicBean, _ ->
                // the callback may arrive on a worker thread
                view?.post {
                    handleSelectedBgMusicView(bgMusicBean != null, bgMusicBean)
                }
            }
        }
        goneBgmDelView()
        bgMusicPreOrAccompaniment(false)
        bgMusicPreOrAccompanimentClickHandle()
        setScrollViewListener()
        changeBgMusicVolumeListener()
        bgMusicBtnListener()
        handleFavoriteViewClick()
    }

    private fun goneBgmDelView() {
        requireView().findViewById<ImageView>(R.id.iv_bgmusic_del).visibility = View.GONE

    }

    /**
     * Requires a VideoChooseMusicActivity to exist, because Glide is given the activity through
     * !!. The displayed name falls back to mCurBgMusicItem when the bean has no name, and the more
     * and delete buttons are wired to this bean.
     */
    fun handleSelectedBgMusicView(isShow: Boolean, bgMusicBean: BgMusicBean?) {
        if (isShow) {
            configEditBgMusicRemoveView(true)
            Glide.with(findVideoChooseMusicActivity()!!).load(bgMusicBean?.coverUrl).placeholder(R.mipmap.music_default_icon).into(requireView().findViewById(R.id.iv_selected_bgmusic_icon))
            val str = "<font color = \"#999999\">使用中: </font> <font color = \"#FFFFFF\">${if (bgMusicBean?.musicName.isNullOrEmpty()) mCurBgMusicItem?.musicName else bgMusicBean?.musicName}</font>"
            requireView().findViewById<TextView>(R.id.tv_bgm_name).text = Html.fromHtml(str)
            bgMusicName(bgMusicBean?.musicName?:"")
            requireView().findViewById<ImageView>(R.id.iv_selected_bgmusic_more).setOnClickListener {
                bgMusicViewConfig(true)
                bgMusicName(bgMusicBean?.musicName ?: "")
            }
            requireView().findViewById<ImageView>(R.id.iv_selected_bgmusic_del).setOnClickListener {
                delSelectedBgMusic()
            }
        } else {
            configEditBgMusicRemoveView(false)
        }
    }

    private fun configEditBgMusicRemoveView(isShow: Boolean) {
        requireView().findViewById<View>(R.id.include_edit_bgmusic_remove).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Removing the extra makes getBestNewBgmInfo return null later, so the "in use" view stays
     * hidden. The event tells the create screen to remove its background music.
     */
    fun delSelectedBgMusic() {
        handleSelectedBgMusicView(false, null)
        bgMusicViewConfig(false)
        EventBus.getDefault().post(VideoCreateActivity.RemoveBgMusic(false))
        findVideoChooseMusicActivity()?.intent?.removeExtra(Constants.BG_MUSIC_BEAN)
        findVideoChooseMusicActivity()?.removeBgView()
    }

    /**
     * Showing or hiding the edit panel always hides the "in use" view as well. Showing it also
     * redraws the wave bars.
     */
    fun bgMusicViewConfig(isShow: Boolean) {
        requireView().findViewById<View>(R.id.include_edit_bgmusic)?.visibility = if (isShow) View.VISIBLE else View.GONE
        handleSelectedBgMusicView(false, null)
        if (isShow){
            genMusicWave()
        }
    }

    fun bgMusicName(txt: String){
        requireView().findViewById<TextView>(R.id.edit_music_name).text = txt
    }

    fun bgMusicFavoriteView(favoriteStatus: Int) {
        if (favoriteStatus == 1) {
            requireView().findViewById<ImageView>(R.id.edit_music_favorite).setImageResource(R.mipmap.create_voice_favorite_yes)
        } else {
            requireView().findViewById<ImageView>(R.id.edit_music_favorite).setImageResource(R.mipmap.create_voice_favorite_no)
        }
    }

    /**
     * With no current item the icon is just set to not favorited.
     */
    private fun handleFavoriteViewClick() {
        requireView().findViewById<ImageView>(R.id.edit_music_favorite).setOnClickListener {
            mCurBgMusicItem?.let {
                handleBgMusicFavoriteStatus(it)
            }
            bgMusicFavoriteView(mCurBgMusicItem?.favoriteStatus ?: 0)
        }
    }

    /**
     * The selected tab gets the lighter background and the highlight text color; the other gets
     * the darker background and grey text.
     */
    private fun bgMusicPreOrAccompaniment(isAccompaniment: Boolean) {
        if (!isAccompaniment) {
            requireView().findViewById<RCRelativeLayout>(R.id.edit_rl_pre).setBackgroundColor(Color.parseColor("#464646"))
            requireView().findViewById<TextView>(R.id.edit_text_pre).setTextColor(Color.parseColor("#ffee0051"))
            requireView().findViewById<RCRelativeLayout>(R.id.edit_rl_accompaniment).setBackgroundColor(Color.parseColor("#3F3F3F"))
            requireView().findViewById<TextView>(R.id.edit_text_accompaniment).setTextColor(Color.parseColor("#ff999999"))
        } else {
            requireView().findViewById<RCRelativeLayout>(R.id.edit_rl_accompaniment).setBackgroundColor(Color.parseColor("#464646"))
            requireView().findViewById<TextView>(R.id.edit_text_accompaniment).setTextColor(Color.parseColor("#ffee0051"))
            requireView().findViewById<RCRelativeLayout>(R.id.edit_rl_pre).setBackgroundColor(Color.parseColor("#3F3F3F"))
            requireView().findViewById<TextView>(R.id.edit_text_pre).setTextColor(Color.parseColor("#ff999999"))
        }
    }

    /**
     * The current time is shown in white and the total in grey, as HTML markup.
     */
    fun bgMusicDurationColorConfig(leftTxt: String, rightTxt: String) {
        val str = "<font color = \"#FFFFFF\">$leftTxt</font> <font color = \"#999999\"> / $rightTxt</font>"
        requireView().findViewById<TextView>(R.id.edit_tv_curduration).text = Html.fromHtml(str)
    }

    //pre accompaniment
    fun bgMusicPreOrAccompanimentClickHandle() {
        // Both buttons need a network connection before they switch the track. Each one sets
        // isAccompaniment on the current item's bean and restarts playback on the matching path.
        requireView().findViewById<RCRelativeLayout>(R.id.edit_rl_pre).setOnClickListener {
            if (!NetworkUtil.isConnected(activity)){
                ToastUtil.showXMToast("请有网时再试")
                return@setOnClickListener
            }
            bgMusicPreOrAccompaniment(false)
            if (mCurBgMusicItem != null) {
                mCurBgMusicItem?.bgMusicBean?.isAccompaniment = false
                playBgMusic(mCurBgMusicItem?.musicPath ?: "")
            }
        }

        requireView().findViewById<RCRelativeLayout>(R.id.edit_rl_accompaniment).setOnClickListener {
            if (!NetworkUtil.isConnected(activity)){
                ToastUtil.showXMToast("请有网时再试")
                return@setOnClickListener
            }
            // A track without an accompaniment path cannot switch; a toast is shown and nothing
            // changes.
            if (mCurBgMusicItem?.accompanimentPath.isNullOrEmpty()) {
                ToastUtil.showXMToast("该音乐没有伴奏")
                return@setOnClickListener
            }
            bgMusicPreOrAccompaniment(true)
            if (mCurBgMusicItem != null) {
                mCurBgMusicItem?.bgMusicBean?.isAccompaniment = true
                playBgMusic(mCurBgMusicItem?.accompanimentPath ?: "")
            }
        }
    }

    fun setScrollViewListener() {
        // startClipTime is a percentage of the track. For example, 25 with duration "200000000"
        // gives startTime 50,000,000: the left label shows format(50), the player seeks to 50000,
        // and the BgMusicBean is rebuilt with that start and the current mode's path.
        requireView().findViewById<ScrollLine>(R.id.scroll_line).addOnScrollProgressCallback(object : ScrollLine.OnScrollLineListener {

            override fun onStartProgress(startClipTime: Int) {
                val bean = mCurBgMusicItem ?: return
                val startTime = (startClipTime.toFloat() / 100 * bean.duration?.toFloat()!!).toInt()
                bean.isEditMusic = true
                LogUtils.d(TAG, "选择的音乐 onStartProgress ： ${mCurBgMusicItem?.bgMusicBean?.path} \n $bean")
                bean.bgMusicBean = BgMusicBean(
                        if (bean.bgMusicBean?.isAccompaniment == true) bean.accompanimentPath!! else bean.musicPath!!,
                        startTime.toLong(),
                        bean.duration!!.toLong(),
                        bean.bgMusicVolume,
                        bean.coverUrl,
                        bean.musicId,
                        0,
                        bean.originType,
                        0,
                        null,
                        null,
                        bean.bgMusicBean?.isAccompaniment,
                        null)
                bgMusicDurationColorConfig(videoChooseMusicListAdapter.format(startTime.toLong() / 1000000L) ?: ""
                        , bean.duration?.let { videoChooseMusicListAdapter.format(it.toDouble().toInt().toLong() / 1000000) ?: "" } ?: "")
                findVideoChooseMusicActivity()?.seekTo(startTime / 1000)
                LogUtils.d(TAG, "X:${requireView().findViewById<ScrollLine>(R.id.scroll_line).xLocation}")
                // The bars to the left of the new start point are greyed, to show the part that
                // will be skipped.
                updateLeftMatchingWaveLine(requireView().findViewById<ScrollLine>(R.id.scroll_line).xLocation)
            }

            override fun onUp() {

            }

        })
    }

    /**
     * The seek bar runs 0–100 and is turned into a 0–1 volume; 30 gives 0.3, the default used
     * elsewhere.
     */
    fun changeBgMusicVolumeListener() {
        requireView().findViewById<SeekBar>(R.id.bg_music_volume_seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val volume = progress / 100f
                mCurBgMusicItem?.bgMusicVolume = volume
                findVideoChooseMusicActivity()?.changeVolume(volume)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
    }

    //cur position volume
    fun setDefaultBgViewConfig(progress: Int = 30, isAccompaniment: Boolean = false, curPro: Long = 0, totalProgress: Int = 0) {
        // curPro and totalProgress are divided by 1000 before they reach ScrollLine. The call is
        // posted so it runs after layout, when xLocation is ready for the wave coloring.
        requireView().findViewById<SeekBar>(R.id.bg_music_volume_seek_bar).progress = progress
        requireView().findViewById<ScrollLine>(R.id.scroll_line)?.post {
            //scroll_line 绘制背景音乐的相关信息
            requireView().findViewById<ScrollLine>(R.id.scroll_line).setProgress(curPro / 1000, totalProgress / 1000, totalProgress)
            updateLeftMatchingWaveLine(requireView().findViewById<ScrollLine>(R.id.scroll_line).xLocation)
        }

        bgMusicPreOrAccompaniment(isAccompaniment)
        bgMusicDurationColorConfig(videoChooseMusicListAdapter.format(curPro / 1000000L)
                ?: "", mCurBgMusicItem?.duration?.let { videoChooseMusicListAdapter.format(it.toDouble().toInt().toLong() / 1000000) ?: "" } ?: "")
    }


    fun bgMusicBtnListener() {
        requireView().findViewById<TextView>(R.id.editor_button_apply).setOnClickListener {
            bgMusicApply()
        }
    }

    /**
     * Sends mCurBgMusicItem's BgMusicBean back with name and cover filled in. An originType of -1
     * is replaced with the item's own value, or 2. selectVoiceType is 2 for the accompaniment and
     * 1 for the original.
     */
    private fun bgMusicApply() {
        if (mCurBgMusicItem == null){
            ToastUtil.showXMToast("请先选择音乐")
            return
        }
        val intent = Intent()
        mCurBgMusicItem?.bgMusicBean?.musicName = mCurBgMusicItem?.musicName
        mCurBgMusicItem?.bgMusicBean?.coverUrl = mCurBgMusicItem?.coverUrl
        if (mCurBgMusicItem?.bgMusicBean?.originType == -1){
            mCurBgMusicItem?.bgMusicBean?.originType = mCurBgMusicItem?.originType?:2
        }
        mCurBgMusicItem?.bgMusicBean?.selectVoiceType = if (mCurBgMusicItem?.bgMusicBean?.isAccompaniment == true) 2 else 1
        intent.putExtra(Constants.BG_MUSIC_BEAN, mCurBgMusicItem?.bgMusicBean)
        findVideoChooseMusicActivity()?.stopPlayer()
        // When the search screen is in front, both it and the choose activity finish with the same
        // result, so the choice goes straight back to the screen that opened them.
        if (App.get().topActivity is MusicSearchActivity) {
            activity?.setResult(Constants.RESULT_BG_MUSIC_UI, intent)
            activity?.finish()
            findVideoChooseMusicActivity()?.setResult(Constants.RESULT_BG_MUSIC_UI, intent)
            findVideoChooseMusicActivity()?.finish()
        } else {
            activity?.setResult(Constants.RESULT_BG_MUSIC_UI, intent)
            activity?.finish()
        }
        mCurBgMusicItem = null

    }

    /**
     * Draws one bar and moves the cursor on, wrapping to 0 once it passes the end of mWaveDBV.
     */
    private fun drawWaveLine() {
        if (mWaveDBV_Cursor > mWaveDBV.size - 1) {
            mWaveDBV_Cursor = 0
        }
        requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).update(DBData(mWaveDBV[mWaveDBV_Cursor], -1, 1))
        mWaveDBV_Cursor++
    }

    /**
     * Posted so measuredWidth is known. It draws one bar per 2f.dp pixels, and the range is
     * inclusive: a width of 600 with 2f.dp at 6 gives 101 bars.
     */
    fun genMusicWave(duration: Int? = 0) {
        requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view)?.post {
            requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).recreate()
            mWaveDBV_Cursor = 0
            for (i in 0..(requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).measuredWidth / 2f.dp).toInt()) {
                drawWaveLine()
            }
        }
    }

    /**
     * Calls the activity's onPause method directly.
     */
    fun pause() {
        findVideoChooseMusicActivity()?.onPause()
    }

    /**
     * Only when this fragment is hosted by the search screen does it resume a paused player in the
     * choose activity.
     */
    fun restart() {
        val topActivity = activity
        if (topActivity is MusicSearchActivity){
            if (findVideoChooseMusicActivity()?.audioPlayer?.isPlaying == false){
                findVideoChooseMusicActivity()?.audioPlayer?.resume()
            }
        }
    }

    /**
     * Turns a pixel position into a bar index, using the same 2f.dp spacing as genMusicWave.
     */
    fun findWaveLineDatasIndex(xLocation: Int = requireView().findViewById<ScrollLine>(R.id.scroll_line).xLocation): Float {
        return (xLocation / 2f.dp)
    }

    /**
     * Bars up to the index turn dark grey and the rest white. Nothing changes when the index is
     * past the last bar.
     */
    fun updateLeftMatchingWaveLine(xLocation: Int) {
        val data = requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view)?.dbData
        if (data != null && data.isNotEmpty()) {
            val index = findWaveLineDatasIndex(xLocation)
            if (data.size > index) {
                data.forEachIndexed { i, dbData ->
                    if (i <= index) {
                        dbData.color = Color.parseColor("#4e4e4e")
                    }else {
                        dbData.color = Color.parseColor("#FFFFFF")
                    }
                }

                requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).invalidate()
            }
        }
    }

    /**
     * Colors red the bars for the part already played after the start point. The start offset in
     * seconds is taken from both values. For example, progress 20, total 100, 100 bars and start
     * index 40 give 12, so the loop colors 13 bars, 40 to 52, because dataIn <= 12 includes 0.
     */
    fun updateRightPlayerWaveLine(progress: Int = 0, totalProgress: Int) {
        var width_ = requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).width
        if (width_ == 0) {
            requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).post {
                width_ = requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).measuredWidth
            }
        }
        var _progress = progress
        var _totalProgress = totalProgress
        LogUtils.d(TAG, "当前进度：$_progress 总进度：$_totalProgress width_:$width_ ${2f.dp} ")
        // With no width yet, nothing is drawn in this call; the posted read happens only after the
        // method has returned.
        if (width_ == 0)return

        if (mCurBgMusicItem?.bgMusicBean != null && mCurBgMusicItem?.bgMusicBean?.startTime ?: 0L > 0L){
            _progress -= (mCurBgMusicItem?.bgMusicBean?.startTime ?: 0L).toInt() / 1000000
            _totalProgress -= (mCurBgMusicItem?.bgMusicBean?.startTime ?: 0L).toInt() / 1000000
        }
        val progressLength = (_progress.toFloat() / _totalProgress * (requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).dbData.size - findWaveLineDatasIndex())* 2f.dp)
        val wavePointIndex = (progressLength / 2f.dp).toInt()
        LogUtils.d(TAG, "需要变红的长度:$progressLength 需要几个：$wavePointIndex")
        val data = requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view)?.dbData
        if (data != null && data.isNotEmpty()) {
            var dataIn = 0
            data.forEachIndexed { index, dbData ->
                if (dataIn <= wavePointIndex && index >= findWaveLineDatasIndex().toInt()) {//之前的red到变成 indexred索引
                    dbData.color = Color.parseColor("#EE0051")
                    dataIn++
                }
            }
            requireView().findViewById<AudioRecordView>(R.id.pcm_wave_view).invalidate()
        }
    }

    /**
     * Restores only the left grey and right white coloring, which removes the red played part.
     */
    fun playBgmComplete() {
        updateLeftMatchingWaveLine(requireView().findViewById<ScrollLine>(R.id.scroll_line).xLocation)
    }

    /**
     * Plays the fade-in first and then the slide. The set's duration of 500 ms applies to each
     * child, so the whole run takes about a second.
     */
    fun inoutAnimator(inV: Float, outV: Float, view: View) {
        val set = AnimatorSet()
        val animatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.2f, 0.5f, 0.8f, 1f)
        val animatorTranslationY = ObjectAnimator.ofFloat(view, "translationY", inV, outV)
        set.playSequentially(animatorAlpha, animatorTranslationY)
        set.duration = 500
        set.start()
    }

    /**
     * On the search tab the next page comes from the search activity through loadMore. Other tabs
     * request the next page from the server.
     */
    override fun onLoadMore() {
            if (arguments?.getParcelable<VideoChooseMusicCategoryNameBean>(Constants.VIDEO_CHOOSE_MUSIC_CATEGORY_NAME_BEAN)?.cateName == mSerachInstance?.get()?.NAME) {
                mSerachInstance?.get()?.onLoadMore()
            } else {
                requestData(true)
            }
    }

    /**
     * Clears the favorites cursor and the rows, then loads again through lazyLoadData, which skips
     * the search tab.
     */
    fun reQuest() {
        mLastBgmTimestamp = 0L
        videoChooseMusicListAdapter.setList(null)
        lazyLoadData()
    }

}
