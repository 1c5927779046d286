/*
 * Shows the saved video drafts in a draggable bottom popup and reopens one for editing when it is
 * tapped. The static show entry builds a window, stores it in the companion field, attaches the
 * close listener and hands the window to XPopup. onCreate then wires the close button and fills
 * the list from the local draft cache. Dismissal reports to the optional OnPopupCloseListener, so
 * callers learn when the sheet goes away.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.adapter.DraftListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnPopupCloseListener
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftBean
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftDataDao

class DraftOptionsWindow(context: Context) :
    BottomPopupView(context) {
    protected var mlistener: OnPopupCloseListener? = null
    /**
     * Assigned in onCreate, so reading it before the popup's onCreate runs throws.
     */
    private lateinit var mDraftListAdapter: DraftListAdapter

    fun setOnPopupCloseCallback(listener: OnPopupCloseListener?) {
        this.mlistener = listener
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_draft_options_window
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.close_window_button).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                dismiss();
                mlistener?.onClose()
            }
        })

        // Drafts are queried only once, here, and the list keeps showing that snapshot for as long
        // as this popup lives.
        mDraftListAdapter = DraftListAdapter(DraftDataDao.DraftLocalCacheImp.queryDraftLists())
        mDraftListAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val intent = Intent(context, VideoCreateActivity::class.java)
                // The tapped draft's json reaches VideoCreateActivity under Constants.draftData;
                // the cast assumes every adapter item is a DraftBean.
                intent.putExtra(Constants.draftData, (adapter.data.get(position) as DraftBean).json)
                context.startActivity(intent)
                dismiss()
                mlistener?.onClose()
            }

        })
        findViewById<RecyclerView>(R.id.course_video_list).setAdapter(mDraftListAdapter)
        findViewById<RecyclerView>(R.id.course_video_list).setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
    }

    /**
     * Any call to dismiss, whether from this class or from XPopup, also notifies the listener.
     */
    override fun dismiss() {
        super.dismiss()
        mlistener?.onClose()
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at two thirds of the screen height: a 1920 px screen gives 1280.
        return (App.get().getScreenHeight() / 1.5f).toInt()
    }


    companion object {

        /**
         * Holds only the most recently shown window, because each show call replaces it.
         */
        var uploadOptionsWindow: DraftOptionsWindow? = null
        fun show(context: Context, listener: OnPopupCloseListener? = null) {
            uploadOptionsWindow = DraftOptionsWindow(context)
            // Runs after the assignment above, so the listener reaches the new window and not a
            // previous one.
            setOnPopupCloseCallback(listener)
            XPopup.Builder(context)
                .moveUpToKeyboard(false).hasShadowBg(true) //如果不加这个，弹窗会移动到软键盘上面
                .enableDrag(true)
                .dismissOnTouchOutside(false)
                .asCustom(uploadOptionsWindow)
                .show()
        }

        /**
         * Does nothing until show has created a window at least once.
         */
        fun setOnPopupCloseCallback(listener: OnPopupCloseListener?) {
            if (uploadOptionsWindow != null) {
                uploadOptionsWindow?.setOnPopupCloseCallback(listener)
            }
        }
    }

}
