/*
 * Closes the draft list, then asks the activity to open the upload options screen.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View

class UploadOptionsClickListener(val activity: MyDraftListActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
        activity.toUploadOptionsActivity()
    }

}
