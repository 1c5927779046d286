/*
 * Holds a list item's selection flag and playback Status, and carries both through a Parcel, with
 * the flag stored as an int and the status stored as its enum name.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.base

import android.os.Parcel
import android.os.Parcelable

data class ItemStatus(var select:Boolean = false, var status: Status = Status.IDLE):Parcelable {

    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (select) 1 else 0)
        dest.writeString(status.name)
    }

    companion object CREATOR : Parcelable.Creator<ItemStatus> {
        override fun createFromParcel(source: Parcel): ItemStatus {
            // Reads the fields back in the order writeToParcel wrote them; valueOf throws if the
            // stored name matches no Status constant.
            return ItemStatus(source.readInt() != 0,Status.valueOf(source.readString()))
        }
        override fun newArray(size: Int): Array<ItemStatus?> = arrayOfNulls(size)
    }
}
