/*
 * Base screen that reads the subclass's override hooks to set up the window flags, status bar,
 * layout, keep-screen-on and swipe-back around super.onCreate, and reports resume and pause to
 * Umeng analytics. onResume splits into onFirstResume for the first call and onNotFirstResume for
 * later calls, using the firstResume flag. Teardown mirrors setup: onDestroy clears the shared
 * RxManager, releases swipe-back and turns keep-screen-on off again when the same hooks return
 * true. The hooks are read again on each use, so a subclass should return the same value for the
 * whole life of the activity.
 */
package com.cytelix.piaoquanvideoplus.base

import android.app.Activity
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import com.jude.swipbackhelper.SwipeBackHelper
import com.jude.swipbackhelper.SwipeListener
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import com.cytelix.piaoquanvideoplus.view.WaitDialog
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity: AppCompatActivity(),SwipeListener{

    /**
     * True between onResume and onPause.
     */
    var isResume = false
    var TAG = javaClass.simpleName
        protected set

    /**
     * Created lazily on first use and cleared in onDestroy.
     */
    val mRxManager: RxManager by lazy { RxManager() }
    val mWaitDialog: WaitDialog by lazy { WaitDialog(this) }

    var firstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {

        // Window flags and requestWindowFeature must come before setContentView, because
        // requesting a window feature after the content is set throws.
        if(enableFullScreenDisplay()) {
            window.setFormat(PixelFormat.TRANSLUCENT)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        // openBackgroudTransparent is private and returns true, so every subclass gets a
        // transparent window background.
        if(openBackgroudTransparent()){
            this.window.setBackgroundDrawableResource(android.R.color.transparent)
        }

        if(openScreentTranslucent()){
            //透明状态栏
            QMUIStatusBarHelper.translucent(this);
        }

        super.onCreate(savedInstanceState)

        if(isStatusBarLightMode()){
            StatusBarUtil.setStatusBarLightMode(window)
        }
        /**
         * 设置屏幕是否保持常亮
         * 默认不需要
         */
        if(keepScreenOn()){
            Utils.keepScreenOn(this,true)
        }

        // A layout id of 0 skips setContentView, so the subclass must set its own content.
        if(getLayoutId() != 0){
            setContentView(getLayoutId())
        }

        /**
         * 页面右滑关闭
         */
        if(enableSwipeBack()) {
            // The registration here must stay paired with SwipeBackHelper.onPostCreate and
            // onDestroy, under the same enableSwipeBack() result.
            SwipeBackHelper.onCreate(this)
            SwipeBackHelper.getCurrentPage(this)
                .setSwipeBackEnable(true)
                .setSwipeEdgePercent(0.1f)
                .setSwipeSensitivity(0.5f)
                .setSwipeRelateEnable(false)
                .setSwipeRelateOffset(500)
                .setClosePercent(0.8f)
                .addListener(this)
        }
    }

    override fun onResume()
    {
        super.onResume()
        MobclickAgent.onResume(this)
        isResume = true
        // firstResume is cleared after the first call, so each later resume, for example on
        // returning from another screen, goes to onNotFirstResume.
        if(firstResume) {
            onFirstResume()
            firstResume = false
        }else{
            onNotFirstResume()
        }
    }

    override fun onPause()
    {
        super.onPause()
        isResume = false
        MobclickAgent.onPause(this)
        // isFinishing tells a pause caused by finish() apart from a move to the background, so
        // onFinishing runs only in the first case.
        if(isFinishing){
            onFinishing();
        }
    }

    open fun onFinishing(){
        Log.e("onFinishing",javaClass.simpleName+" onFinishing")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        //在 super.onPostCreate 后调用
        if(enableSwipeBack()) {
            SwipeBackHelper.onPostCreate(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // mRxManager is lazy, so this line creates the manager if it was never used before
        // clearing it.
        mRxManager.clear()

        if(enableSwipeBack()) {
            SwipeBackHelper.onDestroy(this)
        }
        if(keepScreenOn()){
            Utils.keepScreenOn(this,false)
        }
    }

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish; the 0 means no enter animation for the
        // screen that is revealed.
        if(bottomExitAnimation()) {
            this.overridePendingTransition(0, R.anim.push_bottom_exit);
        }
    }

    /**
     * Showing always calls show(). Hiding first checks isShowing, so dismiss is skipped when no
     * dialog is up. The dialog is created on first use and bound to this activity.
     */
    fun showLoadingDialog(isShow : Boolean){
        if(isShow){
            mWaitDialog.show()
        }else if (mWaitDialog.isShowing){
            mWaitDialog.dismiss()
        }
    }

    fun isLoadingDialogShow() : Boolean{
        return mWaitDialog.isShowing
    }

    abstract fun getLayoutId() :  Int

    open  fun keepScreenOn() : Boolean{
        return false
    }

    open fun bottomExitAnimation() : Boolean{
        return false
    }

    open fun enableSwipeBack() : Boolean{
        return false
    }

    open fun enableFullScreenDisplay():Boolean{
        return false
    }

    protected open fun openScreentTranslucent():Boolean{
        return false
    }

    private fun openBackgroudTransparent():Boolean{
        return true
    }

    fun setStatusBarColor(@ColorInt color: Int) {
        QMUIStatusBarHelper.setStatusBarLightMode(this@BaseActivity)
    }

    open fun isStatusBarLightMode(): Boolean {
        return false
    }

     /**
      * Sets the back icon as the action bar's up indicator; both calls are skipped when there is
      * no support action bar.
      */
     fun set() {
        val drawable = resources.getDrawable(R.mipmap.icon_back)
         supportActionBar?.setHomeAsUpIndicator(drawable);
         supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    open fun pageHasVideo() : Boolean{
        return false
}
    /**
     * Empty hooks that subclasses override; onResume calls exactly one of them on each resume.
     */
    open fun onFirstResume(){

    }

    open fun onNotFirstResume(){

    }
    /**
     * SwipeListener callbacks are left empty for subclasses to override.
     */
    override fun onScrollToClose() {
    }

    override fun onEdgeTouch() {
        /*左滑返回开始滚动时触发*/
    }

    override fun onScroll(percent: Float, px: Int) {
        /*滑动过程中的滚动百分比*/

    }



}
