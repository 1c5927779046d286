/*
 * Maps one draft to a row of the ORMLite table DraftBean; the draft's content is the JSON string
 * in the createlist column. The constructor defaults fill in the current date, empty strings,
 * zeros and the current user's uid, and createId stays null when there is no current user. draftId
 * is declared unique, so the database rejects a second row with the same draftId. The methods
 * below stamp app version fields, derive a new draft from this one and print it.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser

/**
 * 描述:卡点视频草稿草稿实体
 * 核心数据仍为create的json字符串
 */
@DatabaseTable(tableName = "DraftBean")
data class DraftBean(
        @DatabaseField(generatedId = true)
        var id: Long? = 0,
    //添加时间 create时间
    @DatabaseField(columnName = "createTime")
        var createTime: String? = Utils.getCurDate(),
    //草稿id 唯一
    @DatabaseField(columnName = "draftId", unique = true)
        var draftId: String? = "",
    @DatabaseField(columnName = "bgmData")
        var bgmData: String? = "",
    @DatabaseField(columnName = "createlist")
        var json: String? = "",
    @DatabaseField(columnName = "versionCode")
        var versionCode: Int? = 0,
    @DatabaseField(columnName = "app_version_name")
        var app_version_name: String? = "",
    @DatabaseField(columnName = "app_version_code")
        var app_version_code: Int? = 0,
    @DatabaseField(columnName = "global_info")
        var globalInfo: String? = "",
        //当前用户的id
    @DatabaseField(columnName = "createId")
        var createId: Long? = getCurrentUser()?.uid?.toLong()
) {

    /**
     * Writes a fixed version name and code into this bean; it has no effect on stored rows until
     * the bean is saved.
     */
    fun updateAppVersionInfo() {
        this.app_version_name = "1.3.1"
        this.app_version_code = 11
    }


    /**
     * Carries over only bgmData, json and globalInfo. id, createTime and createId take their
     * constructor defaults again, and the app version fields go back to empty and 0.
     */
    fun copy(draftId: String?, versionCode: Int?): DraftBean {
        return DraftBean(draftId = draftId,
                bgmData = this.bgmData,
                json = this.json,
                versionCode = versionCode,
                globalInfo = this.globalInfo)
    }

    /**
     * globalInfo is left out of this text, while all the other fields appear.
     */
    override fun toString(): String {
        return "DraftBean(id=$id, createTime=$createTime, draftId=$draftId, bgmData=$bgmData, json=$json, " +
                "versionCode=$versionCode, app_version_name=$app_version_name, " +
                "app_version_code=$app_version_code, createId=$createId)"
    }
}
