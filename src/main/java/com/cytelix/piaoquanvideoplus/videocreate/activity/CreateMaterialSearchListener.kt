/*
 * Forwards search-panel events from the network material view to the owning activity. Search,
 * empty and prepare events clear the activity's keyboard-closing flag, and a preview click taps
 * the next button after a delay. An editor click refreshes the input view for the current part.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateInputView
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateNetMaterialView

class CreateMaterialSearchListener(val activity: VideoCreateActivity) :
    VideoCreateNetMaterialView.INetSourceSearchListener {
    override fun doSearch() {
        activity.isCloseKeyborad = false
    }

    override fun onEmpty() {
        activity.isCloseKeyborad = false
    }

    override fun onPrepare() {
        activity.isCloseKeyborad = false
    }

    override fun onPreviewButtonClick() {
        // The click is deferred by 300 ms through PreviewButtonClickRunnable, not done inline.
        activity.findViewById<TextView>(R.id.button_next).postDelayed(PreviewButtonClickRunnable(this) , 300)
    }

    override fun onEditorClick() {
        // Counts as visible only when the system keyboard is up and mPageState is 1.
        var localKeybooardVisible =
            KeyBoardUtils.isSysKeyboardVisible(activity) && activity.mPageState == 1
        activity.findViewById<VideoCreateInputView>(R.id.video_create_input_view).setCurrentCreatePart(
            activity.getCurrentPart(),
            false,
            localKeybooardVisible
        )
    }
}
