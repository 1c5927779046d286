/*
 * Pairs an optional list of musics with an optional list of tags and parcels both by hand. Each
 * list is written as a presence flag (1 or 0), then, only if it is present, its size followed by
 * each element's own parcel record. The Creator mirrors this, so a null list comes back as null
 * and an empty list comes back empty.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import java.util.ArrayList

data class MusicPointListEntityItem(
    var musics: List<Music>? = ArrayList(),
            var tags: List<Tag>? = ArrayList()
                                   ):
    IBaseModelEntity(),
    Parcelable {
    /**
     * itemType is not written to the parcel, so a restored item always has 0.
     */
    override var itemType: Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            // For example, two musics write 1, 2 and then two element records. A null list writes
            // only 0, with no size.
            if(musics!=null){
                writeInt(1)
                writeInt(musics!!.size)
                musics!!.forEach {
                    it.writeToParcel(dest,0)
                }
            }else{
                writeInt(0)
            }

            if(tags!=null){
                writeInt(1)
                writeInt(tags!!.size)
                tags!!.forEach {
                    it.writeToParcel(dest,0)
                }
            }else{
                writeInt(0)
            }
        }

    }

    companion object{
        @JvmField
        val CREATOR:Creator = Creator()
    }

    class Creator : Parcelable.Creator<MusicPointListEntityItem>{
        override fun createFromParcel(dest: Parcel): MusicPointListEntityItem {
            var musics: ArrayList<Music>? = null
            var tags: ArrayList<Tag>? = null
            dest.run {
                // A zero flag means the list was null, so no size follows and musics stays null.
                if(readInt()!=0){
                    val tempSize = readInt()
                    musics = ArrayList(tempSize)
                    // tempSize downTo 1 runs tempSize times. A size of 0 runs no iterations and
                    // leaves an empty list.
                    for(i in tempSize downTo 1){
                        musics!!.add(Music.CREATOR.createFromParcel(dest!!))
                    }
                }

                if(readInt()!=0){
                    val tempSize = readInt()
                    tags = ArrayList(tempSize)
                    for(i in tempSize downTo 1){
                        // Tag's creator is fetched by reflection from its static CREATOR field,
                        // with null as the receiver because the field is static.
                        tags!!.add((Tag::class.java.getField("CREATOR").get(null) as Parcelable.Creator<Tag>).createFromParcel(dest!!))
                    }
                }

            }

            return MusicPointListEntityItem( musics,tags)
        }

        override fun newArray(p0: Int): Array<MusicPointListEntityItem?> {
            return arrayOfNulls(p0)
        }

    }



}
