package com.cytelix.piaoquanvideoplus.view.comment

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.widget.EditText
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter

/**
 * 展开的评论输入框：从短输入框的文字开始编辑。发送键送出展开后的文字，点外面关闭时由调用方送出短输入框的文字；
 * 每次输入都回调 onInput(短输入框文字, 展开文字)。
 */
class MoreInputDialog(
    context: Context,
    private val initContent: String,
    private val listener: MoreInputActionListener
) : Dialog(context) {

    interface MoreInputActionListener {
        fun onEnterLastPlaceClick(moreContent: String)
        fun onOutsideClick()
        fun onInput(inputWindowContent: String, moreContent: String)
    }

    private var sent = false

    init {
        setContentView(R.layout.comment_inputer_window_popup)
        setCanceledOnTouchOutside(true)
        val edit = findViewById<EditText>(R.id.comment_edit_text)
        edit.filters = arrayOf(InputFilter.LengthFilter(MAX_COMMENT_INPUT_LENGTH))
        edit.text = SpannableStringBuilder(initContent)
        edit.setSelection(edit.text.length)
        edit.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                findViewById<TextView>(R.id.input_text_length).text = "${edit.text.length}/$MAX_COMMENT_INPUT_LENGTH"
                listener.onInput(initContent, edit.text.toString())
            }
        })
        findViewById<TextView>(R.id.comment_input_send).setOnClickListener {
            sent = true
            dismiss()
            listener.onEnterLastPlaceClick(edit.text.toString())
        }
        setOnCancelListener {
            if (!sent) listener.onOutsideClick()
        }
    }
}

fun showMoreInputDialog(context: Context, content: String, listener: MoreInputDialog.MoreInputActionListener): MoreInputDialog {
    val dialog = MoreInputDialog(context, content, listener)
    dialog.show()
    return dialog
}
