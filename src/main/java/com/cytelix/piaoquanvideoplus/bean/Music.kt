/*
 * Holds one music track's metadata, rhythm data and suggested time range, and passes it between
 * Android components as a Parcelable. writeToParcel writes the fields in constructor order, and
 * the private Parcel constructor reads them back in that same order through CREATOR. Any field
 * that is added, removed or reordered must be changed on both sides together. The nullable list
 * and the nullable Boolean are each written with a leading presence flag.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

data class Music(
    var coverUrl: String? = "",
    val descr: String? = "",
    var duration: Long = 0,
    val id: Int = 0,
    val musicId: String? = "",
    val musicLabels: String? = "",
    var musicName: String? = "",
    var musicPath: String? = "",
    val musicSinger: String? = "",
    val musicTagInfos: MutableList<MusicTagInfo>? = ArrayList(),
    val originType: Int = 0,
    var speed: Int = 1,
    val refrainSdata: String? = "",
    val rhythmSdata: String? = "",
    var suggestRhythmEnd: Long = 0,
    var suggestRhythmStart: Long = 0,
    var newSuggestRhythmStart: Long=0,//最新算法计算出来的起始周期
    var suggestStart: Long = 0,
    var suggestEnd: Long = 0,
    var isHotData: Boolean? = false,
) : IBaseModelEntity(), Parcelable {
    private constructor(
        parcel: Parcel,
    ) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            // This runs when the flag is nonzero. The next int is the element count, used as the
            // list capacity and as the number of MusicTagInfo records to read, so an empty list
            // comes back empty, not null.
            parcel.readInt().let {
                (ArrayList<MusicTagInfo>(it).apply {
                    repeat(it) {
                        this.add(MusicTagInfo.CREATOR.createFromParcel(parcel))
                    }
                })
            }
        } else {
            null
        },
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        if (parcel.readInt() != 0) {
            // True is written as 1,1, false as 1,0 and null as a single 0, so all three states are
            // restored.
            parcel.readInt() != 0
        } else null

    )

    /**
     * This is not a constructor parameter, so it is neither parceled nor carried by copy(), and
     * both paths leave it at 0.
     */
    override var itemType: Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverUrl)
        parcel.writeString(descr)
        parcel.writeLong(duration)
        parcel.writeInt(id)
        parcel.writeString(musicId)
        parcel.writeString(musicLabels)
        parcel.writeString(musicName)
        parcel.writeString(musicPath)
        parcel.writeString(musicSinger)
        // A list of two tags writes 1, 2 and then the two tag records, while a null list writes
        // only 0.
        if (musicTagInfos != null) {
            parcel.writeInt(1)
            parcel.writeInt(musicTagInfos.size)
            musicTagInfos.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        parcel.writeInt(originType)
        parcel.writeInt(speed)
        parcel.writeString(refrainSdata)
        parcel.writeString(rhythmSdata)
        parcel.writeLong(suggestRhythmEnd)
        parcel.writeLong(suggestRhythmStart)
        parcel.writeLong(newSuggestRhythmStart)
        parcel.writeLong(suggestStart)
        parcel.writeLong(suggestEnd)
        if (isHotData != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isHotData == true) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * copy() is shallow, so the clone shares this object's musicTagInfos list instance.
     */
    public override fun clone(): IBaseModelEntity = this.copy() as IBaseModelEntity

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Music> {
        override fun createFromParcel(parcel: Parcel): Music {
            return Music(parcel)
        }

        override fun newArray(size: Int): Array<Music?> {
            return arrayOfNulls(size)
        }
    }
}
