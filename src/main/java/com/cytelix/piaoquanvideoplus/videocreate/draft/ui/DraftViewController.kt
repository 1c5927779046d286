/*
 * Drives the select-all and batch-delete bar of the draft list as a singleton object, so one
 * listener, one select-all flag and one delete label are shared by every caller. bindDraftView
 * shows the bar, resets the flag to false, refreshes the icon and wires the taps.
 * updateSelectedStatus and updateSelectedNumber then sync the icon and the delete count from
 * outside. unBindDraftView hides the bar and drops the listener.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.ui

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnHandleListener

import org.jetbrains.anko.textColor

object DraftViewController {

    var mlistener : OnHandleListener?= null
    private var mAllSelected:Boolean = false

    /**
     * Set by bindDraftView and kept after unBindDraftView, so updateSelectedNumber still writes to
     * the last bound label.
     */
    private var mDelNumberTips: TextView?= null

    fun bindDraftView(view: View?, listener: OnHandleListener) {
        mlistener = listener
        view?.visibility = View.VISIBLE
        mAllSelected = false
        // Runs after the reset above, so a freshly bound bar always shows the normal icon.
        setDraftSelectedStatus(view?.findViewById<ImageView>(R.id.create_project_status))
        delAndAllSelectedHandle(
            view?.findViewById<LinearLayout>(R.id.ll_selected_view),
            view?.findViewById<ImageView>(R.id.create_project_status),
            view?.findViewById<TextView>(R.id.del_draft)
        )
    }


    fun unBindDraftView(view: View?) {
        view?.visibility = View.GONE
        mlistener = null
    }

    private fun delAndAllSelectedHandle(ll_selected_view: LinearLayout?, create_project_status: ImageView?,del_draft : TextView?) {
        ll_selected_view?.setOnClickListener {
            // Each tap flips the flag and reports it through allSelected even when it becomes
            // false; unSelected is only sent from updateSelectedStatus.
            mAllSelected = !mAllSelected
            setDraftSelectedStatus(create_project_status)
            mlistener?.allSelected(mAllSelected)
        }
        del_draft?.setOnClickListener {
            mlistener?.onDelSelectedDraft()
        }
        mDelNumberTips = del_draft
    }

    fun updateSelectedStatus(isSelectedview : Boolean,view: View?) {
        mAllSelected = isSelectedview
        setDraftSelectedStatus(view?.findViewById<ImageView>(R.id.create_project_status))
        if (mAllSelected) mlistener?.allSelected(mAllSelected) else mlistener?.unSelected(mAllSelected)
    }

    internal fun setDraftSelectedStatus(create_project_status: ImageView?) {
        create_project_status?.setImageResource(
            if (mAllSelected) R.mipmap.my_create_project_selected else R.mipmap.my_create_project_normal
        )
    }

    fun updateSelectedNumber(size: Int) {
        // Grey when nothing is selected, white otherwise; with size 3 the label reads 删除 (3).
        mDelNumberTips?.textColor =
            if (size == 0) {
                Color.parseColor("#ff999999")
            } else {
                Color.parseColor("#ffffff")
            }
        mDelNumberTips?.text = "删除 ($size)"
    }
}
