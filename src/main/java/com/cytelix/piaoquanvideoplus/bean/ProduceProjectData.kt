/*
 * Holds a video project's re-creation metadata and flattens it into an Android Parcel so it can
 * travel between components. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same sequence, and the nullable parentVideoId carries an int presence marker.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class ProduceProjectData(
    val canReproduce: Int = 0, //是否可再创作 1是 0否
    val projectId: String? = "", //当前工程id
    val reProduceCount: Int = 0, //再创作数量
    val reProduceVideoFlag: Int = 0,//是否为再创作视频
    val parentProjectId: String? = null,// 再创作视频父工程id
    val parentVideoId: Int? = null,// 再创作视频父视频id
    val rootProjectId: String? = null,// 再创作根工程id
    val rhythmMusicFlag: Int = 0,  //有声再创作作品
    val rhythmMusicName: String? = "",  //有声再创作 音频范围
    var rhythmMode: Int = 2, //卡片播放模式,1 根据音乐节奏 2随机
) : Parcelable {
    /**
     * The write order must match the constructor argument order in createFromParcel, because
     * changing one side only shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(canReproduce)
        parcel.writeString(projectId)
        parcel.writeInt(reProduceCount)
        parcel.writeInt(reProduceVideoFlag)
        parcel.writeString(parentProjectId)
        // presence marker followed by the value, or a single 0 when absent
        if (parentVideoId != null) {
            parcel.writeInt(1)
            parcel.writeInt(parentVideoId)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(rootProjectId)
        parcel.writeInt(rhythmMusicFlag)
        parcel.writeString(rhythmMusicName)
        parcel.writeInt(rhythmMode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProduceProjectData> {
            // The marker is read first, so the ints 1 then 42 give parentVideoId 42, while a lone
            // 0 gives null and reads no further int.
            override fun createFromParcel(parcel: Parcel) = ProduceProjectData(
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt()
            )

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int) = arrayOfNulls<ProduceProjectData?>(size)
        }
    }
}
