/*
 * Search bar that inflates layout_serach into itself and exposes setters that wire its edit field,
 * clear button and back button. setInputListener enables search submission, per-keystroke
 * callbacks and the clear button. setSerachViewClickListener makes the field focusable and opens
 * the keyboard on tap. backHandle and closeInputWindow undo that focus and hide the keyboard. The
 * views are reached through synthetic properties, so they exist only after the init inflation.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.lxj.xpopup.util.KeyboardUtils
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import kotlinx.android.synthetic.main.layout_serach.view.*

class SerachView : FrameLayout {
    private var TAG = javaClass.simpleName

    // Runs after the FrameLayout super constructor for every constructor path, so all setters find
    // the inflated views.
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_serach, this)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setSerachViewClickListener(clickListener: OnClickListener) {
        edit_search.setOnClickListener {
            edit_search.isFocusable = true
            edit_search.isFocusableInTouchMode = true
            edit_search.requestFocus()
            KeyboardUtils.showSoftInput(edit_search)
            clickListener.onClick(it)
        }
    }

    fun setInputListener(serach: ((content: String) -> Unit), input: ((content: String) -> Unit)) {
        // For the search action, an empty field or no network shows a toast and returns true. A
        // successful search returns false. Every other action also returns true.
        edit_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimmed first, so input made only of spaces counts as empty.
                val searchContent: String = edit_search.text.toString().trim()
                if (searchContent.isEmpty()) {
                    ToastUtil.showToast("请输入搜索内容")
                } else if (!NetworkUtil.isConnected(context)) {
                    ToastUtil.showToast("没有网络连接")
                } else {
                    serach(searchContent)
                    KeyBoardUtils.closeKeybord(edit_search, context)
                    return@setOnEditorActionListener false
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener true
        }

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Fires on every edit, including clearing. The input callback gets the trimmed text,
            // and the clear button shows only while the trimmed text is non-empty.
            override fun afterTextChanged(s: Editable?) {
                LogUtils.d(TAG, "afterTextChanged=" + s.toString().trim())
                input(s.toString().trim())
                btn_clear_keyword.visibility = if (s.toString().trim().length > 0) View.VISIBLE else View.GONE
            }
        })

        btn_clear_keyword.setOnClickListener {
            // Setting empty text goes through afterTextChanged, so input("") fires and the clear
            // button hides.
            edit_search.setText("")
        }
    }

    fun setBackVisibility(visibility: Boolean) {
        toolbar_back.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setBackIcon(res: Int) {
        // Also makes the back button visible.
        setBackVisibility(true)
        iv_back_icon.setImageResource(res)
    }

    fun setSerachViewHeight(height: Int) {
        setViewHeight(item, height)
        setViewHeight(edit_search, height)
    }

    fun closeInputWindow() {
        edit_search.isFocusable = false
        edit_search.isFocusableInTouchMode = false
        KeyboardUtils.hideSoftInput(edit_search)
    }

    // Only RelativeLayout or LinearLayout params get the new height; a view with any other params
    // type keeps its height.
    private fun setViewHeight(view: View, height: Int) {
        if (view.layoutParams is RelativeLayout.LayoutParams) {
            var layoutParams = view.layoutParams as RelativeLayout.LayoutParams
            layoutParams.height = height
            view.layoutParams = layoutParams

        } else if (view.layoutParams is LinearLayout.LayoutParams) {
            var layoutParams = view.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = height
            view.layoutParams = layoutParams
        }
    }

    fun setSerachLeftIconGone(gone: Boolean) {
        if (gone) {
            // Passing false leaves the drawables unchanged; it does not restore them.
            edit_search.setCompoundDrawables(null, null, null, null)
        }
    }

    fun setBackClickListener(onClickListener: OnClickListener) {
        toolbar_back.setOnClickListener {
            onClickListener.onClick(it)
            // The caller's listener runs before the field is reset.
            backHandle()
        }
    }

    public fun backHandle() {
        edit_search.isFocusable = false
        // Clearing the text here also triggers afterTextChanged, so input("") fires if
        // setInputListener was called.
        edit_search.setText("")
        edit_search.isFocusableInTouchMode = false
        KeyboardUtils.hideSoftInput(edit_search)
    }
}
