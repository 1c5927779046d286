/*
 * Carries a user's sex, introduction and age-region code through Android Parcels: writeToParcel
 * writes them in declaration order, and Creator rebuilds the object by reading them back in that
 * order.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class UserExtInfoVO(val sex: Int = 1, val introduction: String = "",
						 val ageRegionCode: Int = 1) : Parcelable {

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<UserExtInfoVO> = Creator()
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(sex)
		parcel.writeString(introduction)
		parcel.writeInt(ageRegionCode)
	}

	class Creator : Parcelable.Creator<UserExtInfoVO> {
		override fun createFromParcel(parcel: Parcel): UserExtInfoVO {
			// Reads must follow writeToParcel's order of int, string, int, and a null introduction
			// throws here.
			return UserExtInfoVO(parcel.readInt(), parcel.readString()!!, parcel.readInt())
		}

		override fun newArray(size: Int): Array<UserExtInfoVO?> {
			return arrayOfNulls(size)
		}
	}
}
