/*
 * Hosts a music picker with one tab per category. onCreate builds one AudioPlayer whose reports
 * reach mPlayerHandler, then a horizontal category list and a ViewPager. loadCategorys fills both
 * from the same server list, so row i and page i always name the same category. Tapping a row
 * moves the pager, and any page change stops playback and moves the highlight. The list fragments
 * drive playback through loopPlay, seekTo, changeVolume and stopPlayer, and updates across tabs go
 * through eachFragment.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cytelix.core.player.AudioPlayer
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicCategoryNameBean
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoChooseMusicCategorysAdapter
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoChooseMusicPagerAdapter
import com.cytelix.piaoquanvideoplus.videocreate.fragment.VideoChooseMusicListFragment

/**
 * Music for the created video: one tab a category from the server, each a
 * VideoChooseMusicListFragment; the fragment plays the music here and returns the chosen
 * BgMusicBean (Constants.BG_MUSIC_BEAN) with Constants.RESULT_BG_MUSIC_UI.
 */
class VideoChooseMusicActivity : BaseActivity() {

    /**
     * Created in onCreate. Every player call uses ?., so a call made while it is null is ignored.
     */
    var audioPlayer: AudioPlayer? = null

    private lateinit var mCategoryAdapter: VideoChooseMusicCategorysAdapter
    private lateinit var mPagerAdapter: VideoChooseMusicPagerAdapter
    private lateinit var mViewPager: ViewPager

    /** AudioPlayer reports: 0 complete, 2 prepared, 3 progress in seconds (arg1). */
    private val mPlayerHandler = Handler(Looper.getMainLooper()) { msg ->
        val fragment = currentFragment()
        // Only the page now shown gets the report, and it is dropped when that page has no
        // fragment. Progress arrives in seconds in arg1 and is passed on in milliseconds, so arg1
        // 5 becomes 5000. Codes without a branch, such as 2, are consumed with no action.
        when (msg.what) {
            0 -> fragment?.playBgmComplete()
            3 -> fragment?.playBgmProgress(msg.arg1 * 1000)
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage is
        // never reached.
        true
    }

    override fun getLayoutId(): Int = R.layout.activity_video_choose_music

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Made before loadCategorys fills the pager, so fragments built after the response find
        // the player already set.
        audioPlayer = AudioPlayer(this, mPlayerHandler)
        findViewById<ImageView>(R.id.video_choose_music_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.video_choose_music_search).setOnClickListener { MusicSearchActivity.launchActivity(this) }
        mViewPager = findViewById(R.id.video_choose_music_pager)
        mPagerAdapter = VideoChooseMusicPagerAdapter(supportFragmentManager, mViewPager)
        mViewPager.adapter = mPagerAdapter
        mCategoryAdapter = VideoChooseMusicCategorysAdapter(R.layout.layout_item_video_choose_music_category, mutableListOf())
        // A tap only moves the pager; the player stop and the highlight change follow from
        // onPageSelected below.
        mCategoryAdapter.setOnItemClickListener { _, _, position -> mViewPager.currentItem = position }
        findViewById<RecyclerView>(R.id.video_choose_music_categorys).apply {
            layoutManager = LinearLayoutManager(this@VideoChooseMusicActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = mCategoryAdapter
        }
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Stopping first keeps the music of the page being left from playing under the new
                // one.
                stopPlayer()
                mCategoryAdapter.setCurrentSelectedPosition(position)
                // A full refresh redraws both the old and the new highlighted rows.
                mCategoryAdapter.notifyDataSetChanged()
            }
        })
        // Until this response arrives, the tab list and the pager are empty.
        loadCategorys()
    }

    private fun loadCategorys() {
        mRxManager.add(CreateService.instance.getAllBgmCates()
            .subscribe(object : BaseResponseSubscriber<List<VideoChooseMusicCategoryNameBean>>() {
                override fun responseOnNext(t: List<VideoChooseMusicCategoryNameBean>) {
                    mCategoryAdapter.setList(t)
                    // Clearing before addAll makes a reload replace the pages rather than append
                    // to them.
                    mPagerAdapter.mData.clear()
                    mPagerAdapter.mData.addAll(t)
                    mPagerAdapter.notifyDataSetChanged()
                }
            }))
    }

    /**
     * Null when the adapter has no fragment for the current page; callers then skip the action.
     */
    private fun currentFragment(): VideoChooseMusicListFragment? =
        mPagerAdapter.getCachedFragmentByPosition(mViewPager.currentItem)

    /**
     * Runs action on each page for which the adapter returns a fragment. Positions that give null
     * are skipped, so those pages miss the update.
     */
    private fun eachFragment(action: (VideoChooseMusicListFragment) -> Unit) {
        for (i in 0 until mPagerAdapter.count) {
            mPagerAdapter.getCachedFragmentByPosition(i)?.let(action)
        }
    }

    fun loopPlay(url: String?) {
        // A null url does nothing; otherwise the player loops that url.
        url?.let { audioPlayer?.loopPlayUrl(it) }
    }

    fun stopPlayer() {
        audioPlayer?.stop()
    }

    /** seconds */
    fun seekTo(second: Int) {
        audioPlayer?.seekTo(second)
    }

    fun changeVolume(volume: Float) {
        audioPlayer?.changeVolume(volume)
    }

    /** A favourite changed in one tab: the other tabs update the same music. */
    fun notifyUpdateFavoriteBgmInfo(item: VideoChooseMusicBean) {
        // Every tab gets the item, including the tab that sent it.
        eachFragment { it.updateFavoriteData(item) }
    }

    fun notifyAddFavoriteBgmInfo(item: VideoChooseMusicBean) {
        // Only tabs whose isFavorite() is true get the new item; the other tabs are left as they
        // are.
        eachFragment { if (it.isFavorite()) it.addFavoriteData(item) }
    }

    /** The selected music was removed: every tab hides its selected-music bar. */
    fun removeBgView() {
        eachFragment { it.bgMusicViewConfig(false) }
    }

    public override fun onPause() {
        super.onPause()
        // Pause rather than stop, so leaving the foreground keeps the player.
        audioPlayer?.pause()
    }

    override fun onDestroy() {
        // Stopped before super.onDestroy, so playback ends together with the screen.
        audioPlayer?.stop()
        super.onDestroy()
    }
}
