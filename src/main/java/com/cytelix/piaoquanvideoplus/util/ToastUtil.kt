/*
 * onMain routes every show and cancel to the main thread. It runs the action at once when the
 * caller is already there, and otherwise posts it to a Handler on the main Looper. The shared
 * toast field is read and written only inside those main-thread actions, and each new toast
 * cancels the one stored there before replacing it.
 */
package com.cytelix.piaoquanvideoplus.util

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.cytelix.piaoquanvideoplus.App

/**
 * One toast at a time: a new message replaces the one showing. Callable from any thread.
 */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var toast: Toast? = null

    @JvmStatic
    fun showToast(msg: String?) {
        show(msg, false)
    }

    /**
     * For ROMs (MIUI) that prefix a toast built with text with the app name: the toast is built
     * empty and the text set afterwards.
     */
    @JvmStatic
    fun showXMToast(msg: String?) {
        show(msg, true)
    }

    /**
     * The same toast on a [bgColor] background with [textColor] text.
     */
    @JvmStatic
    fun showXMToast(msg: String?, bgColor: Int, textColor: Int) {
        // Null or empty text returns before anything else runs, so the toast currently showing
        // stays up.
        if (msg.isNullOrEmpty()) return
        onMain {
            toast?.cancel()
            val text = TextView(App.get()).apply {
                this.text = msg
                gravity = Gravity.CENTER
                setTextColor(textColor)
                setBackgroundColor(bgColor)
                // These padding values are raw pixels.
                setPadding(36, 24, 36, 24)
            }
            toast = Toast(App.get()).apply {
                duration = Toast.LENGTH_SHORT
                // A custom view replaces the standard toast layout, so the text and colours set
                // above are all that is shown.
                view = text
                show()
            }
        }
    }

    @JvmStatic
    fun cancleToast() {
        onMain {
            toast?.cancel()
            // Clearing the field leaves the next show nothing to cancel.
            toast = null
        }
    }

    private fun show(msg: String?, setTextAfter: Boolean) {
        if (msg.isNullOrEmpty()) return
        onMain {
            // Cancelling first means at most one toast from this object is on screen.
            toast?.cancel()
            val t = if (setTextAfter) {
                Toast.makeText(App.get(), "", Toast.LENGTH_SHORT).apply { setText(msg) }
            } else {
                Toast.makeText(App.get(), msg, Toast.LENGTH_SHORT)
            }
            toast = t
            t.show()
        }
    }

    private fun onMain(action: () -> Unit) {
        // On the main thread the action runs synchronously. Elsewhere it runs later, so the toast
        // may not exist yet when the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }
}
