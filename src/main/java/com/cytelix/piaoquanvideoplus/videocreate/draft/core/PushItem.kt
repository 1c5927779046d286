/*
 * Lists the draft-related events to report, each as a fixed triple of page source, object type and
 * business type. They cover clicks and views on the draft list and its entry points, per-draft
 * actions such as edit, publish, rename, copy and delete, and the start and success of material
 * uploads and downloads.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core

/**
 * Each entry keeps its three strings as read-only properties; the per-draft action and material
 * entries carry an empty pageSource, while the list, entry-point and view events name their page.
 */
enum class PushItem(val pageSource: String, val objectType: String, val businessType: String) {

    //草稿列表item点击事件
    CLICK_DRAFT_LISTS_ITEM(
        "shanyinApp-projectList",
        "shanyinApp_editProject",
        "buttonClick"
    ),

    //弹窗点击我的草稿入口
    CLICK_IN_MY_DRAFT_CRREATE_POPUP(
        "shanyinApp-videoCompose_guid",
        "shanyinApp_clickOpenProjectListButton",
        "buttonClick"
    ),

    //fragment点击我的草稿入口
    CLICK_IN_MY_DRAFT_CRREATE_FRAGMENT(
        "shanyinApp-mine",
        "shanyinApp_clickOpenProjectListButton",
        "buttonClick"
    ),

    //查看草稿列表item
    SEE_DRAFT_ITEM("shanyinApp-projectList", "shanyinApp_viewProject", "buttonView"),

    /**************************************************************草稿列表点击事件上报**********************************************************************/

    //编辑工程
    CLICK_DRAFT_ITEM_EDIT("", "shanyinApp_clickEditProject", "buttonClick"),

    //发布工程
    CLICK_DRAFT_ITEM_GOPUSH("", "shanyinApp_clickPublishProject", "buttonClick"),

    //工程改名
    CLICK_DRAFT_ITEM_RENAME("", "shanyinApp_clickRenameProject", "buttonClick"),

    //复制工程
    CLICK_DRAFT_ITEM_COPY("", "shanyinApp_clickCopyProject", "buttonClick"),

    //删除工程
    CLICK_DRAFT_ITEM_DEL("", "shanyinApp_clickDeleteProject", "buttonClick"),

    /**************************************************************草稿兼容素材上报**********************************************************************/
    MATERIAL_DRAFT_UPLOAD_START("", "shanyinApp_uploadMaterial", "uploadMaterial"),

    MATERIAL_DRAFT_UPLOAD_SUCCEED("", "shanyinApp_uploadMatrialSuccess", "uploadMaterialSuccess"),

    /**
     * Download events, like upload events, pair a start entry with a success entry whose
     * businessType adds a Success suffix.
     */
    MATERIAL_DRAFT_DOWNLOAD_START("", "shanyinApp_downloadMaterial", "downloadMaterial"),

    MATERIAL_DRAFT_DOWNLOAD_SUCCEED(
        "", "shanyinApp_downloadMaterialSuccess", "downloadMaterialSuccess"
    ),
}
