/*
 * Hosts the upload options popup: onCreate opens UploadOptionsWindow, and the popup's close
 * callback finishes the activity, so closing the popup closes this screen too. It uses
 * activity_upload_options and turns off the base class's full-screen display.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.os.Bundle
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnPopupCloseListener
import com.cytelix.piaoquanvideoplus.videocreate.view.UploadOptionsWindow

class UploadOptionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UploadOptionsWindow.show(this, object : OnPopupCloseListener {
            override fun onClose() {
                finish()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_options
    }

    override fun enableFullScreenDisplay(): Boolean {
        return false
    }
}
