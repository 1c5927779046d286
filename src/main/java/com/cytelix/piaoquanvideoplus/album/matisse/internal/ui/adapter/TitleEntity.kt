/*
 * List entity carrying one title string, parcelled by writing that string and reading it back.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

data class TitleEntity(var title: String) : IBaseModelEntity() {
    /**
     * The item type is 0 for every title.
     */
    override val itemType: Int get() {
       return 0
    }

    /**
     * Only title is written, and createFromParcel reads it back as the single string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<TitleEntity> {
        override fun createFromParcel(parcel: Parcel): TitleEntity {
            // The !! throws if the parcel yields a null string.
            return TitleEntity(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TitleEntity?> {
            return arrayOfNulls(size)
        }
    }
}
