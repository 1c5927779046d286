/*
 * Draft popup callbacks that default to doing nothing, so only the inherited onClose must be
 * implemented.
 */
package com.cytelix.piaoquanvideoplus.videocreate.callback

interface OnDraftPopHandleListener :OnPopupCloseListener{

    fun onRename(it: String){}
    fun onEdit(){}
    fun onDel(){}
    fun onGoPush(){}
    /**
     * 复制
     */
    fun onCopy(){}
}
