/*
 * A bottom popup for writing a comment, with a text field capped at MAX_COMMENT_INPUT_LENGTH
 * characters and a live "n/max" counter. The send and "more" buttons each pass the current text to
 * the InputActionListener and then dismiss. Because the overridden dismiss reports the text
 * through onClose, a send delivers onSendComment, then onSendClick, then onClose, all with the
 * same text. The field is not cleared here, so that text is still present at onClose.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.widget.EditText
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter

const val MAX_COMMENT_INPUT_LENGTH = 1000

class CommentInputWindow(context: Context): BottomPopupView(context) {
    private var inputActionListener: InputActionListener? = null

    fun setInputActionListener(inputActionListener: InputActionListener) {
        this.inputActionListener = inputActionListener
    }

    /**
     * Read fresh from the field on every access, so it always reflects the current edit.
     */
    val input get() = findViewById<EditText>(R.id.comment_edit_text).text.toString()

    fun setInitText(initInput: String) {
        // Blank text is ignored, which leaves the field, cursor and counter unchanged.
        if (initInput.isNotBlank()) {
            findViewById<EditText>(R.id.comment_edit_text).text = SpannableStringBuilder(initInput)
            // Puts the cursor after the restored text so the user can continue typing.
            findViewById<EditText>(R.id.comment_edit_text).setSelection(findViewById<EditText>(R.id.comment_edit_text).text.length)
            setInputTextLength()
        }
    }

    /**
     * A blank nick name restores the default hint, so a popup reused for replies can return to
     * plain commenting.
     */
    fun setRepliedNickName(nickName: String) {
        if (nickName.isNotBlank()) {
            findViewById<EditText>(R.id.comment_edit_text).hint = "回复@$nickName" + " ："
        } else {
            findViewById<EditText>(R.id.comment_edit_text).hint = context.getString(R.string.input_hint)
        }
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.comment_input_send).setOnClickListener {
            inputActionListener?.onSendComment(findViewById<EditText>(R.id.comment_edit_text).text.toString())
            inputActionListener?.onSendClick(findViewById<EditText>(R.id.comment_edit_text).text.toString())
            dismiss()
        }

        // The LengthFilter also truncates pasted text, so the counter never shows more than
        // 1000/1000.
        findViewById<EditText>(R.id.comment_edit_text).filters = arrayOf(InputFilter.LengthFilter(MAX_COMMENT_INPUT_LENGTH))
        findViewById<EditText>(R.id.comment_edit_text).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Keeps the counter in step with every edit, for example "12/1000" after typing
                // twelve characters.
                setInputTextLength()
                inputActionListener?.onInput(s.toString())
            }
        })
        findViewById<TextView>(R.id.comment_input_more).setOnClickListener {
            inputActionListener?.onMoreClick(input)
            dismiss()
        }
    }

    private fun setInputTextLength() {
        findViewById<TextView>(R.id.input_text_length).text = "${findViewById<EditText>(R.id.comment_edit_text).text.length}/$MAX_COMMENT_INPUT_LENGTH"
    }

    override fun onShow() {
        super.onShow()
    }

    override fun dismiss() {
        super.dismiss()

        // Runs after every dismissal, whether from a button or from any other dismiss call, so
        // onClose sees the text that remains in the field.
        inputActionListener?.onClose(findViewById<EditText>(R.id.comment_edit_text).text.toString())
    }

    override fun getImplLayoutId(): Int {
        return R.layout.comment_inputer_window_popup
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs.
     */
    interface InputActionListener {
        fun onSendComment(currentInput: String) {}

        fun onClose(currentInput: String) {}

        // 评论窗口：发送、展开输入框、输入
        fun onSendClick(content: String) {}

        fun onMoreClick(content: String) {}

        fun onInput(content: String) {}
    }
}
