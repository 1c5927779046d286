/*
 * On a long press, shows a toast with whatever string the shared reference holds at that moment,
 * then returns true to consume the event.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View

import com.cytelix.piaoquanvideoplus.util.ToastUtil

import kotlin.jvm.internal.Ref

internal class ProgressNameLongClickListener (private val proName: Ref.ObjectRef<String>): View.OnLongClickListener{
    override fun onLongClick(v: View?): Boolean {
        ToastUtil.showXMToast(proName.element)
        return true
    }
}
