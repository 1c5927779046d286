/*
 * Switches the draft list between normal mode and manage mode; isRefresh true means manage mode.
 * Entering manage mode relabels the right title button to a pink cancel, turns off
 * pull-to-refresh, hides the toolbar title and back button, and binds the delete bar to a new
 * DraftHandleCallback. Leaving manage mode restores the toolbar, clears select-all and resets the
 * selected count to zero before unbinding the bar.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnHandleListener
import com.cytelix.piaoquanvideoplus.videocreate.draft.ui.DraftViewController

class TitleHandleAction(val activity: MyDraftListActivity):(View, Boolean) -> Unit{
    override fun invoke(view: View, isRefresh: Boolean) {
        val it = view.findViewById<TextView>(R.id.right_title)
        // The button text, pull-to-refresh and the activity's isSelected change only when the
        // right title view is found.
        it?.let {
            it.setTextColor(Color.parseColor(if (isRefresh) "#EE0051" else "#FFFFFF"))
            it.text = (if (isRefresh) "取消" else "管理")
            // Pull-to-refresh is off in manage mode, so a refresh cannot run while drafts are
            // being selected.
            activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isEnabled = !isRefresh
            activity.isSelected = isRefresh

        }
        //所有的item选择框状态都显示
        activity.mAdapter?.setStatusVisible()
        if (isRefresh) {
            activity.findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
            activity.findViewById<RelativeLayout>(R.id.toolbar_back).visibility = View.GONE
            DraftViewController.bindDraftView(activity.findViewById<ConstraintLayout>(R.id.del_handle),
                    DraftHandleCallback(this))
        } else {
            activity.findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
            activity.findViewById<RelativeLayout>(R.id.toolbar_back).visibility = View.VISIBLE
            // Select-all is cleared so the next time manage mode opens it starts with nothing
            // selected.
            activity.isAllSelected = false
            DraftViewController.updateSelectedNumber(0)
            DraftViewController.unBindDraftView(activity.findViewById<ConstraintLayout>(R.id.del_handle))
        }
    }

}
