/*
 * Shows a fullscreen splash screen, asks for storage and phone-state permissions, then opens the
 * "/home/main" route after a fixed delay and closes itself. onCreate sets up the window before the
 * layout is inflated, then starts the permission request. When RxPermissions emits its result, the
 * shared handler drops any pending callbacks and posts one delayed navigation. The emitted value
 * is not inspected, so navigation proceeds whether or not the permissions were granted.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.splash

import android.Manifest
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.cytelix.piaoquanvideoplus.R
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SplashActivity : AppCompatActivity() {
    /**
     * Wait in milliseconds (1200, so 1.2 s) between the permission result and navigation.
     */
    val DELAY_MILLIS: Long = 1200
    /**
     * Built with no Looper argument while the activity is constructed, so it binds to the main
     * thread and the posted navigation runs there.
     */
    internal val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {

        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Window features must be requested before any content view is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        hideSystemBar()
        CommonUtil.hideSupportActionBar(this, true, true)
        setContentView(R.layout.activity_splash)
        checkMidPermissions()
    }

    private fun hideSystemBar() {
        val window = window
        val decorView = window.decorView
        decorView.systemUiVisibility = 8
    }

    private fun checkMidPermissions() {
        //申请权限
        RxPermissions(this).request(
                // arrays of permissions would be passed by comma
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        ).subscribe(object : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(aBoolean: Boolean) {

                // Clears any earlier pending runnable, so a repeated onNext leaves only one
                // navigation scheduled.
                this@SplashActivity.handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                                ARouter.getInstance().build("/home/main").navigation()
                            // Finishing removes the splash from the back stack, so Back from the
                            // home screen does not return here.
                            finish()
                        }
                    }, DELAY_MILLIS)
            }

            // A failed request posts nothing, so the splash stays on screen without navigating.
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }
}
