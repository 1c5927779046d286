/*
 * Shows a tip bubble attached to the left of a given view, with no dimmed backdrop, and closes it
 * when its image is tapped or after five seconds. The handler is shared by onCreate, which posts
 * the timer, and onDismiss, which clears it, so closing the bubble by hand also cancels the
 * pending auto-close.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.HorizontalAttachPopupView
import com.lxj.xpopup.enums.PopupPosition
import com.cytelix.piaoquanvideoplus.R

class CanvasSettingTipsWindow(context: Context) : HorizontalAttachPopupView(context) {


    companion object {
        fun show(context: Context, atView: View) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isCenterHorizontal(true)
                .popupPosition(PopupPosition.Left)
                .atView(atView)
                .asCustom(CanvasSettingTipsWindow(context))
                .show()

        }
    }

    private var dismissHandler = Handler()

    override fun onCreate() {
        super.onCreate()


        findViewById<ImageView>(R.id.tips_image).setOnClickListener {
            dismiss()
        }

        // Auto-close after 5000 ms; the callback runs on the looper of the thread that built the
        // handler.
        dismissHandler.postDelayed({
            dismiss()
        }, 5000)
    }

    override fun onDismiss() {
        super.onDismiss()
        // A null token removes every callback posted to this handler, so the timer cannot fire
        // after the popup is gone.
        dismissHandler.removeCallbacksAndMessages(null)
    }

    override fun getPopupBackground(): Drawable {
        // A transparent background leaves only the layout's own artwork visible.
        return resources.getDrawable(android.R.color.transparent)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.window_canvas_tips
    }
}
