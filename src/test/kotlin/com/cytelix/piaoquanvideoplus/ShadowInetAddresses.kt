/*
 * Answers isNumericAddress from the string alone: true for a dotted quad with every part at most
 * 255, or for a string with a colon that the JDK parses as an address.
 */
package com.cytelix.piaoquanvideoplus

import android.net.InetAddresses
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric's InetAddresses.isNumericAddress resolves the name, so it answers true for any host name
 * ("localhost"); the OSS SDK then takes its IP-endpoint branch and fails. This answers as a device does: true only
 * for an IPv4 or IPv6 literal. Registered for all tests in robolectric.properties.
 */
@Implements(InetAddresses::class)
class ShadowInetAddresses {
    companion object {
        private val IPV4 = Regex("""(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.(\d{1,3})""")

        @JvmStatic
        @Implementation
        fun isNumericAddress(address: String): Boolean =
            IPV4.matchEntire(address)?.groupValues?.drop(1)?.all { it.toInt() <= 255 }
                ?: (address.contains(':') && runCatching { java.net.InetAddress.getByName(address) }.isSuccess)
    }
}
