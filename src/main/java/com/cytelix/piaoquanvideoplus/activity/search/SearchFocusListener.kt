/*
 * Logs each focus change of the view it is attached to, at error level, under the searchActivity
 * tag.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import android.util.Log
import android.view.View

object SearchFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        Log.e("searchActivity", "hasFocus = $hasFocus")
    }
}
