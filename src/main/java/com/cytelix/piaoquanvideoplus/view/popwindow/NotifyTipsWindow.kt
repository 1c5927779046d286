/*
 * A centered popup with an optional title and subtitle and one confirm button. A blank title or
 * subtitle hides its text view, and the button dismisses the popup before calling the given
 * listener.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.R

class NotifyTipsWindow(
    context: Context,
    private val confirmText: String,
    private val title: String = "",
    private val subTitle: String = "",
    private val clickListener: View.OnClickListener
) : CenterPopupView(context) {


    override fun onCreate() {
        super.onCreate()

        // isBlank treats a whitespace-only title like the default empty string, so the view is
        // hidden.
        if (title.isBlank()) {
            findViewById<TextView>(R.id.center_title_text).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.center_title_text).text = title
        }

        if (subTitle.isBlank()) {
            findViewById<TextView>(R.id.center_sub_title_text).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.center_sub_title_text).text = subTitle
        }

        findViewById<TextView>(R.id.center_confirm_button).text = confirmText
        findViewById<TextView>(R.id.center_confirm_button).setOnClickListener {
            // dismiss runs first, so the popup is already closing when the listener runs; the
            // listener receives the button view.
            dismiss()
            clickListener.onClick(it)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_notify_tips_window
    }

}
