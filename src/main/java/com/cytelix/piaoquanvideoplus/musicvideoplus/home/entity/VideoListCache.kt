/*
 * Keeps one user's video list as a JSON string in an ORMLite table row and lets the row be passed
 * through a Parcel. videoEntityToJson fills the lists column from a VideoEntity, and
 * jsonToVideoEntity turns it back, giving an empty VideoEntity when parsing fails. The Parcel
 * constructor and writeToParcel must handle the same five fields in the same order.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity

import android.os.Parcel
import android.os.Parcelable
import com.blankj.utilcode.util.AppUtils
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser

/**
 * Version and user are unique together: one row for each user on each app version, so another
 * user's or another version's row never conflicts on insert. Defaults are taken when the object
 * is built; userId is 0 when there is no current user.
 */
@DatabaseTable(tableName = "cardpoint_videolists")
data class VideoListCache(
        @DatabaseField(generatedId = true)
        var id : Long = 0,
        @DatabaseField(columnName = "createTime")
        var createTime : String? = Utils.getCurDate(),
        @DatabaseField(columnName = "version", uniqueCombo = true)
        var version : Int = AppUtils.getAppVersionCode(),
        @DatabaseField(columnName = "user", uniqueCombo = true)
        var userId : Int = getCurrentUser()?.uid ?: 0,
        @DatabaseField(columnName = "data")
        var lists: String = ""
): Parcelable {
        /**
         * Reads id, createTime, version, userId and lists in exactly the order writeToParcel
         * writes them; changing one side without the other shifts every later field. The !! holds
         * for parcels written by this class, because lists is non-null and is always written.
         */
        constructor(parcel: Parcel) : this(
                parcel.readLong(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!) {
        }

        /**
         * Any throwable from parsing, such as malformed JSON, is logged and swallowed, so callers
         * get a fresh empty VideoEntity instead of an exception.
         */
        fun jsonToVideoEntity() : VideoEntity {
                try {
                        val entity = JsonUtil.json2T(lists, VideoEntity::class.java)
                        LogUtils.d("jsonToVideoEntity success=", "$entity")
                        return entity
                } catch (throwable: Throwable) {
                        LogUtils.d("jsonToVideoEntity onFailure=", throwable.message.toString())
                }
                return VideoEntity()
        }

        /**
         * Only a successful serialization replaces lists; on failure the field keeps its previous
         * value, so a row inserted afterwards stores that older data.
         */
        fun videoEntityToJson(videoBean: VideoEntity) {
                try {
                        val json = JsonUtil.t2Json2(videoBean)
                        lists = json
                        LogUtils.d("videoEntityToJson success=", json.toString())
                } catch (throwable: Throwable) {
                        LogUtils.d("videoEntityToJson onFailure=", throwable.message.toString())
                }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeLong(id)
                parcel.writeString(createTime)
                parcel.writeInt(version)
                parcel.writeInt(userId)
                parcel.writeString(lists)
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android finds this Creator through the static CREATOR name to rebuild instances, which
         * is why the companion object carries that name.
         */
        companion object CREATOR : Parcelable.Creator<VideoListCache> {
                override fun createFromParcel(parcel: Parcel): VideoListCache {
                        return VideoListCache(parcel)
                }

                override fun newArray(size: Int): Array<VideoListCache?> {
                        return arrayOfNulls(size)
                }
        }

}
