/*
 * Carries the chosen audio material, the list of picked photos and videos, the entry scene, an
 * optional copy type and an optional origin project id between screens as a Parcelable. The
 * secondary constructor reads fields back in exactly the order writeToParcel writes them. The
 * nullable list and the nullable copyType are each preceded by a 1/0 presence flag. The remaining
 * helpers walk the list to count items, sum durations or pick a card point type.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.core.player.MediaType
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

data class ChooseMaterialModel(var audioMaterial: IBaseModelEntity? = RtythmMusicData(),
                               val videoMaterial: ArrayList<AlbumMediaItem>? = arrayListOf(),
                               var fromScene: Int = 5,
                               var copyType: Int? = null,
                               var originProjectId:String? = null
) : Parcelable {
    /**
     * Read order must mirror writeToParcel: audio parcelable, list flag, then size and items,
     * fromScene, copyType flag and value, originProjectId; reordering either side misreads every
     * later field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(ChooseMaterialModel::class.java.classLoader),
            if (parcel.readInt() != 0) {
                parcel.let { ins ->
                    val ret = arrayListOf<AlbumMediaItem>()
                    // For two items the parcel holds 1, 2, item, item; a flag of 0 means no size
                    // or items follow and the list becomes null.
                    val len = ins.readInt()
                    for (index in 0 until len) {
                        ret += AlbumMediaItem.CREATOR.createFromParcel(ins)
                    }
                    ret
                }
            } else null,
            parcel.readInt(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()) {
    }

    /**
     * True when the list is null, empty, or contains no video: a null list makes the filter result
     * null, and a list with no videos filters to empty.
     */
    fun isAllArePictures() = videoMaterial?.filter { it.isVideo() }.isNullOrEmpty()

    // copy type 3 marks a project being re-created
    fun isReCreateProject() = copyType == 3

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(audioMaterial, flags)
        if (videoMaterial != null) {
            parcel.writeInt(1)
            parcel.writeInt(videoMaterial.size)
            videoMaterial.forEach {
                // Items are written directly with flags 0 and read back through
                // AlbumMediaItem.CREATOR, so only AlbumMediaItem elements round-trip.
                it.writeToParcel(parcel, 0)
            }
        }  else {
            parcel.writeInt(0)
        }
        parcel.writeInt(fromScene)
        if (copyType != null) {
            parcel.writeInt(1)
            // The !! is needed because copyType is a var and cannot be smart-cast after the null
            // check.
            parcel.writeInt(copyType!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(originProjectId)
    }

    override fun describeContents(): Int {
        return 0
    }

    // maps the music's rhythm mode (default 2) to the card point type when re-creating
    fun getSuperCreateModel(): CardPointType? {
        if (audioMaterial is RtythmMusicData) {
            if (!isReCreateProject())
                return null;
            // Returns null when the audio is not RtythmMusicData, when the project is not a
            // re-creation, or when rhythmMode is outside 1..3; a null rhythmMode counts as 2 and
            // yields TEMPO.
            when ((audioMaterial as RtythmMusicData).rhythmMode ?: 2) {
                1 -> {
                    return CardPointType.SKIP
                }
                2 -> {
                    return CardPointType.TEMPO
                }
                3 -> {
                    return CardPointType.MUSIC
                }

            }
        }
        return null;
    }

    companion object CREATOR : Parcelable.Creator<ChooseMaterialModel> {
        override fun createFromParcel(parcel: Parcel): ChooseMaterialModel {
            return ChooseMaterialModel(parcel)
        }

        override fun newArray(size: Int): Array<ChooseMaterialModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each video adds its own duration and each non-video adds aveImageDuration, e.g. one 3000
     * video plus two images gives 3000 + 500 + 500 = 4000; a null list gives 0.
     */
    fun getAllMateriaDuration(aveImageDuration:Long = 500): Long {
        var duration = 0L
        videoMaterial?.forEach {
            if(it.isVideo()) {
                duration += it.duration
            } else {
                duration += aveImageDuration
            }
        }
        return  duration
    }

    /**
     * Counts only for IMAGE or VIDEO; any other MediaType, or a null list, returns 0.
     */
    fun getTotalMateriaSize(type:MediaType):Int {
        var size = 0
        videoMaterial?.forEach {
            when(type) {
                MediaType.IMAGE -> {
                    if(!it.isVideo()) {
                        size += 1
                    }
                }
                MediaType.VIDEO -> {
                    if(it.isVideo()) {
                        size += 1
                    }
                }
                else -> {}
            }
        }

        return  size
    }

    /**
     * Unlike getAllMateriaDuration, images add their own duration field here rather than an
     * average per image.
     */
    fun getTotalMateriaDuration(type: MediaType): Long {
        var duration= 0L
        videoMaterial?.forEach {
            when(type) {
                MediaType.IMAGE -> {
                    if(!it.isVideo()) {
                        duration += it.duration
                    }
                }
                MediaType.VIDEO -> {
                    if(it.isVideo()) {
                        duration += it.duration
                    }
                }
                else -> {}
            }
        }

        return  duration
    }
}
