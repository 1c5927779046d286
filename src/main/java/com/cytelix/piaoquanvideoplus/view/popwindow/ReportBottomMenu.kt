package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.ReportReasonGroup
import com.cytelix.piaoquanvideoplus.view.BaseBottomView

/**
 * Bottom menu of report reasons, under each group's title. A tapped row carries its reason as its
 * tag to [BaseBottomView.MenuClickListener.onClick]; cancel closes the menu and calls onCancel.
 */
class ReportBottomMenu(
    context: Context,
    groups: List<ReportReasonGroup>,
    listener: MenuClickListener
) : BaseBottomView(context, true) {

    override fun getLayoutId(): Int = R.layout.layout_report_bottom_menu

    init {
        val container = contentView.findViewById<LinearLayout>(R.id.report_reason_container)
        val density = context.resources.displayMetrics.density
        groups.forEach { group ->
            container.addView(TextView(context).apply {
                text = group.groupTitle
                setTextColor(Color.parseColor("#999999"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                setPadding((16 * density).toInt(), (12 * density).toInt(), (16 * density).toInt(), (4 * density).toInt())
            })
            group.reasons.forEach { reason ->
                container.addView(TextView(context).apply {
                    text = reason
                    tag = reason
                    gravity = Gravity.CENTER_VERTICAL
                    setTextColor(Color.parseColor("#333333"))
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * density).toInt())
                    setOnClickListener { listener.onClick(it, this@ReportBottomMenu) }
                })
            }
        }
        contentView.findViewById<TextView>(R.id.report_cancel).setOnClickListener {
            dismiss()
            listener.onCancel()
        }
    }
}
