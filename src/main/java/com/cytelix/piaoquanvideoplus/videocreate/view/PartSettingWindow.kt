/*
 * A bottom sheet of settings for a part, with a delete entry and a close entry. Delete dismisses
 * the sheet and then calls onAction with PART_SETTING_ACTION_DELETE; close only dismisses it.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.view.View
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.BaseBottomView

class PartSettingWindow constructor(ctx: Context, backgroundAlpha: Boolean, partSettingActionListener: PartSettingActionListener) : BaseBottomView(ctx, backgroundAlpha) {
    interface PartSettingActionListener {
        fun onAction(action: Int)
    }

    override fun getLayoutId() = R.layout.layout_part_setting_window

    init {
        contentView.findViewById<View>(R.id.part_setting_delete_container).setOnClickListener {
            dismiss()
            partSettingActionListener.onAction(PART_SETTING_ACTION_DELETE)
        }
        contentView.findViewById<View>(R.id.part_setting_close_text).setOnClickListener { dismiss() }
    }
}

/**
 * The action code passed to onAction for delete, and the only code this window sends.
 */
const val PART_SETTING_ACTION_DELETE = 1
