/*
 * EditText that every constructor gives a transparent background. It adds helpers to open or close
 * the soft keyboard, move the cursor to the end and cap the text length.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils

/**
 * @description  二次扩展
 **/
class CustomEditView : AppCompatEditText {
    constructor(context: Context) : super(context){
        setBackgroundColor(Color.TRANSPARENT)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        setBackgroundColor(Color.TRANSPARENT)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * 打开键盘
     */
    fun showSoftInputFormWindow(){
        // Focusability is turned on before requestFocus, which has no effect on a view that cannot
        // take focus. The cursor is moved to the end before the keyboard opens.
        isFocusable = true
        isFocusableInTouchMode = true
        setSelection(getText().toString().length)
        requestFocus()
        KeyBoardUtils.openKeybord(this,context)
    }

    fun close(){
        if (KeyBoardUtils.isShowKeyboard(context,this)){
            KeyBoardUtils.closeKeybord(this,context)
        }
    }

    /**
     * 将光标移到文字末端
     */
    fun moveMarkToLast(){
        setSelection(getText().toString().length)
    }

    /**
     * 应对文字限制长度
     * @param maxLimit
     */
    fun setMaxTxtLenListener(maxLimit:Int, maxLimitListener: () -> Unit){
        // Each call adds another watcher. Text longer than maxLimit is cut to its first maxLimit
        // characters, the cursor moves to the end and the callback runs. For example, with
        // maxLimit 10, a paste reaching 13 characters keeps the first 10. The setText call runs
        // this watcher again, but the length then equals maxLimit, so it stops there.
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.length ?:0 > maxLimit){
                    setText(s?.subSequence(0, maxLimit)?.toString())
                    moveMarkToLast()
                    maxLimitListener()
                }
            }
        })
    }
}
