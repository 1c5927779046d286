/*
 * Base list entity that carries each item's selection state and reports one item type, 0, to
 * multi-item adapters. Its Parcelable support writes only a marker int, and the Creator turns that
 * into a blank base instance. Subclass fields therefore do not survive parcelling unless a
 * subclass writes them itself.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.cytelix.piaoquanvideoplus.util.ExposureBean

open class IBaseModelEntity : ExposureBean(), MultiItemEntity, Parcelable, LoadMoreModule, Cloneable {
    protected var _status: ItemStatus = ItemStatus()
    /**
     * Never returns null, because a null _status is replaced with a new ItemStatus first.
     */
    val itemStatus: ItemStatus
        get() {
            if (_status == null) {
                _status = ItemStatus()
            }
            return _status!!
        }

    /**
     * Every entity is one view type unless a subclass overrides this.
     */
    override val itemType: Int
        get() = 0

    /**
     * Public, so list items can be copied by callers outside the class (shallow field copy).
     */
    public override fun clone(): Any = super.clone()

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }



    class Creator : Parcelable.Creator<IBaseModelEntity> {
        override fun createFromParcel(source: Parcel): IBaseModelEntity? {
            // A non-zero marker yields a new, empty base instance, and a zero marker yields null.
            return if (source.readInt() != 0) IBaseModelEntity() else null
        }

        override fun newArray(size: Int): Array<IBaseModelEntity?> {
            return arrayOfNulls(size);
        }
    };

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<*> = Creator()
    }
}
