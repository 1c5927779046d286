/*
 * Measures how long system DNS resolution takes for two fixed hosts, on a new background thread,
 * and logs each result. The elapsed milliseconds cover only the lookup call. If the lookup throws,
 * the log keeps time -1 and the placeholder text in place of the addresses.
 */
package com.cytelix.module.http.http.dns

import android.util.Log
import kotlin.concurrent.thread
import okhttp3.Dns

object DnsUtil {
    @JvmStatic
    fun reportDnsCostTime() {
        thread {
            val listHosts = mutableListOf<String>()
            listHosts.add("speed.host-one.example")
            listHosts.add("cdn.host-two.example")
            for (host in listHosts) {
                var time: Long = -1
                var ip = "dns parse error"
                try {
                    val tempTime = System.currentTimeMillis()
                    val addresses = Dns.SYSTEM.lookup(host)
                    time = System.currentTimeMillis() - tempTime
                    ip = addresses.toString()
                } catch (e: Exception) {
                    // lookup failed; report the default values
                }

                Log.e("DNSlookup", "【$host】dns cost time $time , result = $ip")
            }
        }
    }
}
