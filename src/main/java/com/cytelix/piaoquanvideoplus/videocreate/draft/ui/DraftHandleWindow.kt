/*
 * Shows a bottom popup of six draft actions for one draft item and forwards each tap to an
 * OnDraftPopHandleListener. Callers go through the companion show, which builds a new window,
 * stores it in the shared draftOptionsWindow field, attaches the item and the listener, then hands
 * it to XPopup with a shadow, drag enabled and outside taps ignored. When XPopup creates the view,
 * onCreate routes every button to onClick, which fires the matching callback and closes the
 * window.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.ui

import android.content.Context
import android.view.View

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnDraftPopHandleListener
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem
import com.cytelix.piaoquanvideoplus.view.EditTipsDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.BaseBottomPopupView
import kotlinx.android.synthetic.main.layout_draft_handle_bottom_window.view.*

class DraftHandleWindow(context: Context) : BaseBottomPopupView(context), View.OnClickListener {

    private val mRxManager = RxManager()
    // Draft whose title prefills the rename dialog; when it or its title is null the prefill is
    // skipped.
    private var mItem: ListUserDraftBoxItem? = null
    protected var mlistener: OnDraftPopHandleListener? = null

    private fun setItem(item: ListUserDraftBoxItem?) {
        mItem = item
    }


    override fun onCreate() {
        super.onCreate()
        bottom_cencal.setOnClickListener(this)
        bottom_copy.setOnClickListener(this)
        bottom_del.setOnClickListener(this)
        bottom_rename.setOnClickListener(this)
        bottom_go_push.setOnClickListener(this)
        bottom_edit.setOnClickListener(this)
    }

    // Besides closing, this reports onClose and clears mRxManager; doAfterDismiss reports onClose
    // again, so a listener can receive it more than once for one close.
    override fun dismiss() {
        super.dismiss()
        mlistener?.onClose()
        mRxManager.clear()
    }

    override fun doAfterDismiss() {
        super.doAfterDismiss()
        mlistener?.onClose()
    }

    fun setOnPopupHandleCallback(listener: OnDraftPopHandleListener?) {
        mlistener = listener
    }

    override fun onClick(v: View?) {
        // Cancel calls dismiss, which already reports onClose, then reports it once more; every
        // other branch fires its own callback first and dismisses afterwards.
        if (v == bottom_cencal) {
            dismiss()
            mlistener?.onClose()
            return
        }
        if (v == bottom_copy) {
            mlistener?.onCopy()
            dismiss()
            return
        }
        if (v == bottom_del) {
            mlistener?.onDel()
            dismiss()
            return
        }
        if (v == bottom_rename) {
            // The dialog is shown before this window dismisses, so onRename with the typed text
            // comes later from the dialog's confirm button, after the bottom window has already
            // closed.
            EditTipsDialog(context).apply {
                setTitle("重命名")
                mItem?.title?.let {
                    setContentMessage(it)
                }
                showInput(true)
                setConfirmTextColor("#EE0051")
                setCancelTextColor("#333333")
                setConfirm("确定") {
                    mlistener?.onRename(it)
                }
            }.show()
            dismiss()
            return
        }
        if (v == bottom_go_push) {
            mlistener?.onGoPush()
            dismiss()
            return
        }
        if (v == bottom_edit) {
            mlistener?.onEdit()
            dismiss()
            return
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_draft_handle_bottom_window
    }

    companion object {
         /**
          * Holds only the most recently shown window; each call to show replaces it.
          */
         var draftOptionsWindow: DraftHandleWindow? = null

        fun show(context: Context, item: ListUserDraftBoxItem?,listener: OnDraftPopHandleListener?= null): BasePopupView {
            this.draftOptionsWindow = DraftHandleWindow(context)
            draftOptionsWindow?.setItem(item)
            // Must follow the assignment above, because the companion setter acts on whatever
            // draftOptionsWindow holds at that moment.
            setOnPopuphandleCallback(listener)
            return XPopup.Builder(context)
                .moveUpToKeyboard(false)                   //是否移动到软键盘上面
                .hasShadowBg(true)
                .enableDrag(true)
                .dismissOnTouchOutside(false)
                .asCustom(
                    draftOptionsWindow
                ).show()
        }

        /**
         * Targets the stored window, so a call made after a later show rebinds that newer window
         * rather than the one this caller received.
         */
        fun setOnPopuphandleCallback(listener: OnDraftPopHandleListener?) {
            draftOptionsWindow?.setOnPopupHandleCallback(listener)
        }
    }
}
