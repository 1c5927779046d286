/*
 * A bottom popup with one search field for media, which reports what the user does through an
 * InputActionListener. The companion show builds the window, opens it with the soft keyboard
 * raised, and wires its callbacks: on show it attaches two action views and calls onPrepare, and
 * on dismiss it posts a visibility event. While the popup is shown, a soft-input listener keyed by
 * a placeholder popup closes it when the keyboard height drops to 0, and dismiss removes that
 * listener using the same key.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.lxj.xpopup.util.KeyboardUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.MediaSearchInputVisibleEvent
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import org.greenrobot.eventbus.EventBus

class MediaSearchInputWindow constructor(context: Context, private val searchText: String) : BottomPopupView(context) {
    /**
     * Created in onCreate and used only as the key for adding and removing the soft-input
     * listener, so show and dismiss must pass this same instance.
     */
    private var placeHolderView: BasePopupView? = null

    private var inputActionListener: InputActionListener? = null

    fun setInputActionListener(inputActionListener: InputActionListener) {
        this.inputActionListener = inputActionListener
    }

    /**
     * doSearch gets the trimmed, non-empty keyword and onEmpty fires when a blank search is
     * submitted. onPrepare runs once the popup is shown, and the other two run after their action
     * views dismiss the window.
     */
    interface InputActionListener {
        fun doSearch(text: String)

        fun onEditorClick()

        fun onPreviewButtonClick()

        fun onPrepare()

        fun onEmpty()
    }

    override fun onCreate() {
        placeHolderView = MediaSearchInputWindow(context, "")

        findViewById<EditText>(R.id.media_edit_search).setText(SpannableStringBuilder(searchText))
        findViewById<EditText>(R.id.media_edit_search).setSelection(searchText.length)
        findViewById<EditText>(R.id.media_edit_search).imeOptions = EditorInfo.IME_ACTION_SEARCH
        findViewById<EditText>(R.id.media_edit_search).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // The clear button shows only for non-blank text, so "   " hides it even though
                // the field is not empty.
                if (findViewById<EditText>(R.id.media_edit_search).text.toString().isNotBlank()) {
                    findViewById<ImageView>(R.id.media_search_btn_clear_keyword).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.media_search_btn_clear_keyword).visibility = View.GONE
                }
            }
        })
        // Returning true consumes the action and keeps the popup open. The false branch lets the
        // editor go on handling the action after this window has already dismissed itself.
        findViewById<EditText>(R.id.media_edit_search).setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed first, so "  cat " searches for "cat" and input of only
                // spaces counts as empty.
                val keyword = findViewById<EditText>(R.id.media_edit_search).text.toString().trim()
                if (keyword.isEmpty()) {
                    ToastUtil.showToast("请输入搜索内容")
                    inputActionListener?.onEmpty()
                    return@setOnEditorActionListener true
                } else {
                    inputActionListener?.doSearch(keyword)
                }
                dismiss()
                false
            } else {
                true
            }
        }

        findViewById<ImageView>(R.id.media_search_btn_clear_keyword).setOnClickListener {
            findViewById<EditText>(R.id.media_edit_search)
                    .setText(SpannableStringBuilder(""))
        }
    }

    override fun getPopupLayoutId(): Int = R.layout.custom_xpopup_bottom_popup_view
    override fun getImplLayoutId(): Int = R.layout.layout_media_search_input

    override fun show(): BasePopupView {
        // If the window is already attached to a parent, return without registering a second
        // listener or showing again.
        if (this.parent != null) {
            return this
        }

        // A keyboard height of 0 means the keyboard was hidden, and the popup closes with it.
        KeyboardUtils.registerSoftInputChangedListener(context as Activity, placeHolderView) { height ->
            if (height == 0) {
                dismiss()
            }
        }

        return super.show()
    }

    override fun dismiss() {
        super.dismiss()
        // The listener is removed from the decor view with the same placeholder key that show
        // registered.
        KeyboardUtils.removeLayoutChangeListener(popupInfo.decorView, placeHolderView)
    }

    /**
     * Takes effect only when the bottom container is a CustomSmartDragLayout; otherwise the call
     * does nothing.
     */
    fun setActionView(view: View?, callback: () -> Unit) {
        (bottomPopupContainer as? CustomSmartDragLayout)?.setActionView(view, callback)
    }

    companion object {
        /**
         * 显示搜索输入框
         */
        fun show(searchText: String, context: Context, actionView: View?, editorView: View?, inputActionListener: InputActionListener) {
            val window = MediaSearchInputWindow(context, searchText)
            window.setInputActionListener(inputActionListener)
            // There is no shadow, and the soft input opens automatically, so the keyboard rises
            // with the popup and hiding it later triggers dismissal.
            XPopup.Builder(context).autoOpenSoftInput(true).hasShadowBg(false).setPopupCallback(object : SimpleCallback() {
                override fun onCreated() {
                    super.onCreated()
                }

                override fun onShow() {
                    super.onShow()
                    Log.e("MediaSearchInputWindow", "onShow")
                    // Each action-view callback dismisses the window before it notifies the
                    // listener.
                    window.setActionView(actionView) {
                        window.dismiss()
                        inputActionListener.onPreviewButtonClick()
                    }
                    window.setActionView(editorView) {
                        window.dismiss()
                        inputActionListener.onEditorClick()
                    }
                    inputActionListener.onPrepare()
                }

                override fun onDismiss() {
                    super.onDismiss()
                    Log.e("MediaSearchInputWindow", "onDismiss")
                    // Posted on every dismissal, whatever closed the popup.
                    EventBus.getDefault().post(MediaSearchInputVisibleEvent(true))
                }

                // Returning true consumes the back press, so it only dismisses this popup.
                override fun onBackPressed(): Boolean {
                    window.dismiss()
                    return true
                }
            }).asCustom(window).show()
        }

        /**
         * Delegates to Utils.closeAllXPopWindow, which takes no window reference.
         */
        fun close() {
            Utils.closeAllXPopWindow()
        }
    }
}
