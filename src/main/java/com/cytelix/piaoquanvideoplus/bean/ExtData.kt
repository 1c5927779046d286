/*
 * Holds two nullable strings and a pre-request threshold, and moves them across Android Parcels:
 * writeToParcel writes the fields in a fixed order and CREATOR reads them back in that same order.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * abtestData 为从推荐接口返回的第一个extData中, 取出abtestData字段的值
 * preRequestSize 为推荐视频数量小于此值是自动拉取下一组
 */
data class ExtData(
    val abInfoData: String?,
    val abtestData: String?,
    var preRequestSize :Int = 2
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(abInfoData)
    parcel.writeString(abtestData)
    parcel.writeInt(preRequestSize)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField val CREATOR: Parcelable.Creator<ExtData> = object : Parcelable.Creator<ExtData> {
      override fun createFromParcel(parcel: Parcel): ExtData {
        // Reads must follow the write order of string, string, int, or the two strings would be
        // swapped.
        return ExtData(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt())
      }

      override fun newArray(size: Int): Array<ExtData?> {
        return arrayOfNulls(size)
      }
    }
  }
}
