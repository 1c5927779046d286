/*
 * Click listener for a MineVideoListFragment that calls uploadAvailableCheck with the host
 * activity and a block that starts UploadOptionsActivity from the fragment.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

import android.content.Intent
import android.view.View
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck

internal class UploadShareClickListener(private val fragment: MineVideoListFragment) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The non-null assertion throws if the fragment is detached when the click arrives.
        val activity = fragment.activity!!
        uploadAvailableCheck(activity) {
            fragment.startActivity(Intent(fragment.activity!!, UploadOptionsActivity::class.java))
        }
    }
}
