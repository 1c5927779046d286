/*
 * Shared listener that calls login with one fixed string, whichever view is clicked.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View
import com.cytelix.piaoquanvideoplus.util.login

internal object MinePageLoginClickListener : View.OnClickListener {
    override fun onClick(v: View?) { login("shanyinApp-mine") }
}
