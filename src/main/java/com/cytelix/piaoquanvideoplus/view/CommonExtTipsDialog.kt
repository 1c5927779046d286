/*
 * A two-button tip dialog that stores its texts and click callbacks in fields and applies them to
 * the inflated layout in onCreate. The text setters return the dialog for chaining, and they only
 * take effect if called before the dialog is first shown, because the fields are read only in
 * onCreate. Setters for colors, sizes, spannable content and hiding the cancel button call
 * findViewById directly, so they need the layout to be inflated, which happens once the dialog has
 * been shown. Each button dismisses the dialog first, then runs the interface listener, then the
 * lambda.
 */
package com.cytelix.piaoquanvideoplus.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.cytelix.piaoquanvideoplus.R

import org.jetbrains.anko.setTextColorResource

class CommonExtTipsDialog : Dialog {
    /**
     * Set only by the interface overloads of setConfirm and setCancel; the lambda overloads leave
     * these untouched, so both kinds of callback can fire together.
     */
    private var onDialogConfirm: OnDialogConfirm? = null
    private var onDialogCancel: OnDialogCancel? = null

    constructor(context: Context) : super(context, R.style.MyDialog)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(context, cancelable, cancelListener)

    interface OnDialogConfirm {
        fun confirm()
    }

    interface OnDialogCancel {
        fun onCancel()
    }


    private var mTitleText: String = ""
    private var mContentText: String = ""
    private var mConfirmText: String = ""
    private var mCancelText: String = ""
    private var mShowTitle = true
    private var mCanceledOnTouchOutside = true
    /**
     * The defaults are empty lambdas, so invoking them without a registered callback does nothing.
     */
    private var mCancelCallBack: () -> Unit = {}
    private var mConfirmCallBack: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common_ext_tips_dialog)
        // dismiss() runs before the callbacks, so a callback that shows another dialog is not
        // shown on top of this one.
        findViewById<TextView>(R.id.dialog_confirm_button).setOnClickListener {
            dismiss()
            onDialogConfirm?.confirm()
            mConfirmCallBack.invoke()
        }
        findViewById<TextView>(R.id.dialog_cancel_button).setOnClickListener {
            dismiss()
            onDialogCancel?.onCancel()
            mCancelCallBack.invoke()
        }


        if (!TextUtils.isEmpty(mTitleText)) {
            findViewById<TextView>(R.id.dialog_title_text).text =  mTitleText
        }
        findViewById<TextView>(R.id.dialog_content_text).text = mContentText
        if (!TextUtils.isEmpty(mConfirmText)) {
            findViewById<TextView>(R.id.dialog_confirm_button).text = mConfirmText
        }
        if (!TextUtils.isEmpty(mCancelText)) {
            findViewById<TextView>(R.id.dialog_cancel_button).text = mCancelText
        }

        // Visibility uses isBlank rather than isEmpty, so a title or content of only spaces is set
        // but still hidden.
        findViewById<TextView>(R.id.dialog_title_text).isVisible = mTitleText.isBlank().not()
        findViewById<TextView>(R.id.dialog_content_text).isVisible = mContentText.isBlank().not()

        // The flag is applied only here, so setDialogCanceledOnTouchOutside has no effect once the
        // dialog has been created.
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)
    }

    fun setDialogCanceledOnTouchOutside(enable: Boolean) {
        mCanceledOnTouchOutside = enable
    }

    fun showTitle(show: Boolean) {
        mShowTitle = show
    }

    fun setContentSize(size: Int) {
        // The single-argument setTextSize interprets the value as sp, so passing 16 gives 16sp.
        findViewById<TextView>(R.id.dialog_content_text).setTextSize(size.toFloat())
    }


    fun setTitle(title: String): CommonExtTipsDialog {
        mTitleText = title
        return this
    }

    fun setCancelTextColor(color: String) {
        findViewById<TextView>(R.id.dialog_cancel_button).setTextColor(Color.parseColor(color))
    }
    fun setConfirmTextColor(color: String) {
        findViewById<TextView>(R.id.dialog_confirm_button).setTextColor(Color.parseColor(color))
    }
    fun setConfirmTextColor(color: Int) {
        findViewById<TextView>(R.id.dialog_confirm_button).setTextColorResource(color)
    }

    fun setContent(content: String): CommonExtTipsDialog {
        mContentText = content
        return this
    }
    /**
     * LinkMovementMethod makes ClickableSpans in the string respond to taps, and the transparent
     * highlight removes the tint that would otherwise show on a tapped span.
     */
    fun setContentSpannableString(spannableString: SpannableString) {
        findViewById<TextView>(R.id.dialog_content_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dialog_content_text).text = spannableString
        findViewById<TextView>(R.id.dialog_content_text).gravity = Gravity.NO_GRAVITY
        findViewById<TextView>(R.id.dialog_content_text).highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
        findViewById<TextView>(R.id.dialog_content_text).movementMethod = LinkMovementMethod.getInstance()
    }

    fun setSubContentSpannableString(spannableString: String) {
        findViewById<TextView>(R.id.dialog_sub_content_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dialog_sub_content_text).text = spannableString
    }

    fun setConfirm(text: String, onDialogConfirm: OnDialogConfirm? = null): CommonExtTipsDialog {
        this.onDialogConfirm = onDialogConfirm
        mConfirmText = text
        return this
    }

    fun setConfirm(text: String, onConfirm: () -> Unit = {}): CommonExtTipsDialog {
        mConfirmText = text
        mConfirmCallBack = onConfirm
        return this
    }

    /**
     * Hides both the view with id center and the cancel button, leaving the confirm button as the
     * only action.
     */
    fun hideCancelText() {
        findViewById<View>(R.id.center).visibility = View.GONE
        findViewById<TextView>(R.id.dialog_cancel_button).visibility = View.GONE
    }

    fun setCancel(text: String, onDialogCancel: OnDialogCancel? = null): CommonExtTipsDialog {
        mCancelText = text
        this.onDialogCancel = onDialogCancel
        return this
    }

    fun setCancel(text: String, onCancel: () -> Unit = {}): CommonExtTipsDialog {
        mCancelText = text
        mCancelCallBack = onCancel
        return this
    }

    fun setTitleTextSize(size: Float){
        // The sp unit is given explicitly here, matching what setContentSize gets by default.
        findViewById<TextView>(R.id.dialog_title_text).setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

}
