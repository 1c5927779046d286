/*
 * Gates video upload behind storage permission. The "go_setting" button requests write and read
 * external storage through RxPermissions. If access is granted, the album picker opens for video
 * upload and this page finishes. If it is denied, the user is sent to the system permission
 * screen. When the user comes back, the resume hook checks the permission again and opens the
 * album if it is now granted.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.hasStoragePermission
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForVideoUpload
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.qmui.QMUIDeviceHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class UploadPermissionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.close_page_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.go_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // RxPermissions.request with several permissions emits a single Boolean, which is
                // true only when every listed permission is granted.
                RxPermissions(this@UploadPermissionActivity)
                    .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .subscribe(object : Observer<Boolean> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: Boolean) {
                            if (t) {
                                goAlbum()
                            } else {
                                // On denial the user goes to the system permission page; coming
                                // back here triggers onNotFirstResume, which checks the permission
                                // again.
                                QMUIDeviceHelper.gotoPermission(this@UploadPermissionActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            ToastUtil.showToast(e.toString())
                        }
                    })
            }
        })
    }

    /**
     * Runs on every resume except the first, such as the return from the permission settings page,
     * so a grant made there opens the album without another tap.
     */
    override fun onNotFirstResume() {
        super.onNotFirstResume()
        if (hasStoragePermission(this)) {
            goAlbum()
        }
    }

    private fun goAlbum() {
        launchAlbumForVideoUpload(this)
        // Finishing keeps this permission page off the back stack once the album has been opened.
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_upload_permission
}
