/*
 * A two-button tips dialog. The chained setters only store the title, content and button texts,
 * and onCreate copies them into the layout when the dialog is first shown. Each button dismisses
 * the dialog, then calls its interface listener, then its lambda callback. Text size, colors,
 * spannable content and hiding the cancel button call findViewById directly, so those setters work
 * only after onCreate has inflated the layout, that is, after show().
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
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytelix.piaoquanvideoplus.R
import org.jetbrains.anko.textColorResource

/**
 * 普通的dialog
 */

class CommonTipsDialog : Dialog {


    /**
     * Set only by the interface overloads of setConfirm and setCancel. While it is null the click
     * handlers skip it and run only the lambda.
     */
    private var onDialogConfirm: OnDialogConfirm? = null
    private var onDialogCancel: OnDialogCancel? = null


    private var mTitleText: String = ""
    private var mContentText: String = ""
    private var mConfirmText: String = ""
    private var mCancelText: String = ""

    private var mShowTitle: Boolean = true

    private var mCanceledOnTouchOutside: Boolean = true

    /**
     * The lambdas default to no-ops, so the click handlers can invoke them without a check. Each
     * overload replaces only its own field, so an interface listener and a lambda can both be
     * active for one button.
     */
    private var mCancelCallBack: () -> Unit = {}
    private var mConfirmCallBack: () -> Unit = {}


    /**
     * Uses the MyDialog style. The other constructors pass their theme or cancel settings straight
     * to Dialog.
     */
    constructor(context: Context?) : super(context, R.style.MyDialog)

    constructor(context: Context?, themeResId: Int) : super(context, themeResId)

    constructor(
        context: Context?,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(
        context,
        cancelable,
        cancelListener
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_common_tips_dialog)

        // dismiss runs before both callbacks. The interface listener runs first, then the lambda.
        findViewById<TextView>(R.id.dialog_confirm_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                onDialogConfirm?.confirm()
                mConfirmCallBack.invoke()
            }
        })
        findViewById<TextView>(R.id.dialog_cancel_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                onDialogCancel?.onCancel()
                mCancelCallBack.invoke()
            }
        })
        // An empty title leaves the layout's own text in place, and the visibility check below
        // then hides the view. A title of " " is not empty, so it is written, but isNotBlank is
        // false and the view is still GONE.
        if (!TextUtils.isEmpty(mTitleText)) {
            findViewById<TextView>(R.id.dialog_title_text).run {
                text = mTitleText
            }
        }

        findViewById<TextView>(R.id.dialog_content_text).run {
            text = mContentText
        }
        // An empty button text keeps whatever text the layout defines for that button.
        if (!TextUtils.isEmpty(mConfirmText)) {
            findViewById<TextView>(R.id.dialog_confirm_button).run {
                text = mConfirmText
            }
        }
        if (!TextUtils.isEmpty(mCancelText)) {
            findViewById<TextView>(R.id.dialog_cancel_button).run {
                text = mCancelText
            }
        }
        findViewById<TextView>(R.id.dialog_title_text).visibility =
            if (mTitleText.isNotBlank()) View.VISIBLE else View.GONE

        // The content is always written, even when empty, and blank content collapses the view.
        findViewById<TextView>(R.id.dialog_content_text).visibility =
            if (mContentText.isBlank()) View.GONE else View.VISIBLE

        // Applied only here, and onCreate runs once per dialog, so setDialogCanceledOnTouchOutside
        // must be called before the first show to take effect.
        setCanceledOnTouchOutside(mCanceledOnTouchOutside)
    }

    fun setDialogCanceledOnTouchOutside(enable: Boolean) {
        mCanceledOnTouchOutside = enable
    }


    /**
     * @param show show title
     */
    fun showTitle(show: Boolean) {
        mShowTitle = show
    }


    /**
     * TextView.textSize is in scaled pixels, so a size of 16 gives 16sp.
     */
    fun setContentSize(size: Int) {
        findViewById<TextView>(R.id.dialog_content_text).run {
            textSize = size.toFloat()
        }
    }

    /**
     * 设置title
     */
    fun setTitle(title: String): CommonTipsDialog {
        // Only stored. After the dialog has been created, a new title no longer reaches the
        // screen.
        mTitleText = title
        return this
    }

    fun setCancelTextColor(color: String) {
        // Color.parseColor accepts forms such as "#FF333333" or a color name and throws
        // IllegalArgumentException for anything else.
        findViewById<TextView>(R.id.dialog_cancel_button).setTextColor(Color.parseColor(color))
    }

    fun setConfirmTextColor(color: String) {
        findViewById<TextView>(R.id.dialog_confirm_button).setTextColor(Color.parseColor(color))
    }

    fun setConfirmTextColor(color: Int) {
        // Unlike the String overload, this Int is a color resource id, not an ARGB value.
        findViewById<TextView>(R.id.dialog_confirm_button).textColorResource = color
    }

    /**
     * 设置content
     */
    fun setContent(content: String): CommonTipsDialog {
        mContentText = content
        return this
    }

    /**
     * 设置content(SpannableString)
     */
    fun setContentSpannableString(spannableString: SpannableString) {
        // Writes the view directly and bypasses mContentText. It forces VISIBLE because onCreate
        // hides the view when the stored content is blank.
        findViewById<TextView>(R.id.dialog_content_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.dialog_content_text).text = spannableString
        findViewById<TextView>(R.id.dialog_content_text).gravity = Gravity.NO_GRAVITY
        // The transparent highlight keeps a tapped span from being tinted.
        findViewById<TextView>(R.id.dialog_content_text).highlightColor =
            ContextCompat.getColor(context, android.R.color.transparent)
        // LinkMovementMethod makes ClickableSpans in the text respond to taps.
        findViewById<TextView>(R.id.dialog_content_text).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * 设置confirm
     */
    fun setConfirm(
        text: String,
        onDialogConfirm: OnDialogConfirm? = null
    ): CommonTipsDialog {
        // Replaces only the interface listener and the text. A lambda set through the other
        // overload stays active.
        this.onDialogConfirm = onDialogConfirm
        mConfirmText = text
        return this
    }

    /**
     * 设置confirm
     */
    fun setConfirm(
        text: String,
        onConfirm: () -> Unit = {}
    ): CommonTipsDialog {
        mConfirmText = text
        mConfirmCallBack = onConfirm
        return this
    }

    /**
     * 隐藏取消按钮
     */
    fun hideCancelText() {
       //隐藏cancel
        findViewById<View>(R.id.center).visibility =  View.GONE
        // onCreate never sets these views visible again, so once hidden the cancel button stays
        // hidden.
        findViewById<TextView>(R.id.dialog_cancel_button).visibility = View.GONE
    }

    /**
     * 设置取消按钮
     */
    fun setCancel(
        text: String,
        onDialogCancel: OnDialogCancel? = null
    ): CommonTipsDialog {
        mCancelText = text
        this.onDialogCancel = onDialogCancel
        return this
    }


    /**
     * 设置cancel点击回调
     */
    fun setCancel(
        text: String,
        onCancel: () -> Unit = {}
    ): CommonTipsDialog {
        // Like the lambda overload of setConfirm, this one leaves any OnDialogCancel listener in
        // place. On a tap both run, the listener first.
        mCancelText = text
        mCancelCallBack = onCancel
        return this
    }

    /**
     * 设置标题大小
     */
    fun setTitleTextSize(size: Float) {
        findViewById<TextView>(R.id.dialog_title_text).textSize = size
    }

    interface OnDialogConfirm {
        fun confirm()
    }


    interface OnDialogCancel {
        fun onCancel()
    }
}
