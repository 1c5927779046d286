/*
 * Hosts an H5 reward page in a bridge web view and lets that page call back into the app. Before
 * loading, the URL gets device, version, timestamp and login query parameters. Named JS bridge
 * handlers let the page close this screen, start an upload, open a video or dial a number. Upload
 * parameters sent by the page are kept on the instance so other code can fetch them through the
 * companion lookup. A handler re-checks web history every 500 ms to switch the close icon between
 * back and close, and onDestroy stops that loop.
 */
package com.cytelix.piaoquanvideoplus.h5.ugcreward

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.common.PackageUtil
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.h5.CommonBridgeWebView
import com.cytelix.piaoquanvideoplus.h5.data.JbResponse
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil

import com.tbruyelle.rxpermissions2.RxPermissions

class UgcRewardActivity : BaseActivity() {

    companion object {

        fun launchActivity(context: Context, url: String) {
            // Without a connection it shows the network error toast and never starts the activity.
            if (!NetworkUtil.isConnected(context)) {
                ToastUtil.showToast(context.getString(R.string.error_network))
                return
            }
            context.startActivity(Intent(context, UgcRewardActivity::class.java).apply {
                putExtra("url", url)
            })
        }

        fun getUgcUploadParams():String {
            // Returns the upload params of the first UgcRewardActivity in the app's activity list,
            // or an empty string when none is open.
            return App.get().activities.find { it is UgcRewardActivity }?.let {
                (it as UgcRewardActivity).mUploadParams
            } ?: ""
        }
    }

    /**
     * Drives the 500 ms icon-refresh loop; all of its pending callbacks are removed in onDestroy.
     */
    private var pageBackStatusDetectHandler : Handler = Handler()

    /**
     * Set by the appGoToPublishVideo handler just before UploadOptionsActivity starts, and empty
     * until then.
     */
    var mUploadParams = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_ugc_reward
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarLightMode(window)
        val url = intent.getStringExtra("url") ?: ""
        findViewById<CommonBridgeWebView>(R.id.common_web_view).setWebViewListener(object : CommonBridgeWebView.WebViewListener{
            override fun onReceivedTitle(title: String?) {
                // A null title leaves the header text as it was.
                if (title != null) {
                    findViewById<TextView>(R.id.red_packet_title).text = title
                }
            }
        })
        try {
            findViewById<CommonBridgeWebView>(R.id.common_web_view).instance?.loadUrl(buildUrl(url))
            findViewById<ImageView>(R.id.close_page_image).setOnClickListener {
                onBackPressed()
            }
            initJsBridge()
            setBackIconStatus()
        } catch (e: Exception) {
        }
    }

    private fun buildUrl(url : String) : String {
        // Example: for a logged-in user the result looks like
        // url?machineCode=…&versionCode=…&timestamp=…&uid=…&token=…. Without login, the uid and
        // token parts are left out.
        var newUrl = url
        newUrl += "?machineCode=" + MidUtils.getUniqueID(this) + "&versionCode=" + PackageUtil.getVersionCode(this)
        newUrl += "&timestamp=" + System.currentTimeMillis()

        if (isLogin()) {
            newUrl += "&uid=" + getCurrentUser()?.uid
            newUrl += "&token=" + getCurrentUser()?.accessToken
        }
        // the access token is kept out of the log
        Log.e(TAG, "h5 url = ${newUrl.substringBefore("&token=")}")
        return newUrl
    }

    private fun initJsBridge() {
        // Every handler answers the page with a success response before doing its work, so the
        // page is acknowledged even if that work later fails.
        findViewById<CommonBridgeWebView>(R.id.common_web_view).instance?.registerHandler("appGoToMine"){ _, function ->
            function.onCallBack(JbResponse.success())
            finish()
        }

        findViewById<CommonBridgeWebView>(R.id.common_web_view).instance?.registerHandler("appGoToPublishVideo"){ data, function ->
            function.onCallBack(JbResponse.success())
            // A null payload is stored as an empty string, so the companion lookup never returns
            // null.
            mUploadParams = data ?: ""
            startActivity(Intent(this, UploadOptionsActivity::class.java))
        }

        findViewById<CommonBridgeWebView>(R.id.common_web_view).instance?.registerHandler("appGoToCurtVideo"){ data, function ->
            function.onCallBack(JbResponse.success())

            if (!data.isNullOrEmpty()) {
                try {
                    // The id arrives as a JSON string; for example {"videoId":"123"} opens video
                    // 123. A non-numeric id or malformed JSON throws, the catch below absorbs it,
                    // and nothing opens.
                    val videoId = Gson().fromJson(data, VideoInfo::class.java).videoId.toInt()
                    VideoDetailActivity.launchVideoDetailFromMessageByVideoId(this, videoId)
                } catch (e: Throwable) {
                }
            }
        }

        findViewById<CommonBridgeWebView>(R.id.common_web_view).instance?.registerHandler("appTelCall"){ data, function ->
            function.onCallBack(JbResponse.success())
            // Null or empty data skips the whole call path, including the permission request.
            if (!data.isNullOrEmpty()) {
                try {
                    val telephone = Gson().fromJson(data, Telephone::class.java)
                    val rxPermissions = RxPermissions(this)
                    // ACTION_DIAL only opens the dialer with the number filled in. If the
                    // permission is denied, a toast shows the number so the user can dial it by
                    // hand.
                    rxPermissions.request(Manifest.permission.CALL_PHONE)
                        .subscribe { granted ->
                            if (granted) {
                                val intent = Intent(Intent.ACTION_DIAL)
                                intent.data = Uri.parse("tel:" + telephone.phoneNumber)
                                startActivity(intent)
                            } else {
                                ToastUtil.showToast("无法获取拨号权限，请手动拨打号码:" + telephone.phoneNumber)
                            }
                        }

                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun onBackPressed() {
        // Walks back through the web history first, and closes the activity only when there is no
        // history left.
        if (findViewById<CommonBridgeWebView>(R.id.common_web_view).instance != null && findViewById<CommonBridgeWebView>(R.id.common_web_view).instance!!.canGoBack()){
            findViewById<CommonBridgeWebView>(R.id.common_web_view).instance?.goBack()
        }else{
            super.onBackPressed()
        }
    }

    /**
     * Reschedules itself every 500 ms so the icon follows web navigation: the return icon while
     * history exists, the close icon otherwise. The early returns end the loop once the activity
     * is finishing or either view is missing.
     */
    private fun setBackIconStatus() {
        if (isFinishing) return
        if (findViewById<CommonBridgeWebView>(R.id.common_web_view) == null || findViewById<ImageView>(R.id.close_page_image) == null) return

        if (findViewById<CommonBridgeWebView>(R.id.common_web_view).instance != null && findViewById<CommonBridgeWebView>(R.id.common_web_view).instance!!.canGoBack()) {
            findViewById<ImageView>(R.id.close_page_image).setImageResource(R.mipmap.icon_hbs_return)
        } else {
            findViewById<ImageView>(R.id.close_page_image).setImageResource(R.mipmap.icon_hbs_gbtb)
        }

        pageBackStatusDetectHandler.postDelayed(object : Runnable {
            override fun run() {
                setBackIconStatus()
            }
        }, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending icon refresh so no callback runs on the destroyed activity.
        pageBackStatusDetectHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Gson parses the bridge payloads into these classes; only the single named field is read from
     * each.
     */
    private data class VideoInfo(
        val videoId: String
    )
    internal data class Telephone(
        val phoneNumber: String
    )
}
