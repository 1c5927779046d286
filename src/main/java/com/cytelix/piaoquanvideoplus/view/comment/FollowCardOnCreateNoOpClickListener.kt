/*
 * A singleton click listener with an empty onClick; the one instance is shared by every view it is
 * set on.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.view.View

/**
 * 空点击事件
 */
internal object FollowCardOnCreateNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {

    }
}
