/*
 * A shared click listener that ignores every click it receives.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

import android.view.View

object EmptyClickListener:View.OnClickListener{
    override fun onClick(view: View?) {
        // Intentionally does nothing
    }

}
