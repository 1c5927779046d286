/*
 * Long-press listener that toasts the string held in a shared Ref. The value is read at press
 * time, so later updates to the Ref are shown.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.view.View
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import kotlin.jvm.internal.Ref

class ProNameLongClickListener(private val proName: Ref.ObjectRef<*>) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        ToastUtil.showToast(proName.element as String?)
        // Returning true consumes the long press.
        return true
    }
}
