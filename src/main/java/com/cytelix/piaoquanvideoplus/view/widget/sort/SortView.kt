/*
 * Two-option sort toggle with new and hot segments that highlights the last one chosen. Each
 * constructor inflates the layout, caches both segments and labels, and selects new. setHot and
 * setNew recolour all four views, so either call fully replaces the previous choice.
 */
package com.cytelix.piaoquanvideoplus.view.widget.sort

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

class SortView : RCRelativeLayout {

    private lateinit var sortNewLayout: RCRelativeLayout
    private lateinit var sortNewText: TextView
    private lateinit var sortHotLayout: RCRelativeLayout
    private lateinit var sortHotText: TextView

    /**
     * Constructors don't chain, so each calls init itself and it runs once per instance.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_sort_view, this)
        sortNewLayout = findViewById(R.id.sort_new)
        sortNewText = findViewById(R.id.sort_new_text)
        sortHotLayout = findViewById(R.id.sort_hot)
        sortHotText = findViewById(R.id.sort_hot_text)

        // New is the default selection.
        setNew()
    }

    /**
     * The chosen segment gets c333333 with white text, and the other gets page_black with c666666.
     */
    fun setHot() {
        sortNewLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.page_black))
        sortNewText.setTextColor(ContextCompat.getColor(context, R.color.c666666))
        sortHotLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.c333333))
        sortHotText.setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    /**
     * Mirror of setHot. No selection is stored, so only the colours record it.
     */
    fun setNew() {
        sortHotLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.page_black))
        sortHotText.setTextColor(ContextCompat.getColor(context, R.color.c666666))
        sortNewLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.c333333))
        sortNewText.setTextColor(ContextCompat.getColor(context, R.color.white))
    }

}
