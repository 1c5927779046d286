/*
 * Asks the InputMethodManager to hide the soft keyboard for the window that the given view is
 * attached to.
 */
package com.cytelix.piaoquanvideoplus.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    @JvmStatic
    fun hideKeyboard(view: View) {
        // Because of the as? cast, a missing service or one of another type makes the call do
        // nothing.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
