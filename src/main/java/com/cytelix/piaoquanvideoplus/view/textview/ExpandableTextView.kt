package com.cytelix.piaoquanvideoplus.view.textview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text shown folded to [collapsedLines] lines (ending in an ellipsis) until [toggle] unfolds it;
 * toggle again folds it back.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var collapsedLines = 2

    var isExpanded = false
        private set

    init {
        ellipsize = TextUtils.TruncateAt.END
        maxLines = collapsedLines
    }

    fun toggle() {
        isExpanded = !isExpanded
        maxLines = if (isExpanded) Int.MAX_VALUE else collapsedLines
    }
}
