/*
 * Click handler for the upload entry in CommunityMineFragment: it runs uploadAvailableCheck on the
 * fragment's activity and opens UploadOptionsActivity from the callback it passes.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.content.Intent
import android.view.View
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck

class UploadClickListener(
    private val fragment: CommunityMineFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A fragment without an activity ignores the click.
        fragment.activity?.let { activity ->
            uploadAvailableCheck(activity) {
                fragment.startActivity(Intent(activity, UploadOptionsActivity::class.java))
            }
        }
    }
}
