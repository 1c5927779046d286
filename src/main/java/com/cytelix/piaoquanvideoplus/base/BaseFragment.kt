/*
 * Base fragment that inflates its layout once and reuses the same root view when its view is
 * recreated; it runs lazyLoadData once, the first time the fragment becomes visible to the user.
 * Visibility arrives by two paths: onViewCreated handles a fragment that was marked visible before
 * its view existed, and setUserVisibleHint handles later changes once mRootView is set.
 * hasCreateView records that setUserVisibleHint has run with a view, so onViewCreated does not
 * fire the visible callback a second time. mIsInitData guards the one-time load, and nothing here
 * resets it.
 */
package com.cytelix.piaoquanvideoplus.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cytelix.module.http.http.RxManager
import com.shuyu.gsyvideoplayer.utils.Debuger

abstract class BaseFragment : Fragment() {

    /**
     * Set in setUserVisibleHint once a root view exists; reset in onCreate.
     */
    private var hasCreateView : Boolean = false

    var mRootView: View? = null

    private var viewCreated = false

    private var isFragmentVisible : Boolean = false

    var TAG = javaClass.simpleName

    val mRxManager: RxManager by lazy { RxManager() }

    var mIsInitData : Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasCreateView = false
        isFragmentVisible = false
    }

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // pageInit runs only on the first inflation. Later calls, such as after onDestroyView,
        // detach the cached view from its old parent first, because a view can have only one
        // parent.
        if(null == mRootView){
            mRootView = inflater.inflate(getLayoutId(), container, false)
            pageInit()
        }else{
            (mRootView?.parent as ViewGroup?)?.removeView(mRootView) //移除已经创建的view
        }
        // A clickable root takes touches on its blank areas, so they do not pass to views beneath
        // it.
        mRootView?.isClickable = true
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debuger.printfError("onViewCreated , hasCreateView = " + hasCreateView + " , " + "userVisibleHint = " + userVisibleHint + " , " + this)
        // Example: a fragment marked visible before inflation hits the null-view return in
        // setUserVisibleHint, so it first gets onFragmentVisibleChange(true) here.
        if(!hasCreateView && userVisibleHint){
            onFragmentVisibleChange(true)
            isFragmentVisible = true
        }
        viewCreated = true
    }

    open fun pageInit() {
        //页面的一些初始化工作
    }

    /**
     * Only the change to visible triggers loading; overrides should call super to keep lazy
     * loading.
     */
    open fun onFragmentVisibleChange(isVisible: Boolean) {
        if(isVisible){
            lazyLoad()
        }
    }

    /**
     * The check and the set happen inside one synchronized block, so concurrent calls run
     * lazyLoadData only once.
     */
    @Synchronized
    private fun lazyLoad(){
        if (!mIsInitData) {
            mIsInitData = true
            lazyLoadData()
        }
    }

    open  fun lazyLoadData(){
        //界面数据
    }

    fun hasLazyLoadData() : Boolean{
        return mIsInitData
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Debuger.printfError("setUserVisibleHint() -> isVisibleToUser: $isVisibleToUser ， mIsInitData = $mIsInitData , fragment = $this，mRootView = $mRootView")
        // Before inflation, super only stores the hint; onViewCreated acts on it later.
        if (mRootView == null) {
            return
        }

        hasCreateView = true
        // A visible hint always sends true again, even when already visible. A hidden hint sends
        // false only when the fragment was visible, so repeated false hints are ignored.
        if(isVisibleToUser) {
            onFragmentVisibleChange(true)
            isFragmentVisible = true
            return
        }
        if(isFragmentVisible) {
            onFragmentVisibleChange(false)
            isFragmentVisible = false
        }

    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Debuger.printfError("basefragment","onDestroyView")
        viewCreated = false
    }

    fun hasViewCreated() : Boolean{
        return viewCreated
    }

    override fun onDestroy() {
        super.onDestroy()
        mRxManager.clear()
    }

    open fun pageHasVideo() : Boolean{
        return false
    }
}
