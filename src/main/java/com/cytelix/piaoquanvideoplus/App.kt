/*
 * Keeps process-wide state for the app: a static handle to the Application, the list of live
 * activities, foreground and background tracking, and the session ids. onCreate sets the handle,
 * records whether this is the first run, registers the activity tracker and the http provider, and
 * starts third-party SDKs only once the protocol flag is set. ActivityTracker updates the list,
 * the current activity and the background flag, and renews subSessionId on a return to the
 * foreground; AppHttpModuleProvider reads those ids at each call to build the common request
 * params.
 */
package com.cytelix.piaoquanvideoplus

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.cytelix.advertisement.AdManager
import com.cytelix.core.CoreLib
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.HttpModuleGlobal
import com.cytelix.module.http.bean.ABTestData
import com.cytelix.module.http.bean.HttpCommonParams
import com.cytelix.module.http.provider.HttpModuleProvider
import com.cytelix.piaoquanvideoplus.apm.APMManager
import com.cytelix.piaoquanvideoplus.push.registerPush
import com.cytelix.piaoquanvideoplus.util.ChannelUtil
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.videocreate.bean.BaseConfig
import com.umeng.commonsdk.UMConfigure
import java.util.UUID

/**
 * The application: tracks the activities, holds the session and launch values that requests and
 * reports read, and registers the http module's provider.
 */
class App : Application() {

    companion object {
        /**
         * Assigned at the start of onCreate; calling get before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: App

        @JvmStatic
        fun get(): App = instance

        /**
         * The A/B test data the server hands out; the same map the http module fills.
         */
        @JvmField
        val sAbInfoDataMap: MutableMap<String, ABTestData> = HttpModuleGlobal.sAbInfoDataMap

        /**
         * Set from the server config (VideoProxy); players go through the local proxy when true.
         */
        @JvmField
        var enablePlayerProxy = false

        /**
         * Preference key whose absence marks the first run; onCreate writes it as true.
         */
        private const val KEY_LAUNCHED = "APP_LAUNCHED"
    }

    /** Activities alive, oldest first. */
    val activities: MutableList<Activity> = mutableListOf()

    /** The newest activity; only read while one is alive. */
    val topActivity: Activity
        get() = activities.last()

    /** The activity last resumed, null once it is destroyed. */
    @get:JvmName("currentActivityValue")
    var currentActivity: Activity? = null
        private set

    /**
     * The property getter is renamed with JvmName so this explicit method can keep the name
     * getCurrentActivity for Java callers without a signature clash.
     */
    fun getCurrentActivity(): Activity? = currentActivity

    /**
     * Number of started but not yet stopped activities; the step from 0 to 1 marks a return to the
     * foreground.
     */
    private var startedCount = 0
    /**
     * Set once the app first goes to the background, so the very first start keeps the
     * subSessionId created with the process.
     */
    private var leftOnce = false

    /** True while no activity is started. */
    @get:JvmName("getIsBackground")
    var isBackground = true
        private set

    /**
     * The renamed getters free the names getScreenWidth and getScreenHeight for the explicit
     * functions below.
     */
    @get:JvmName("screenWidthValue")
    val screenWidth: Int
        get() = resources.displayMetrics.widthPixels

    @get:JvmName("screenHeightValue")
    val screenHeight: Int
        get() = resources.displayMetrics.heightPixels

    fun getScreenWidth(): Int = screenWidth

    fun getScreenHeight(): Int = screenHeight

    /** The current play's id (CommonPlayer sets it when a play starts). */
    @JvmField
    var playId: String = ""

    /** One id a process run. */
    var sessionId: String = newId()

    /** Renewed each time the app comes back to the foreground. */
    var subSessionId: String = newId()

    /** The video id a shared link (clipboard) opened the app with, 0 for none. */
    var h5MsgVid: Int = 0

    /** The app type the shared text came from. */
    var cutBoard: String = ""

    /** The clipboard's cutBoardInfo, passed on to the first feed request. */
    var cutBoardInfo: String = ""

    val channel: String by lazy { ChannelUtil.getChannel(this) ?: ChannelUtil.DEFAULT_CHANNEL }

    /** Set while a system permission dialog is up, so that the return does not count as a launch. */
    var isRequestingPermissions = false

    var baseConfigInfo: BaseConfig = BaseConfig()

    private var firstLaunch = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        CoreLib.init(this)
        // Read before the flag is written, so firstLaunch stays true for the whole first process
        // even though the preference is already set.
        firstLaunch = !PrefUtils.getBoolean(this, KEY_LAUNCHED, false)
        if (firstLaunch) PrefUtils.putBoolean(this, KEY_LAUNCHED, true)
        // Registered before any activity is created, so the list and counters see every activity.
        registerActivityLifecycleCallbacks(ActivityTracker())
        HttpModuleGlobal.register(AppHttpModuleProvider())
        // The music-video screens navigate by route path (musicvideoplus, ARouterTags).
        ARouter.init(this)
        // Third-party SDKs only start once the user has accepted the protocol (SplashActivity
        // calls thirdSDKInit right after it is accepted).
        if (PrefUtils.getBoolean(this, PrefUtils.AGREE_USER_PROTOCOL, false)) {
            thirdSDKInit()
        }
    }

    /** First run of this install. */
    fun isFirstLaunch(): Boolean = firstLaunch

    /**
     * Starts the third-party SDKs. Their keys are not in the code, so they start without them.
     */
    fun thirdSDKInit() {
        UMConfigure.init(this, "", channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        AdManager.init(this, channel, "", "")
        registerPush(this)
        APMManager.initApm(this)
    }

    /** Starts the Xiaomi push SDK once its permissions are granted. */
    fun initMiPush() {
        // No Xiaomi push SDK is in the build.
    }

    /** Closes every activity and starts the launcher activity in a new task. */
    fun restartApp() {
        // Without a launch intent the call does nothing.
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Iterates over a copy, since onActivityDestroyed removes finished activities from the
        // list.
        activities.toList().forEach { it.finish() }
        startActivity(intent)
    }

    /**
     * A random UUID without its dashes, 32 hex characters.
     */
    private fun newId() = UUID.randomUUID().toString().replace("-", "")

    private inner class ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            // Checks the old count before incrementing, so only the 0 to 1 step counts; switching
            // from A to B starts B before A stops, so the count goes 1, 2, 1 and no new
            // subSessionId is made.
            if (startedCount++ == 0) {
                if (leftOnce) subSessionId = newId()
                isBackground = false
            }
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            // Clamped at zero so an unmatched stop cannot drive the count negative and hide the
            // next return to the foreground.
            if (--startedCount <= 0) {
                startedCount = 0
                isBackground = true
                leftOnce = true
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
            // Clears currentActivity only if the destroyed activity is the current one; a later
            // resumed activity is kept.
            if (currentActivity === activity) currentActivity = null
        }
    }

    /**
     * The common params of every request (as pq/http's TokenInterceptor put them together): the
     * signed-in user's token and uid, the device's mid, the app type and the session ids.
     */
    private inner class AppHttpModuleProvider : HttpModuleProvider {
        override fun getApplicationContext(): Context = this@App

        override fun onHttpErrorCode(errorCode: Int) {}

        override fun injectHttpCommonParams(): HttpCommonParams {
            // Read at every call, so each request carries the current subSessionId and signed-in
            // user; without a user the uid is 0 and the token empty.
            return HttpCommonParams(
                AppConstants.appType().toString(),
                MidUtils.getUniqueID(this@App),
                getCurrentUser()?.uid ?: 0,
                getCurrentUser()?.accessToken ?: "",
                sessionId,
                subSessionId,
                MidUtils.getAndroidId() ?: ""
            )
        }
    }
}
