package com.cytelix.piaoquanvideoplus.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Bottom sheet on a PopupWindow: the content is inflated from [getLayoutId] when the window is
 * built (so subclasses can look up their views in `init`), [show] puts it at the bottom of the
 * activity, and with backgroundAlpha the activity is dimmed while it shows.
 */
abstract class BaseBottomView(private val ctx: Context, private val backgroundAlpha: Boolean) : PopupWindow(ctx) {

    interface MenuClickListener {
        fun onClick(view: View, popupWindow: PopupWindow)

        fun onCancel() {}
    }

    abstract fun getLayoutId(): Int

    init {
        contentView = LayoutInflater.from(ctx).inflate(getLayoutId(), null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun activity(): Activity? {
        var c: Context? = ctx
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    private fun setWindowAlpha(alpha: Float) {
        val window = activity()?.window ?: return
        window.attributes = window.attributes.also { it.alpha = alpha }
    }

    open fun show() {
        val activity = activity() ?: return
        if (activity.isFinishing) return
        if (backgroundAlpha) setWindowAlpha(0.5f)
        showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    override fun dismiss() {
        super.dismiss()
        if (backgroundAlpha) setWindowAlpha(1f)
    }
}
