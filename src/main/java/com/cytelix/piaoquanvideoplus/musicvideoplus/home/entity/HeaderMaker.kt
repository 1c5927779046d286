/*
 * Describes a tag with a name, an optional emoji and a tab id, and writes it to and reads it from
 * a Parcel as string, nullable string, then int.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

@Keep
data class HeaderMaker(
    var tagName: String,
    var tagEmj: String?,
    var tabId:Int = 0
): IBaseModelEntity(), Parcelable {
    override var itemType: Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tagName)
        parcel.writeString(tagEmj)
        parcel.writeInt(tabId)
    }

    companion object CREATOR : Parcelable.Creator<HeaderMaker> {
        override fun createFromParcel(parcel: Parcel): HeaderMaker {
            // Reads fields in the same order writeToParcel wrote them; a null tagName throws here.
            return HeaderMaker(parcel.readString()!!,parcel.readString(),parcel.readInt())
        }

        override fun newArray(size: Int): Array<HeaderMaker?> {
            return arrayOfNulls(size)
        }
    }

    }
