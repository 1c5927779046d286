/*
 * Singleton click listener whose onClick ignores every click it receives.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.view.View

internal object EmptyClickListener8 : View.OnClickListener {
    override fun onClick(v: View?) {
        // Do nothing
    }
}
