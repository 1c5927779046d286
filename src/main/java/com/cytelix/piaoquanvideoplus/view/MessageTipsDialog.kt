/*
 * Shows a modal tip dialog with a title, message and confirm and cancel buttons. The setters
 * mostly just store texts, colors, flags and callbacks in fields, and onCreate applies them once
 * after inflating the layout, so they must be called before the first show. setContentSize and
 * setContentSpannableString are the exceptions, since they also write to the content view
 * directly. Each button first dismisses the dialog, then calls the interface listener if one is
 * set, then the lambda callback. An empty string means the layout's own default is kept.
 */
package com.cytelix.piaoquanvideoplus.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cytelix.piaoquanvideoplus.R
import kotlinx.android.synthetic.main.layout_message_tips_dialog.*

class MessageTipsDialog : Dialog {

    // When true, onCreate hides both the cancel button and the center view.
    private var mHintCancelBtn = false
    private var onDialogCancel: OnDialogCancel? = null
    private var onDialogConfirm: OnDialogConfirm? = null
    private var text2Html = false
    private var mTitleText: String = ""
    private var mContentText: String = ""
    private var mContentSize: Int? = null
    private var mConfirmText: String = ""
    private var mCancelText: String = ""
    private var mConfirmTextColor: String = ""
    private var mCancelTextColor: String = ""
    private var mShowTitle: Boolean = true
    private var mIsInput: Boolean = true
    private var mCanceledOnTouchOutside: Boolean = true
    // The defaults are no-op lambdas, so the button handlers can call them without a null check.
    private var mCancelCallBack = fun() {}
    private var mConfirmCallBack = fun(input: String) {}

    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    interface OnDialogConfirm {
        fun confirm(trim: String)
    }


    interface OnDialogCancel {
        fun onCancel()
    }

    // Uses the R.style.MyDialog theme by default.
    constructor(context: Context) : this(context, R.style.MyDialog) {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_message_tips_dialog)
        // The two setConfirm overloads write different fields, so both the listener and the lambda
        // may fire. Both always receive an empty string.
        dialog_confirm_button.setOnClickListener {
            dismiss()
            onDialogConfirm?.confirm("")
            mConfirmCallBack("")
        }
        dialog_cancel_button.setOnClickListener {
            dismiss()
            onDialogCancel?.onCancel()
            mCancelCallBack()
        }
        // In HTML mode, API 24 and above uses FROM_HTML_MODE_LEGACY and older versions use the
        // one-argument fromHtml. Any Throwable falls back to the raw title text.
        if (!TextUtils.isEmpty(mTitleText)) {
            if (!text2Html) {
                dialog_title_text.text = mTitleText
            } else {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        dialog_title_text.text = Html.fromHtml(mTitleText, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        dialog_title_text.text = Html.fromHtml(mTitleText)
                    }
                } catch (e: Throwable) {
                    dialog_title_text.text = mTitleText
                }
            }
        }

        // The color must be a string Color.parseColor accepts, such as "#FF3B30". Otherwise it
        // throws IllegalArgumentException, which is not caught here.
        if (!TextUtils.isEmpty(mConfirmTextColor)) {
            dialog_confirm_button.setTextColor(Color.parseColor(mConfirmTextColor))
        }

        if (!TextUtils.isEmpty(mCancelTextColor)) {
            dialog_cancel_button.setTextColor(Color.parseColor(mCancelTextColor))
        }


        if (!TextUtils.isEmpty(mContentText)) {
            dialog_content_text.text = mContentText
        }

        // The plain textSize setter uses sp units, so a stored 16 becomes 16sp.
        mContentSize?.let { dialog_content_text.textSize = it.toFloat() }

        if (!TextUtils.isEmpty(mConfirmText)) {
            dialog_confirm_button.text = mConfirmText
        }

        if (!TextUtils.isEmpty(mCancelText)) {
            dialog_cancel_button.text = mCancelText
        }

        if (mHintCancelBtn) {
            dialog_cancel_button.visibility = View.GONE
            center?.visibility = View.GONE
        }

        dialog_title_text.visibility = if (mShowTitle) View.VISIBLE else View.GONE
        // Applied here, so a later call to setDialogCanceledOnTouchOutside only takes effect on
        // the next onCreate.
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)
    }

    fun setDialogCanceledOnTouchOutside(enable:Boolean){
        mCanceledOnTouchOutside = enable
    }

    fun showTitle(show: Boolean) {
        mShowTitle = show
    }

    fun showInput(show: Boolean) {
        mIsInput = show
    }


    fun setContentSize(size: Int) {
        mContentSize = size
        // The safe call skips the view while it has not been inflated yet. In that case only the
        // field is stored, and onCreate applies it.
        dialog_content_text?.textSize = size.toFloat()
    }

    // Returns this so calls can be chained. It only stores text for the custom title view and does
    // not call the Dialog's own setTitle.
    fun setTitle(title: String): MessageTipsDialog {
        mTitleText = title
        return this
    }

    // Enables HTML parsing for the title only. The content text is always set as plain text.
    fun openTitle2Html() {
        text2Html = true
    }


    fun setCancelTextColor(color: String) {
        mCancelTextColor = color
    }

    fun setConfirmTextColor(color: String) {
        mConfirmTextColor = color
    }


    fun setContent(content: String): MessageTipsDialog {
        mContentText = content
        return this
    }

    // Writes straight to the view, so it needs the layout inflated first. LinkMovementMethod makes
    // clickable spans react to taps, and the transparent highlight color hides the tap highlight.
    fun setContentSpannableString(spannableString: SpannableString) {
        dialog_content_text.text = spannableString
        dialog_content_text.highlightColor =
            ContextCompat.getColor(context, android.R.color.transparent)
        dialog_content_text.movementMethod = LinkMovementMethod.getInstance()
    }

    // The interface form sets only onDialogConfirm and leaves any lambda set through the other
    // overload in place.
    fun setConfirm(text: String, onDialogConfirm: OnDialogConfirm? = null): MessageTipsDialog {
        this.onDialogConfirm = onDialogConfirm
        mConfirmText = text
        return this
    }

    fun setConfirm(
        text: String,
        onConfirm: (String) -> Unit = fun(input: String) {}
    ): MessageTipsDialog {
        mConfirmText = text
        mConfirmCallBack = onConfirm
        return this
    }

    fun hideCancelText() {
        mHintCancelBtn = true
    }

    // Like setConfirm, the interface and lambda forms fill separate fields and do not clear each
    // other.
    fun setCancel(text: String, onDialogCancel: OnDialogCancel? = null): MessageTipsDialog {
        mCancelText = text
        this.onDialogCancel = onDialogCancel
        return this
    }

    fun setCancel(
        text: String,
        onCancel: () -> Unit = fun() {}
    ): MessageTipsDialog {
        mCancelText = text
        mCancelCallBack = onCancel
        return this
    }


}
