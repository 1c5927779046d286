/*
 * Opens the album picker and guards the video-creation and upload entry points. The picker helpers
 * configure a single-selection picker that returns its result through the caller's request code.
 * The creation and upload flows run nested callbacks: login first, then phone binding, then
 * checks. For upload the checks are network, account status, upload capacity and storage
 * permission, and the first failing check shows feedback and stops the flow. Timing depends on
 * whether the user was already logged in, using a short delay otherwise.
 */
package com.cytelix.piaoquanvideoplus.album.matisse

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.lxj.xpopup.XPopup
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.upload.UploadPermissionActivity
import com.cytelix.piaoquanvideoplus.album.VideoFilter
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.doAfterBindPhone
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.isUserStatusValid
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseVisualMaterialActivity
import com.cytelix.piaoquanvideoplus.view.popwindow.CenterTipsWindow
import com.cytelix.piaoquanvideoplus.view.popwindow.MaximumUploadWindow
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 顶层函数、扩展函数等
 */
const val REQUEST_CODE_FOR_IMAGE = 20001
/**
 * The result is returned with onActivityResult(int, int, Intent)  requestCode = 10000
 */
fun launchAlbumForVideoUpload(activity: Activity) {
    // Single-video selection with VideoFilter applied, so too short or too large videos cannot be
    // picked; the result arrives in onActivityResult with request code 10000.
    Matisse.from(activity)
            .choose(MimeType.ofVideo())
            .countable(false)
            .maxSelectable(1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .addFilter(VideoFilter())
            .thumbnailScale(0.85f)
            .showSingleMediaType(true)
            .theme(R.style.Matisse_Piaoquan)
            .forResult(10000)
}

/**
 * 从相册选择图片
 */
fun launchAlbumForImage(activity: FragmentActivity,requestCode: Int,xAspectRatio:Int,yAspectRatio:Int){
    // RxPermissions emits one combined Boolean for the two permissions, true only if both are
    // granted; errors are ignored, so a failed request opens nothing.
    RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Observer<Boolean> {
        override fun onError(e: Throwable) {}
        override fun onComplete() {}
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(allow: Boolean) {
            if (allow) {
                val mimte = MimeType.ofImage()
                // Crop aspect ratios are passed straight through, and the result comes back under
                // the caller's requestCode.
                Matisse.from(activity)
                        .choose(mimte)
                        .countable(false)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .showSingleMediaType(true)
                        .theme(R.style.Matisse_Piaoquan)
                        .cropXAspectRatio(xAspectRatio)
                        .cropYAspectRatio(yAspectRatio)
                        .forResult(requestCode)
            } else {
                ToastUtil.showToast(activity.getString(R.string.permission_request_denied))
            }
        }
    })
}

fun doCardPointVideo(context: FragmentActivity,previewData: RtythmMusicData? =null) {

    // A no-argument Handler binds to the calling thread's Looper, so this function must run on a
    // thread with a Looper, normally the main thread.
    val handler = Handler()

    // Launching through handler.post runs the phone-binding check and activity start in a later
    // message on the handler's thread, whether invoked directly or from the permission callback.
    val goCreateFunction: () -> Unit = {
        handler.post {
            doAfterBindPhone(context){
                ChooseVisualMaterialActivity.launchActivity(context,previewData)
            }

        }
    }

    // Computed before doAfterLogin, so it reflects login state at call time: 10 ms if already
    // logged in, 500 ms if the user must log in first.
    val postTime = if (isLogin()) 10L else 500L

    doAfterLogin(context) {
        //权限
        if (hasStoragePermission(context)) {
            goCreateFunction.invoke()
        } else {

            // The permission request is deferred by postTime before it is shown.
            handler.postDelayed({
                RxPermissions(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Observer<Boolean> {
                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // A denial only shows a toast, and the creation screen is not opened.
                    override fun onNext(t: Boolean) {
                        if (t) {
                            goCreateFunction.invoke()
                        } else {
                            ToastUtil.showToast("请打开应用存储权限")
                        }
                    }
                })

            }, postTime)

        }
    }
}


/**
 * Both write and read storage must be granted; if either is missing the result is false.
 */
fun hasStoragePermission(context: Context): Boolean {
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED

}

fun uploadAvailableCheck(activity: Activity, callback: () -> Unit){
    // Captured before the login step so the later delay can tell whether login happened during
    // this call.
    val isLogin = isLogin()
    doAfterLogin(activity,"登录后即可发布") {
        doAfterBindPhone(activity) {
            // When offline, no callback runs; the Piaoquan build shows a dialog whose button opens
            // Wi-Fi settings, and other builds show a toast.
            if(!NetworkUtil.isConnected(activity)) {
                if (AppConstants.isPiaoquan()) {
                    XPopup.Builder(activity).moveUpToKeyboard(false)
                            .hasShadowBg(true)
                            .asCustom(CenterTipsWindow(activity, "重新连接网络", "无法上传",
                                    "似乎已断开与互联网的连接", View.OnClickListener {
                                activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                            })).show()
                } else {
                    ToastUtil.showToast(activity.getString(R.string.error_network))
                }
                return@doAfterBindPhone
            }

            // A blocked account gets an informational dialog whose button does nothing, and the
            // flow stops.
            if (!isUserStatusValid()) {
                XPopup.Builder(activity).moveUpToKeyboard(false)
                        .hasShadowBg(true).asCustom(CenterTipsWindow(activity, "知道了", "",
                                "您的账号已被封禁，无法上传视频\n有疑问可拨打客服电话：\n0000-12345678  10000000000",
                                View.OnClickListener { })).show()
                return@doAfterBindPhone
            }
            // When VideoUploadManager disallows a new upload, the maximum-upload window is shown
            // instead of proceeding.
            if (!VideoUploadManager.isAllowNewUpload) {
                XPopup.Builder(activity).moveUpToKeyboard(false)
                        .hasShadowBg(true).asCustom(MaximumUploadWindow(activity)).show()
                return@doAfterBindPhone
            }
            if (hasStoragePermission(activity)) {
                Log.e("uploadAvailableCheck","callback.invoke()")
                // The callback runs on the main looper, after 0 ms if the user was logged in at
                // call time and after 500 ms if login happened in this flow.
                Handler(Looper.getMainLooper()).postDelayed({
                    callback.invoke()
                },if (isLogin) 0L else 500L)
            } else {
                // Without storage permission the user is sent to UploadPermissionActivity, and
                // callback is not invoked here.
                activity.startActivity(Intent(activity, UploadPermissionActivity::class.java))
            }
        }
    }
}


fun alertNotification(context: Context){
    // The id is uptime in whole seconds, e.g. 125,400 ms gives 125, so two calls within the same
    // second share an id.
    val notificationId = (SystemClock.uptimeMillis()/1000).toInt()
    Utils.showNotification(context,"视频上传失败！","快来查看失败原因吧，小贱人",null, notificationId)
}
