/*
 * Represents one draft box list entry, mixing flags used only by the list UI with fields from the
 * backend, and is Serializable. updateDraftBoxItem refreshes an existing entry in place, while
 * clone builds a separate entry for a copied draft.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import java.io.Serializable

data class ListUserDraftBoxItem(
    var isSelected:Boolean = false,//非实体数据列，用来标志草稿箱删除的功能的
    var isDownload: Boolean = false,//非实体数据列，用来标志是否可以点击列表进入编辑的
    var draftFirstVideoThumbnail: String = "",     // 草稿的缩略图
    var draftCreateTime: String = "",//非实体数据列，展示为“n天前”
    var duration: Long? = 0,//非实体数据列, 视频时长，毫秒
    var coverUrl: String? = null,//非实体数据列
    var draftboxId: String? = null, // 草稿箱Id，后端返回的，作为编辑时的dartId传递到后端。
    var projectId: Any? = null, //草稿箱Id，可用来查询获取草稿item详情
    var title: String? = null,
    var dataVersionCode: Int = 0, //草稿箱的版本
    var updateTimestamp: Long = 0 //创建的草稿箱以及编辑保存都会更新时间
) : Serializable {

    //草稿box更新
    fun updateDraftBoxItem(oldDraftItem: ListUserDraftBoxItem) {
        //用当前草稿项的标题、时间、Id和版本更新oldDraftItem
        oldDraftItem.title = this@ListUserDraftBoxItem.title
        // Only these four fields change on oldDraftItem; its flags, thumbnail, cover, duration and
        // projectId keep their old values.
        oldDraftItem.updateTimestamp = this@ListUserDraftBoxItem.updateTimestamp
        oldDraftItem.draftboxId = this@ListUserDraftBoxItem.draftboxId
        oldDraftItem.dataVersionCode = this@ListUserDraftBoxItem.dataVersionCode
    }

    // 复制本地草稿
    fun clone(dartId: String, title: String): ListUserDraftBoxItem {
        // Fields not set below, such as projectId, thumbnail and both flags, keep their
        // constructor defaults.
        val listUserDraftBoxItem = ListUserDraftBoxItem()
        listUserDraftBoxItem.title = title
        listUserDraftBoxItem.updateTimestamp = this@ListUserDraftBoxItem.updateTimestamp
        listUserDraftBoxItem.draftboxId = dartId
        // The copy starts at version 0, whatever this item's version is.
        listUserDraftBoxItem.dataVersionCode = 0
        listUserDraftBoxItem.coverUrl = this@ListUserDraftBoxItem.coverUrl
        listUserDraftBoxItem.duration = this@ListUserDraftBoxItem.duration
        return listUserDraftBoxItem
    }

}
