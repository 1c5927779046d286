/*
 * Runs the launch screen: on first start it asks for agreement to the user protocol, asks for
 * permissions only once, and then lets three paths race to the main screen. Those paths are a 2.5
 * s fallback timer, the cached-video request's success, and the splash ad closing or being
 * returned from. Every path goes through startMainActivity, which clears the handler's pending
 * posts and the rxManager requests before leaving. mAdShowing blocks the request-driven exit once
 * the ad is on screen. lastCachedVideos carries the synced videos from the request callbacks to
 * the next screen. Clipboard data is read in parallel and stored on App.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.cytelix.advertisement.listener.AdBusinessEventListener
import com.cytelix.advertisement.listener.SplashAdListener
import com.cytelix.advertisement.platform.AdProviderFactory
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.module.http.http.clearWaitMidRequest
import com.cytelix.module.http.http.executeWaitMidRequests
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.ad.AdCacheManager
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.adActionReport
import com.cytelix.piaoquanvideoplus.common.getClipboardCutBoardInfo
import com.cytelix.piaoquanvideoplus.common.getClipboardReportData
import com.cytelix.piaoquanvideoplus.common.getClipboardVideoBean
import com.cytelix.piaoquanvideoplus.common.safeGetClipboardContent
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.community.fragment.home.CommunityHomeRecommendFragment
import com.cytelix.piaoquanvideoplus.database.dao.VideoCacheDao
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.showProtocolDialog
import com.cytelix.piaoquanvideoplus.videocreate.bean.BaseConfig
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftDownloader
import com.cytelix.piaoquanvideoplus.videocreate.util.RhythmUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import kotlin.concurrent.thread

class SplashActivity : AppCompatActivity() {

    /**
     * Set in the ad's onShow; while true, the cached-video success no longer navigates, and
     * onResume navigates instead.
     */
    private var mAdShowing = false
    /**
     * Holds the 2500 ms fallback post; every navigation or cancel path empties it with
     * removeCallbacksAndMessages(null), so a stale post cannot start the main screen a second
     * time.
     */
    private val handler = Handler()
    //防止启动页请求中跳到首页，接口回调后使用该对象清空请求
    private val rxManager = RxManager()
    /**
     * Filled only by the cached-video request callbacks; it stays null if no response arrived
     * before leaving, and then no video is handed on.
     */
    private var lastCachedVideos: java.util.ArrayList<VideoBean>? = null

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window format, flags and the no-title feature are applied before setContentView, because
        // requestWindowFeature throws once content has been set.
        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        hideSystemBar()

        CommonUtil.hideSupportActionBar(this, true, true)

        // When the launcher brings an already running task to the front, this new instance
        // finishes at once and the return skips all startup work, so the existing screens stay as
        // they are.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        GSYVideoManager.releaseAllVideos()

        // Agreeing stores the flag, initializes the third-party SDKs and continues to permissions;
        // refusing drops the requests queued for the ID and closes the screen.
        if (!PrefUtils.getBoolean(this, "APP_AGREE_USER_PROTOCOL", false)) {
            showProtocolDialog(
                this,
                {
                    PrefUtils.putBoolean(
                        this,
                        "APP_AGREE_USER_PROTOCOL",
                        true
                    )
                    App.get().thirdSDKInit()
                    checkMidPermissions()
                }, {
                    clearWaitMidRequest()
                    finish()
                }, false
            )
        } else {
            checkMidPermissions()
        }
        // The clipboard is read whichever protocol branch runs, and only App fields are written,
        // for later screens to use.
        safeGetClipboardContent(this) {
            getClipboardReportData(this) {
                Log.e("getClipboardReportData", " $it")
                it.entrySet().forEach {
                    when (it.key.toString()) {
                        "downloadFromVideoId" -> {
                            // A value that isn't a number makes asInt throw, and runCatching turns
                            // that into leaving h5MsgVid unchanged.
                            runCatching {
                                App.get().h5MsgVid = it.value.asInt
                            }

                        }
                        "downloadFromAppType" -> {
                            // The JSON string value prints with its quotes, e.g. "\"abc\"" becomes
                            // abc.
                            val source = it.value.toString().replace("\"", "")
                            App.get().cutBoard = source
                        }
                    }
                }
            }
            // This callback also writes h5MsgVid, so if both callbacks set it, the later one's
            // value stays.
            getClipboardVideoBean(this) {
                Log.e("getClipboardVideoBean", "id = ${it.id}")
                App.get().h5MsgVid = it.id
            }
            getClipboardCutBoardInfo(this) {
                App.get().cutBoardInfo = it
            }
        }
    }

    private fun hideSystemBar() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            window.decorView.systemUiVisibility =
                View.GONE
        } else if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the bars are hidden in sticky immersive mode, so a swipe shows them only
            // briefly.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    @SuppressLint("CheckResult")
    private fun checkMidPermissions() {
        // The flag is written before the request, so the system dialog is offered only on the
        // first pass; later starts go straight on without asking.
        if (PrefUtils.getBoolean(this, "SPLASH_PERMISSION_ALERT", false)) {
            doAfterPermission()
        } else {
            PrefUtils.putBoolean(this, "SPLASH_PERMISSION_ALERT", true)
            RxPermissions(this)
                .request(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.READ_PHONE_STATE"
                )
                .subscribe(object : Observer<Boolean> {
                    // RxPermissions emits one combined result for the three permissions; the flow
                    // continues whether it is granted or denied.
                    override fun onNext(t: Boolean) {
                        Log.e("UniqueIDUtils", "onNext = $t")
                        doAfterPermission()
                    }

                    override fun onComplete() {
                        Log.e("UniqueIDUtils", "onComplete")
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
        }
    }

    /**
     * Order matters: the ID work releases requests that were waiting for it, the requests start
     * next, and the timer is armed before the ad so the ad's onShow can cancel it.
     */
    private fun doAfterPermission() {
        VideoCacheDao.resetPreviewAndClear()
        if (App.get().isRequestingPermissions) {
            App.get().isRequestingPermissions = false
            MidUtils.getUniqueID(App.get())
            MidUtils.saveUniqueFileIfNecessary(this)
            executeWaitMidRequests()
        }
        getBaseConfig()
        getLastCachedVideo()
        // Any earlier post is dropped first, so a repeated call leaves just one timer.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            startMainActivity()
        }, 2500)
        showSplashAd()
    }

    /**
     * The splash ad the cached ad info names (highest score first); the ad's events go to the ad
     * report. Without a provider, or when the ad closes or none comes, the main screen follows.
     */
    private fun showSplashAd() {
        AdCacheManager.recoverCachedAdInfo(this)
        // Refreshes the cached ad info for the next start.
        AdCacheManager.cacheAdInfo(this)
        // With no splash ad configured, the method returns, and the timer or the cached-video
        // request moves on.
        val adConfig = AdCacheManager.getSplashAdInfo()?.ads?.firstOrNull() ?: return
        val provider = AdProviderFactory().get(adConfig, object : AdBusinessEventListener {
            override fun onAdBusinessEvent(businessParams: AdBusinessEventListener.BusinessParams) {
                adActionReport(businessParams)
            }
        }) ?: return
        provider.showSplashAd(this, findViewById(R.id.splash_container), object : SplashAdListener {
            override fun onSplashAdViewLoad(splashAdView: View) {}

            override fun onShow() {
                // The ad holds the screen: the fallback timer stops, and coming back from the ad's
                // page (onResume) goes on to the main screen.
                mAdShowing = true
                handler.removeCallbacksAndMessages(null)
                AdCacheManager.markTodaySplashAdShow(this@SplashActivity)
            }

            override fun onClose() {
                startMainActivity()
            }
        })
    }

    /**
     * Clearing the handler and rxManager first keeps the timer and late callbacks from starting a
     * second main screen or writing lastCachedVideos after leaving.
     */
    private fun startMainActivity() {
        Log.e("startMainActivity", "startMainActivity")
        Exception().printStackTrace()
        handler.removeCallbacksAndMessages(null)
        rxManager.clear()
        val intent = when {
            AppConstants.isPiaoquan() -> {
                Intent(
                    this,
                    MainActivity::class.java
                ).also { resIntent ->
                    lastCachedVideos?.takeIf { it.isNotEmpty() }?.get(0)?.let {
                        it.isLastCachedVideo = true
                        resIntent.putExtra("insertVideo", it)
                        if (it.recommendLogVO.isNotEmpty())
                            resIntent.putExtra("recommendLogVO", it.recommendLogVO)
                    }
                }
            }
            AppConstants.isCommunity() -> {
                Intent(this, CommunityMainActivity::class.java).also{ resIntent ->
                    lastCachedVideos?.let {
                        // Two or more synced videos go to the recommend fragment's shared list
                        // tagged as recommendPage; zero or one is removed from the cache instead,
                        // and a null list skips both.
                        if (it.size >= 2) {
                            it.forEach { data ->
                                data.belongPageSource = "recommendPage"
                            }
                            CommunityHomeRecommendFragment.launchCachedVideos.addAll(it)
                        } else {
                            VideoCacheDao.removeVideoCache(it)
                        }
                    }
                    // On a background thread, the login resource is downloaded only when its local
                    // file is missing; any error is swallowed and never delays navigation.
                    thread {
                        val resLoginPath =
                            RhythmUtil.getResLocalFilePath("https://cdn.example/app/login/login_4")
                        if (!File(resLoginPath).exists()) {
                            val downloader = DefaultDraftDownloader()
                            runCatching {
                                downloader.commonDownload(
                                    1728989971,
                                    "video",
                                    "https://cdn.example/app/login/login_4",
                                    FileUtils.getResDownloadDir()
                                )
                            }
                        }
                    }
                }
            }
            else -> {
                Intent(this, com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.MainActivity::class.java)
            }
        }
        startActivity(intent)
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }

    /** The server's base config (rhythm video titles...) is kept on App for the create screens. */
    private fun getBaseConfig() {
        rxManager.add(UserService.instance.getBaseConfig().subscribe(object : BaseResponseSubscriber<BaseConfig>() {
            override fun responseOnNext(t: BaseConfig?) {
                t?.let { App.get().baseConfigInfo = it }
            }
        }))
    }

    @SuppressLint("CheckResult")
    private fun getLastCachedVideo(successGoMain: Boolean = true) {
        val startAction = {
            if (successGoMain && !mAdShowing) {
                handler.removeCallbacksAndMessages(null)
                startMainActivity()
            }
        }
        if (AppConstants.isCommunity()) {
            // Up to 10 cached entries are matched by id against the server's beans, in cache
            // order; entries the server didn't return are dropped, e.g. cached 5, 7, 9 with a
            // reply of 5 and 9 gives [5, 9].
            val cachedVideos = VideoCacheDao.getBatchCachedVideos(count = 10)
            if (cachedVideos.isNotEmpty()) {
                val videoIds = Utils.getVideoIdsFromCache(cachedVideos)
                rxManager.add(
                    RequestService.getInstance().getVideosById(videoIds)
                        .subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                            override fun responseOnNext(t: List<VideoBean>) {
                                val syncResult = ArrayList<VideoBean>()
                                cachedVideos.forEach { video ->
                                    val videoBean = t.firstOrNull { it.id == video.videoId }
                                    videoBean?.let {
                                        video.syncToVideoBean(it)
                                        syncResult.add(it)
                                    }
                                }
                                // Only the matched entries are removed from the cache; unmatched
                                // ones stay.
                                VideoCacheDao.removeVideoCache(syncResult)
                                lastCachedVideos = ArrayList(syncResult)
                                startAction()
                            }
                        })
                )
            }
        } else if (AppConstants.isPiaoquan()) {
            // Only one cache entry is refreshed here, and the result is wrapped in a one-item list
            // for startMainActivity.
            VideoCacheDao.getSingleVideoCache(55)?.let { cacheModel ->
                rxManager.add(
                    RequestService.getInstance().getVideoDetail(cacheModel.videoId)
                        .subscribe(object : BaseResponseSubscriber<VideoBean>() {
                            override fun responseOnNext(t: VideoBean) {
                                lastCachedVideos = ArrayList()
                                cacheModel.syncToVideoBean(t)
                                lastCachedVideos?.add(t)
                                startAction()
                            }
                        })
                )
            }
        }
    }


    /**
     * Leaving by back cancels the timer and requests, so no main screen opens after the splash is
     * gone.
     */
    override fun onBackPressed() {
        handler.removeCallbacksAndMessages(null)
        rxManager.clear()
        super.onBackPressed()
    }

    override fun onPause() {
        // Removes the transition animation whenever the splash is covered, whether by the next
        // screen or by the ad's page.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (mAdShowing) {
            startMainActivity()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the ad container so the ad's views are detached when the activity is destroyed.
        findViewById<LinearLayout>(R.id.splash_container).removeAllViews()
    }
}
