/*
 * Hosts a two-page pager for one video category and switches it between a staggered grid page
 * (index 0) and a linear list page (index 1). The choice is kept in step with a list type held by
 * MainActivity and broadcast over EventBus. The pager and adapter are built in lazyLoadData rather
 * than onViewCreated. Each child page reports back through onStaggeredViewCreated or
 * onLinearViewCreated, and only the first callback whose page is currently selected triggers the
 * single data load. Tapping a grid video jumps to the linear page with that list and position, and
 * returning to the grid copies the linear page's data back.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.tabbar.LinearActionListener
import com.cytelix.piaoquanvideoplus.adapter.tabbar.RecommendPager
import com.cytelix.piaoquanvideoplus.adapter.tabbar.RecommendPagerAdapter
import com.cytelix.piaoquanvideoplus.adapter.tabbar.StaggeredActionListener
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.VideoCategoryBean
import com.cytelix.piaoquanvideoplus.common.GlobalCategoryListTypeEvent
import com.cytelix.piaoquanvideoplus.common.umEvent
import com.cytelix.piaoquanvideoplus.view.NoScrollViewPager
import com.cytelix.piaoquanvideoplus.view.OnPageChangeListenerAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.fragment_recommend_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RecommendMainFragment : BaseFragment(), StaggeredActionListener, LinearActionListener {
  /**
   * The tapped position and list reach the linear page only if its view already exists; otherwise
   * they are not handed over here.
   */
  override fun onVideoTaped(videoBean: VideoBean, position: Int, videos: List<VideoBean>) {
    GSYVideoManager.releaseAllVideos()
    recommend_view_pager.setCurrentItem(PAGE_RECOMMEND_LINEAR, true)
    if (linearFragment()?.hasViewCreated() == true) {
      linearFragment()?.setPageData(position, videos)
    }
  }

  override fun onPageBack() {
    recommend_view_pager.setCurrentItem(PAGE_RECOMMEND_STAGGERED, true)
  }

  override fun selectLinear() {
    recommend_view_pager.setCurrentItem(PAGE_RECOMMEND_LINEAR, true)
  }

  /**
   * Starts as the grid, but lazyLoadData replaces it with the activity's global list type.
   */
  private var mSelectedPageIndex = PAGE_RECOMMEND_STAGGERED
  private var mStaggeredPageCreated = false
  private var mLinearPageCreated = false
  /**
   * Set once a child page has been asked to load, so only one of the two creation callbacks calls
   * pageLoadData.
   */
  private var mPageDataLoaded = false
  /**
   * Stays -1 when the arguments carry no category.
   */
  private var mCategoryId = -1;
  private lateinit var mRecommendViewPagerAdapter: RecommendPagerAdapter

  companion object {
    /**
     * Stores the category under the "videoCategory" key that lazyLoadData reads back.
     */
    fun newInstance(videoCategory: VideoCategoryBean): RecommendMainFragment {
      val fragment = RecommendMainFragment()
      val bundle = Bundle()
      bundle.putParcelable("videoCategory", videoCategory)
      fragment.arguments = bundle
      return fragment
    }
  }

  override fun getLayoutId(): Int {
    return R.layout.fragment_recommend_main
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Paired with the unregister in onDestroyView, so events are received only while the view
    // exists.
    EventBus.getDefault().register(this)
  }

  override fun lazyLoadData() {
    super.lazyLoadData()
    val videoCategoryBean = arguments?.getParcelable<VideoCategoryBean>("videoCategory")
    mCategoryId = videoCategoryBean?.categoryId ?: -1
    // Outside MainActivity this falls back to the linear page.
    mSelectedPageIndex = getCurrentGlobalListType()
    Log.e("lzdebug", "RecommendMainFragment lazyLoadData categoryId =${mCategoryId} , categoryName = ${videoCategoryBean?.categoryName}")
    val pages = ArrayList<RecommendPager>()
    pages.add(RecommendPager(1))
    pages.add(RecommendPager(2))
    mRecommendViewPagerAdapter =
      RecommendPagerAdapter(childFragmentManager, recommend_view_pager, pages, this, this, mCategoryId)
    recommend_view_pager.adapter = mRecommendViewPagerAdapter
    // Keeps both pages alive, so neither child fragment is torn down while the other is shown.
    recommend_view_pager.offscreenPageLimit = pages.size
    Log.e("lzdebug", "init mSelectedPageIndex = ${mSelectedPageIndex} categoryId = $mCategoryId")
    umEvent(context, "4")
    // Passes true only while the linear page is selected.
    recommend_view_pager.setEnableScroll(mSelectedPageIndex == PAGE_RECOMMEND_LINEAR)
    recommend_view_pager.addOnPageChangeListener(object : OnPageChangeListenerAdapter() {
      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // The analytics event fires only on a real change of page, with one code for position 1
        // and another for position 0.
        if (mSelectedPageIndex != position) {
          umEvent(context, (if (position == 1) "4" else "5"))
        }
        mSelectedPageIndex = position
        Log.e("lzdebug", " onPageSelected mSelectedPageIndex = ${mSelectedPageIndex} categoryId = ${mCategoryId}")
        // Writes back and broadcasts only when the page differs from the global type. This
        // fragment's own onGlobalCategoryListTypeEvent then sees a matching type and does nothing.
        if (activity is MainActivity && mSelectedPageIndex != getCurrentGlobalListType()) {
          (activity as MainActivity).setGlobalCategoryListType(mSelectedPageIndex)
          EventBus.getDefault().post(GlobalCategoryListTypeEvent(mSelectedPageIndex))
        }
        recommend_view_pager.setEnableScroll(mSelectedPageIndex == PAGE_RECOMMEND_LINEAR)
        // Returning to the grid stops playback and copies the linear page's data into it. If the
        // linear page isn't created, an empty list at position 0 is used instead. The second
        // argument says whether MainActivity is showing this category.
        if (mSelectedPageIndex == PAGE_RECOMMEND_STAGGERED) {
          if (staggeredFragment()?.hasViewCreated() == true) {
            GSYVideoManager.releaseAllVideos()
            staggeredFragment()?.setPageData(
              linearFragment()?.pageData ?: Pair(ArrayList(), 0),
              isCurrentPageSelected()
            )
          }
        }
      }
    })
    // Scale down the ViewPager's fling distance and minimum velocity via reflection
    val declaredField = ViewPager::class.java.getDeclaredField("mFlingDistance")
    declaredField.isAccessible = true
    // get returns an untyped value, hence the Int check; non-Int values are left unchanged.
    val mFlingDistance = declaredField.get(recommend_view_pager)
    if (mFlingDistance is Int) {
      // For example, a distance of 50 becomes (50 * 0.1f).toInt() = 5, so shorter flings change
      // pages.
      declaredField.set(recommend_view_pager, (mFlingDistance * 0.1f).toInt())
    }
    val velocityField = ViewPager::class.java.getDeclaredField("mMinimumVelocity")
    velocityField.isAccessible = true
    val mMinimumVelocity = velocityField.get(recommend_view_pager)
    if (mMinimumVelocity is Int) {
      velocityField.set(recommend_view_pager, (mMinimumVelocity * 0.1f).toInt())
    }
    Log.e("pagerdebug", "viewPager System distance = $mFlingDistance , velocity = $mMinimumVelocity ")
    recommend_view_pager.setCurrentItem(mSelectedPageIndex, false)
  }

  /**
   * False outside MainActivity.
   */
  private fun isCurrentPageSelected() =
    if (activity is MainActivity) (activity as MainActivity).isCateogoryShow(mCategoryId) else false

  private fun getCurrentGlobalListType() =
    if (activity is MainActivity) (activity as MainActivity).getGlobalCategoryListType() else PAGE_RECOMMEND_LINEAR

  override fun onStaggeredViewCreated() {
    Log.e("lzdebug", "onStaggeredViewCreated pageCategoryId = $mCategoryId mSelectedPageIndex = $mSelectedPageIndex")
    // Both creation callbacks lock on this fragment, so checking and setting mPageDataLoaded
    // cannot interleave between them.
    synchronized(this) {
      mStaggeredPageCreated = true
      // If the grid is created but not selected, nothing loads here and the linear callback must
      // do it.
      if (!mPageDataLoaded && mSelectedPageIndex == PAGE_RECOMMEND_STAGGERED) {
        Log.e("lzdebug", "staggeredFragment()?.pageLoadData()")
        staggeredFragment()?.pageLoadData()
        mPageDataLoaded = true
      }
    }
  }

  override fun onLinearViewCreated() {
    Log.e("lzdebug", "onLinearViewCreated pageCategoryId = ${mCategoryId} mSelectedPageIndex = ${mSelectedPageIndex}")
    synchronized(this) {
      mLinearPageCreated = true
      if (!mPageDataLoaded && mSelectedPageIndex == PAGE_RECOMMEND_LINEAR) {
        Log.e("lzdebug", "linearFragment()?.pageLoadData()")
        linearFragment()?.pageLoadData()
        mPageDataLoaded = true
      }
    }
  }

  fun getPageCategoryId(): Int = mCategoryId

  /**
   * Null until the grid reports its creation or while the adapter is uninitialised; the
   * isInitialized check avoids an UninitializedPropertyAccessException.
   */
  private fun staggeredFragment() =
    if (!mStaggeredPageCreated) {
      null
    } else if (this@RecommendMainFragment::mRecommendViewPagerAdapter.isInitialized) {
      mRecommendViewPagerAdapter.getRecommendStaggeredFragment()
    } else {
      null
    }


  private fun linearFragment() =
    if (!mLinearPageCreated) {
      null
    } else if (this@RecommendMainFragment::mRecommendViewPagerAdapter.isInitialized) {
      mRecommendViewPagerAdapter.getRecommendListFragment()
    } else {
      null
    }

  /**
   * Null when the selected page's child has not reported creation yet.
   */
  fun getCurrentFragment(): Fragment? {
    return if (mSelectedPageIndex == PAGE_RECOMMEND_LINEAR) {
      linearFragment()
    } else {
      staggeredFragment()
    }
  }

  /**
   * Does nothing and returns false before the view exists. A real page change passes through the
   * listener, which syncs the global type.
   */
  fun toggleToStaggered(): Boolean {
    if (hasViewCreated()) {
      recommend_view_pager.currentItem = PAGE_RECOMMEND_STAGGERED
      return true
    }
    return false
  }

  fun toggleToLinear(): Boolean {
    if (hasViewCreated()) {
      recommend_view_pager.currentItem = PAGE_RECOMMEND_LINEAR
      return true
    }
    return false
  }

  /**
   * Only a RecommendFragment child is asked; any other result, including null, gives false.
   */
  override fun pageHasVideo(): Boolean {
    val currentFragment = getCurrentFragment()
    if (currentFragment is RecommendFragment) {
      return currentFragment.pageHasVideo()
    }
    return false
  }

  @Subscribe
  fun onGlobalCategoryListTypeEvent(globalCategoryListTypeEvent: GlobalCategoryListTypeEvent) {
    // On the grid page the change is passed to the grid's videoFakeTaped instead of moving the
    // pager. From the linear page, the pager moves straight to the requested type.
    if(globalCategoryListTypeEvent.pageType != mSelectedPageIndex){
      if(mSelectedPageIndex == PAGE_RECOMMEND_STAGGERED){
        staggeredFragment()?.videoFakeTaped()
      }else{
        recommend_view_pager.setCurrentItem(globalCategoryListTypeEvent.pageType,true)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
  }
}
