/*
 * Shows a modal prompt with a title, message, optional rename field and confirm/cancel buttons.
 * Most setters only store values, and onCreate inflates layout_edit_tips_dialog on first show and
 * applies them, so they must be called before show(). setContentSize, setContentSpannableString
 * and hideCancelText instead act on views at once and so need onCreate to have run. Confirm
 * accepts 1–30 trimmed characters, closes the keyboard, dismisses, then passes the trimmed text to
 * the interface listener and then the lambda.
 */
package com.cytelix.piaoquanvideoplus.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil

class EditTipsDialog : Dialog {
    private var onDialogCancel: OnDialogCancel? = null
    private var onDialogConfirm: OnDialogConfirm? = null

    private var mTitleText: String = ""
    private var mContentText: String = ""
    private var mConfirmText: String = ""
    private var mCancelText: String = ""
    private var mConfirmTextColor: String = ""
    private var mCancelTextColor: String = ""

    private var mShowTitle: Boolean = true

    private var mIsInput: Boolean = true

    private var mCanceledOnTouchOutside: Boolean = true

    /**
     * Prefill for the rename field; when non-empty, onCreate sets it, puts the cursor at the end
     * and opens the keyboard.
     */
    private var mRenameTitle: String = ""

    /**
     * No-op defaults let the click handlers call these unconditionally; the nullable interface
     * listeners are called first, so both fire when both are set.
     */
    private var mCancelCallBack: () -> Unit = {}
    private var mConfirmCallBack: (String) -> Unit = {}

    /**
     * Falls back to the MyDialog_not_bg theme when no theme is given.
     */
    constructor(context: Context?) : this(context, R.style.MyDialog_not_bg)

    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    constructor(context: Context?, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_edit_tips_dialog)
        // The checks read the field even when the input row is hidden, so confirm only proceeds
        // with 1–30 non-blank characters; otherwise a toast shows and the dialog stays open.
        // Example: "  abc  " passes and is delivered as "abc".
        findViewById<TextView>(R.id.dialog_confirm_button).setOnClickListener {

            //限制最长输入30字符
            if (findViewById<EditText>(R.id.edit_rename).text.toString().trim().length > 30) {
                ToastUtil.showToast("最长可输入30个字符")
                return@setOnClickListener
            }
            //限制输入不能为空
            if (findViewById<EditText>(R.id.edit_rename).text.toString().trim().isEmpty()) {
                ToastUtil.showToast("输入不能为空")
                return@setOnClickListener
            }

            // The keyboard is closed and the dialog dismissed before either callback runs, and
            // both receive the same trimmed text.
            KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.edit_rename), context)
            dismiss()
            onDialogConfirm?.confirm(findViewById<EditText>(R.id.edit_rename).text.toString().trim())
            mConfirmCallBack(findViewById<EditText>(R.id.edit_rename).text.toString().trim())
        }

        //如果传入命名,将原命名作为修改模式的默认命名
        if (!TextUtils.isEmpty(mRenameTitle)) {
            findViewById<EditText>(R.id.edit_rename).setText(mRenameTitle)
            findViewById<EditText>(R.id.edit_rename).setSelection(findViewById<EditText>(R.id.edit_rename).length())//光标定位到最后一位
            KeyBoardUtils.openKeybord(findViewById<EditText>(R.id.edit_rename), context)
        }
        findViewById<TextView>(R.id.dialog_cancel_button).setOnClickListener {
            KeyBoardUtils.closeKeybord(findViewById<EditText>(R.id.edit_rename), context)
            dismiss()
            onDialogCancel?.onCancel()
            mCancelCallBack()
        }
        //清除命名
        findViewById<ImageView>(R.id.btn_clear_keyword).setOnClickListener {
            // Empties the field; confirm then refuses until something is typed.
            findViewById<EditText>(R.id.edit_rename).setText(null)
        }
        if (!TextUtils.isEmpty(mTitleText)) {
            findViewById<TextView>(R.id.dialog_title_text).text = mTitleText
        }
        if (!TextUtils.isEmpty(mContentText)) {
            findViewById<TextView>(R.id.dialog_content_text).text = mContentText
        }
        // Color.parseColor accepts strings such as "#FF5500" or "#80FF5500" and throws
        // IllegalArgumentException on anything it cannot parse, which would make onCreate throw.
        if (!TextUtils.isEmpty(mConfirmTextColor)) {
            findViewById<TextView>(R.id.dialog_confirm_button).setTextColor(Color.parseColor(mConfirmTextColor))
        }

        if (!TextUtils.isEmpty(mCancelTextColor)) {
            findViewById<TextView>(R.id.dialog_cancel_button).setTextColor(Color.parseColor(mCancelTextColor))
        }

        if (!TextUtils.isEmpty(mConfirmText)) {
            findViewById<TextView>(R.id.dialog_confirm_button).text = mConfirmText
        }
        if (!TextUtils.isEmpty(mCancelText)) {
            findViewById<TextView>(R.id.dialog_cancel_button).text = mCancelText
        }

        // Both flags default to true, so title and input row are visible unless hidden before
        // show().
        findViewById<TextView>(R.id.dialog_title_text).visibility = if (mShowTitle) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.input).visibility = if (mIsInput) View.VISIBLE else View.GONE
        // Applied only here, so setDialogCanceledOnTouchOutside must be called before show().
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)

        setInputListener()

    }

    private fun setInputListener() {
        findViewById<EditText>(R.id.edit_rename).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //使用s获取到实时输入框内容
                if (s.toString().trim().length > 30) {
                    ToastUtil.showToast("最长可输入30个字符")
                    val s1 = s.toString().substring(0, 30)
                    // setText re-enters afterTextChanged; the second pass sees at most 30
                    // characters, so it does not cut again.
                    findViewById<EditText>(R.id.edit_rename).setText(s1)

                    // Puts the cursor after the shortened text so typing continues at the end.
                    findViewById<EditText>(R.id.edit_rename).setSelection(findViewById<EditText>(R.id.edit_rename).length())//光标定位到最后一位
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    fun setDialogCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        this.mCanceledOnTouchOutside = canceledOnTouchOutside
    }

    fun showTitle(showTitle: Boolean) {
        this.mShowTitle = showTitle
    }

    fun showInput(showInput: Boolean) {
        this.mIsInput = showInput
    }

    /**
     * Acts on the view immediately, so call after show(); the value is in sp, the unit
     * TextView.textSize uses.
     */
    fun setContentSize(size: Int) {
        findViewById<TextView>(R.id.dialog_content_text).textSize = size.toFloat()
    }

    /**
     * Only stores the title for onCreate; returns this for chaining.
     */
    fun setTitle(title: String): EditTipsDialog {
        this.mTitleText = title
        return this
    }

    fun setCancelTextColor(color: String) {
        this.mCancelTextColor = color
    }

    fun setConfirmTextColor(color: String) {
        this.mConfirmTextColor = color
    }

    fun setContent(content: String): EditTipsDialog {
        this.mContentText = content
        return this
    }

    /**
     * Acts on the view immediately, so call after show(); LinkMovementMethod lets ClickableSpans
     * respond to taps, and the transparent highlight hides the press tint.
     */
    fun setContentSpannableString(spannableString: SpannableString) {
        findViewById<TextView>(R.id.dialog_content_text).text = spannableString
        findViewById<TextView>(R.id.dialog_content_text).highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        findViewById<TextView>(R.id.dialog_content_text).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Interface form of the confirm hook; it is called before the lambda from the other overload.
     */
    fun setConfirm(text: String, onDialogConfirm: OnDialogConfirm? = null): EditTipsDialog {
        this.onDialogConfirm = onDialogConfirm
        this.mConfirmText = text
        return this
    }

    fun setConfirm(text: String, onConfirm: ((name: String) -> Unit) = {}): EditTipsDialog {
        this.mConfirmText = text
        this.mConfirmCallBack = onConfirm
        return this
    }

    /**
     * Needs the inflated layout, so call after show().
     */
    fun hideCancelText() {
        findViewById<TextView>(R.id.dialog_cancel_button).visibility = View.GONE
    }

    /**
     * Sets the rename field's prefill (mRenameTitle), not the message text; must be called before
     * show().
     */
    fun setContentMessage(message: String) {
        this.mRenameTitle = message
    }

    fun setCancel(text: String, onDialogCancel: OnDialogCancel? = null): EditTipsDialog {
        this.mCancelText = text
        this.onDialogCancel = onDialogCancel
        return this
    }

    /**
     * Lambda form; runs after any OnDialogCancel listener when the cancel button is tapped.
     */
    fun setCancel(text: String, onCancel: (() -> Unit) = {}): EditTipsDialog {
        this.mCancelText = text
        this.mCancelCallBack = onCancel
        return this
    }


    /**
     * Receives the trimmed input, 1–30 characters long.
     */
    interface OnDialogConfirm {
        fun confirm(trim: String)
    }

    /**
     * Called only from the cancel button, after dismissal; a back press or outside touch does not
     * reach it.
     */
    interface OnDialogCancel {
        fun onCancel()
    }
}
