/*
 * A function object built around one MyDraftListActivity. Each call finds its views by id on that
 * activity and branches on the activity's isSelected and isAllSelected flags, so the result
 * depends on those flags at the moment of the call. The button listener it passes to the status
 * view is also built from that activity.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.draft.ui.DraftViewController
import com.cytelix.piaoquanvideoplus.view.BaseToolbar
import com.cytelix.piaoquanvideoplus.view.PQStatusView

/**
 * Puts the draft list into its empty state: hides the toolbar's right content,
 * leaves selection mode, stops the refresh indicator and shows the empty view
 * with a "开始制作" button.
 */
internal class DraftListEmptyStateUpdate(
    private val activity: MyDraftListActivity
) : () -> Unit {
    /**
     * It reads and changes views, so it must run on the main thread.
     */
    override fun invoke() {
        // Every lookup is assigned to a non-null type, so an id missing from the activity's layout
        // throws here instead of being skipped.
        val window: RelativeLayout = activity.findViewById(R.id.toolbar_right_content)
        window.setVisibility(View.GONE)
        // The delete handle is unbound only while selection mode is on.
        if (activity.isSelected) {
            val clx: ConstraintLayout = activity.findViewById(R.id.del_handle)
            DraftViewController.unBindDraftView(clx)
        }
        // The toolbar's select-all state is reset only when every draft was selected.
        if (activity.isAllSelected) {
            val toolbar: BaseToolbar = activity.findViewById(R.id.base_toolbar)
            toolbar.unClick()
        }
        // The stored timestamp goes back to 0 whenever the empty state is shown.
        activity.mLastTimestamp = 0
        val sreflayout: SwipeRefreshLayout = activity.findViewById(R.id.swipe_refresh_layout)
        // The refresh indicator is stopped only if it is currently spinning.
        if (sreflayout.isRefreshing()) {
            sreflayout.setRefreshing(false)
        }
        val view: PQStatusView = activity.findViewById(R.id.statusview)
        // The button closes this page and opens the upload options.
        val btn = UploadOptionsClickListener(activity)
        view.showEmptyView(true, R.mipmap.pic_album_video_no, "还没有制作内容哦", "你的制作会自动保存在这里，快去制作视频吧", R.drawable.like_button_background, R.mipmap.to_publish, "开始制作", btn)
    }
}
