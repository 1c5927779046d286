/*
 * Bottom popup offering three background-music actions: close, cancel the current music, and
 * reselect. show wraps the view in an XPopup builder, onCreate wires the three buttons, and each
 * click is passed to the listener set through setOnOptionBgMusicWindowCallback. Set the listener
 * before showing the popup so that no click goes unreported.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.NavigationBarUtils

/**
 * Description: 背景音乐编辑操作窗口
 * @Package: com.cytelix.piaoquanvideoplus.videocreate.view
 * @ClassName: BgMusicOptionsWindow
 */
class BgMusicOptionsWindow(context: Context) : BasePopupView(context) {
    private var onOptionBgMusicWindowListener: OnOptionBgMusicWindowListener? = null
    /**
     * Adds a bottom margin equal to the navigation bar height, but only when a bar exists and the
     * global setting read below is 0 or absent. The view must carry RelativeLayout.LayoutParams,
     * or the cast fails.
     */
    private fun virtualViewAdaptationConfig(view: View) {
        //存在导航栏
        val checkHasNavigationBar = NavigationBarUtils.checkHasNavigationBar(
            App.get().topActivity
        )
        if (checkHasNavigationBar) {
            val navigationBarParamsValue = Settings.Global.getInt(
                App.get().contentResolver, "force_fsg_nav_bar", 0
            )
            if (navigationBarParamsValue == 0) {
                //未开启全面屏手势时，底部留出导航栏高度
                val navigationBarHeight =
                    NavigationBarUtils.getNavigationBarHeight(App.get().topActivity)
                val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
                layoutParams.bottomMargin = navigationBarHeight
                view.layoutParams = layoutParams
            }
        }
    }

    /**
     * Caps the popup at the full screen height reported by App.
     */
    override fun getMaxHeight(): Int {
        return App.get().screenHeight
    }

    override fun onCreate() {
        super.onCreate()
        // Close and cancel notify the listener first, then dismiss. Reselect below only notifies
        // and leaves the window open. With no listener set, clicks only dismiss.
        findViewById<TextView>(R.id.close_window_button).setOnClickListener {
            onOptionBgMusicWindowListener?.onDismiss()
            dismiss()
        }
        findViewById<TextView>(R.id.close_bgmusic_window).setOnClickListener {
            onOptionBgMusicWindowListener?.onCancelBgMusic()
            dismiss()
        }
        findViewById<TextView>(R.id.reselect_bgmusic_window).setOnClickListener {
            onOptionBgMusicWindowListener?.onReSelectBgMusic()
        }
    }

    /**
     * Dragging is enabled, and an outside tap dismisses without calling onDismiss, which fires
     * only from the close button.
     */
    fun show(context: Context) {
        val popupView = XPopup.Builder(context)
            .moveUpToKeyboard(false)
            .hasShadowBg(true)
            .enableDrag(true)
            .dismissOnTouchOutside(true)
            .asCustom(this)
        popupView.show()
    }

    override fun getPopupLayoutId(): Int {
        return R.layout.layout_bgmusic_options_window
    }

    interface OnOptionBgMusicWindowListener {
        fun onDismiss()
        fun onCancelBgMusic()
        fun onReSelectBgMusic()
    }

    fun setOnOptionBgMusicWindowCallback(listener: BgMusicOptionsWindow.OnOptionBgMusicWindowListener) {
        onOptionBgMusicWindowListener = listener
    }
}
