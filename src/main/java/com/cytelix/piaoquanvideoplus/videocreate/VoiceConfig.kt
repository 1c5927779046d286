/*
 * Holds the speed, pitch, channel and style chosen for voice synthesis, and can be passed between
 * components as a Parcelable or through Java serialization. The companion CREATOR rebuilds an
 * instance by reading the parcel in exactly the order writeToParcel writes it, so both must change
 * together.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import android.os.Parcel
import android.os.Parcelable
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice
import java.io.Serializable

data class VoiceConfig(

    var speedRatePercent: Int = 50,
    var pitchRatePercent: Int = 50,
    var channel: String = Voice.VoiceSynthesizerType.Aliyun.type,
    var microsoftStyle: String = "general"

) : Parcelable, Serializable {
    companion object CREATOR : Parcelable.Creator<VoiceConfig> {
        /**
         * Reads two ints, then two strings; the !! throws if either string was written as null.
         */
        override fun createFromParcel(parcel: Parcel): VoiceConfig {
            return VoiceConfig(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VoiceConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Maps the percent to an offset centred on zero: 0 gives -500, 50 gives 0 and 100 gives 500.
     */
    val speechRate: Int
        get() = (speedRatePercent * 10 - 500)

    /**
     * Uses the same mapping as speechRate.
     */
    val pitchRate: Int
        get() = (pitchRatePercent * 10 - 500)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VoiceConfig

        if (speedRatePercent != other.speedRatePercent) return false
        if (pitchRatePercent != other.pitchRatePercent) return false
        if (channel != other.channel) return false
        if (microsoftStyle != other.microsoftStyle) return false

        return true
    }

    // Only the two rate fields take part in the hash.
    override fun hashCode(): Int {
        return speedRatePercent * 31 + pitchRatePercent
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(speedRatePercent)
        parcel.writeInt(pitchRatePercent)
        parcel.writeString(channel)
        parcel.writeString(microsoftStyle)
    }


}
