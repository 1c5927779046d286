/*
 * Centered confirm dialog with an optional title and subtitle and a single button. Title and
 * subtitle default to empty, and either one is hidden when blank. A button tap closes the dialog
 * and then forwards the tap to the caller's listener.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.R

class CenterTipsWindow(
    context: Context,
    private val confirmText: String,
    private val title: String = "",
    private val subTitle: String = "",
    private val clickListener: View.OnClickListener) : CenterPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // isBlank also treats whitespace-only text such as "  " as missing, so the view is removed
        // rather than shown as an empty row.
        if (title.isBlank()) {
            findViewById<TextView>(R.id.center_title_text).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.center_title_text).text = title
        }
        if (subTitle.isBlank()) {
            findViewById<TextView>(R.id.center_sub_title_text).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.center_sub_title_text).text = subTitle
        }
        findViewById<TextView>(R.id.center_confirm_button).text = confirmText
        findViewById<TextView>(R.id.center_confirm_button).setOnClickListener {
            // The dialog closes before the listener runs, and the listener receives the confirm
            // button as its view.
            dismiss()
            clickListener.onClick(it)
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_center_tips_window
    }
}
