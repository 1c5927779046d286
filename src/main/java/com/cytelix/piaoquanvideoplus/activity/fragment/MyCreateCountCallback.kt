/*
 * Receives the count of the user's creations and shows it in one of two places. When a sort header
 * item exists, the count goes into that list row. Otherwise it goes into a standalone bar in the
 * fragment's layout, which opens the draft list when tapped. It looks up views through
 * fragment.view, so it must run while the fragment's view exists.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

import android.view.View
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.SortItem
import com.cytelix.piaoquanvideoplus.videocreate.activity.MyDraftListActivity
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.PushItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.pushDraftLog

class MyCreateCountCallback(private val fragment:MineVideoListFragment,private val sortItem: SortItem?):(Int)->Unit{
    // With a sort header the count is shown in the list; otherwise the standalone bar is used
    override fun invoke(count: Int) {
            if (sortItem != null) {
                val mCreateView =
                    fragment.view!!.findViewById<View>(R.id.layout_my_create)
                mCreateView.visibility = View.GONE

                // The header is taken to be the row at adapter position 0, so only that row is
                // redrawn with the new count.
                sortItem.myCreateCount = count
                fragment.mMineListAdapter.notifyItemChanged(0)
            } else {
                val mCreateView =
                    fragment.view!!.findViewById<View>(R.id.layout_my_create)
                mCreateView.visibility = View.VISIBLE
                val mCreateTv = fragment.view!!.findViewById<TextView>(R.id.tv_my_create)
                // For example, a count of 3 shows 我的创作 (3).
                mCreateTv.text = "我的创作 (${count})"

                // Each call sets the listener again, replacing the one set before.
                fragment.view!!.findViewById<View>(R.id.layout_my_create).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        pushDraftLog(PushItem.CLICK_IN_MY_DRAFT_CRREATE_FRAGMENT)
                        MyDraftListActivity.launchActivity(fragment.activity, 1)                    }

                })
            }
        }

}
