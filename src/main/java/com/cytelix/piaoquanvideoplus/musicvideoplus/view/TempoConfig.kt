/*
 * A parcelable tempo setting made of two optional custom values and a type code, which is compared
 * against the companion constants to tell which mode is active. writeToParcel and CREATOR must
 * stay in step: both handle customFast, customSlow and type in that order, each as an int presence
 * flag followed by the double when present. Equality uses only these three values.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.os.Parcel
import android.os.Parcelable

import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

/**
 * 音乐节拍配置项
 */
data class TempoConfig(
    var customFast: Double? = Double.MIN_VALUE,
    var customSlow: Double? = Double.MIN_VALUE,
    /**
     * 节拍类型，取值见 TEMPO、SKIP、ALL_IMAGE、CUSTOM_TEMPO、CUSTOM_SKIP、CUSTOM_ALL_IMAGE
     */
    var type: Double? = 0x11111.toDouble(),
) : IBaseModelEntity(), Parcelable {
    /**
     * Type codes are held as Double and matched by exact equality; the default type equals TEMPO.
     */
    companion object {
        const val TEMPO: Double = 0x11111.toDouble();
        const val SKIP: Double = 0x14444.toDouble();
        const val ALL_IMAGE: Double = 0x13333.toDouble();
        const val CUSTOM_TEMPO: Double = 0x15555.toDouble();
        const val CUSTOM_SKIP: Double = 0x12222.toDouble();
        const val CUSTOM_ALL_IMAGE: Double = 0x16666.toDouble();

        @JvmField
        val CREATOR = object : Parcelable.Creator<TempoConfig> {
            // A flag of 0 restores null; any other flag is followed by the double, matching
            // writeToParcel.
            override fun createFromParcel(parcel: Parcel): TempoConfig {
                return TempoConfig(
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                )
            }

            override fun newArray(size: Int): Array<TempoConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    override val itemType: Int get() {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (customFast != null) {
            dest.writeInt(1)
            dest.writeDouble(customFast!!)
        } else {
            dest.writeInt(0)
        }
        if (customSlow != null) {
            dest.writeInt(1)
            dest.writeDouble(customSlow!!)
        } else {
            dest.writeInt(0)
        }
        if (type != null) {
            dest.writeInt(1)
            dest.writeDouble(type!!)
        } else {
            dest.writeInt(0)
        }
    }

    val isTempo: Boolean get() {
        return type == TEMPO && customFast != TEMPO && customSlow != TEMPO
    }

    val isSkip: Boolean get() {
        return type == SKIP && customFast != SKIP && customSlow == SKIP
    }

    val isAllImage: Boolean get() {
        return type == ALL_IMAGE && customFast != ALL_IMAGE && customSlow == ALL_IMAGE
    }

    /**
     * The three custom checks look at type alone, ignoring customFast and customSlow.
     */
    val isCustomTempo: Boolean get() {
        return type == CUSTOM_TEMPO
    }

    val isCustomSkip: Boolean get() {
        return type == CUSTOM_SKIP
    }

    val isCustomAllImage: Boolean get() {
        return type == CUSTOM_ALL_IMAGE
    }

    /**
     * itemStatus and any other state inherited from IBaseModelEntity is ignored, and an argument
     * that is not a TempoConfig is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is TempoConfig) {
            return (other.customSlow == customSlow && other.type == type && other.customFast == customFast)
        }
        return false
    }

}
