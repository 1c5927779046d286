/*
 * Shows an animated GIF hint beside a view, with no animation and no dimmed backdrop. The hint
 * closes when the GIF is tapped or after five seconds. Playback starts in onCreate and stops in
 * onDismiss, and the same dismiss path clears the timer.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.HorizontalAttachPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.view.gif.GifImageView

class MediaDragSwipeWindow(context: Context) : HorizontalAttachPopupView(context) {

    companion object {
        fun show(context: Context, atView: View) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isCenterHorizontal(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .popupPosition(PopupPosition.Right)
                .atView(atView)
                .offsetY(-atView.getHeight())
                .offsetX(getDp(-22))
                .asCustom(MediaDragSwipeWindow(context)).show()
        }
    }

    private var dismissHandler = Handler()

    override fun onDismiss() {
        super.onDismiss()
        // Stops the GIF that onCreate started, so it does not keep playing after the popup closes.
        findViewById<GifImageView>(R.id.gif_image).stopPlay()
        // Removes the pending five-second close so it cannot run after a manual dismiss.
        dismissHandler.removeCallbacksAndMessages(null)
    }

    override fun onCreate() {
        super.onCreate()
        // The GIF is loaded by the asset name given to startPlay.
        findViewById<GifImageView>(R.id.gif_image).startPlay("create_media_drag_swip.gif")
        findViewById<GifImageView>(R.id.gif_image).setOnClickListener {
            dismiss()
        }

        dismissHandler.postDelayed({
            dismiss()
        }, 5000)
    }

    override fun getPopupBackground(): Drawable {
        return resources.getDrawable(android.R.color.transparent)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.window_media_drag_swipe
    }
}
