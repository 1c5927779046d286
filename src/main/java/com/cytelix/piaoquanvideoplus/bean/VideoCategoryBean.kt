/*
 * Holds a video category with an optional tree of child categories, and lets it pass between
 * Android components as a Parcelable. writeToParcel writes the id, name and tag set, then a
 * presence flag, a count and each child in turn. The Creator reads those values back in exactly
 * that order, so the two must change together. Equality uses only the id and name, so children and
 * tagSet never affect it.
 */
package com.cytelix.piaoquanvideoplus.bean

import android.os.Parcel
import android.os.Parcelable

data class VideoCategoryBean(
        val categoryId: Int,
        var categoryName: String?,
        val tagSet: String,
        var childCategoryList: List<VideoCategoryBean>?
) : Parcelable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as VideoCategoryBean

        if (categoryName != other.categoryName) return false
        if (categoryId != other.categoryId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null name starts the hash at 1 instead of failing.
        var result = categoryName?.hashCode() ?: 1
        result = 31 * result + (categoryId xor (categoryId ushr 32))
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryId)
        parcel.writeString(categoryName)
        parcel.writeString(tagSet)
        // Writing 1 or 0 first lets the reader tell a null list apart from an empty one.
        if (childCategoryList != null) {
            val list = childCategoryList as Collection<VideoCategoryBean>
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach {
                // Each child writes its own children too, so a nested tree is written depth-first.
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun toString(): String {
        return "VideoCategoryBean(categoryId=$categoryId, categoryName=$categoryName, tagSet=$tagSet, childCategoryList=$childCategoryList)"
    }

    class Creator : Parcelable.Creator<VideoCategoryBean> {
        override fun createFromParcel(parcel: Parcel): VideoCategoryBean {
            return VideoCategoryBean(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) {
                        val listSize: Int = parcel.readInt()
                        val list: MutableList<VideoCategoryBean?> = mutableListOf()
                        (0 until listSize).forEach {
                            // Each child is read recursively, mirroring the depth-first write.
                            list.add(VideoCategoryBean.CREATOR.createFromParcel(parcel))
                        }
                        list as List<VideoCategoryBean>
                    } else null)
        }

        override fun newArray(size: Int): Array<VideoCategoryBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoCategoryBean> = VideoCategoryBean.Creator()
    }


}
