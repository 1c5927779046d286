/*
 * List entity holding one cover path that can be written to and rebuilt from a Parcel.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

data class ConverEntity(var path: String) : IBaseModelEntity(), Parcelable {
    private var mItemType = 0

    /**
     * Returns mItemType, which starts at 0.
     */
    override val itemType: Int get() {
        return mItemType
    }

    /**
     * Only path is written, so an entity rebuilt by CREATOR has its item type back at 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
    }

    companion object CREATOR : Parcelable.Creator<ConverEntity> {
        override fun createFromParcel(parcel: Parcel): ConverEntity {
            // The !! throws a NullPointerException if the parcel yields a null string where path
            // was written.
            return ConverEntity(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<ConverEntity?> {
            return arrayOfNulls(size)
        }
    }
}
