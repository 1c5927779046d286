/*
 * Selection callbacks for a draft list. onClose has an empty default, but allSelected,
 * onDelSelectedDraft and unSelected must be implemented.
 */
package com.cytelix.piaoquanvideoplus.videocreate.callback

interface OnHandleListener : OnPopupCloseListener {
    /**
     * 是否为全选
     */
    fun allSelected(mAllSelected: Boolean)

    /**
     * 删除选中的草稿
     */
    fun onDelSelectedDraft()

    override fun onClose() {}

    fun unSelected(mAllSelected: Boolean)
}
