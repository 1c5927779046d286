package com.cytelix.piaoquanvideoplus.view.textview

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Lists comments one a line as "nickname: comment", the nickname and the comment each in its own
 * colour.
 */
class CommentListTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    class CommentInfo {
        var nickname: String? = null
            private set
        var comment: String? = null
            private set

        fun setNickname(nickname: String?) = apply { this.nickname = nickname }

        fun setComment(comment: String?) = apply { this.comment = comment }
    }

    private var nameColor = Color.GRAY
    private var commentColor = Color.WHITE

    fun setNameColor(color: Int) {
        nameColor = color
    }

    fun setCommentColor(color: Int) {
        commentColor = color
    }

    fun setData(list: List<CommentInfo?>) {
        val builder = SpannableStringBuilder()
        list.filterNotNull().forEachIndexed { index, info ->
            if (index > 0) builder.append("\n")
            val nameStart = builder.length
            builder.append(info.nickname ?: "").append(": ")
            builder.setSpan(ForegroundColorSpan(nameColor), nameStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val commentStart = builder.length
            builder.append(info.comment ?: "")
            builder.setSpan(ForegroundColorSpan(commentColor), commentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text = builder
    }
}
