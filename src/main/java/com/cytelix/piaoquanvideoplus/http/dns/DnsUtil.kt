/*
 * On a background thread, times how long the system resolver takes for each of two fixed host
 * names and logs the result. It then passes the time, host and result to dnsCostTimeReport through
 * waitMidIfNecessary.
 */
package com.cytelix.piaoquanvideoplus.http.dns

import android.util.Log
import com.cytelix.piaoquanvideoplus.common.dnsCostTimeReport
import com.cytelix.piaoquanvideoplus.http.waitMidIfNecessary
import kotlin.concurrent.thread
import okhttp3.Dns

object DnsUtil {
  @JvmStatic fun reportDnsCostTime() {
    thread {
      mutableListOf("speed.appsite.example", "rescdn.cdnsite.example").forEach {
        // If a lookup fails these defaults are kept, so the report carries -1 and the error text.
        var dnsCostTime = -1L
        var dnsResult = "dns parse error"
        try {
          val startTime = System.currentTimeMillis()
          val list = Dns.SYSTEM.lookup(it)
          dnsCostTime = System.currentTimeMillis() - startTime
          dnsResult = list.toString()
        } catch (e: Exception) {
          // 解析失败时保留默认的耗时和结果
        }

        Log.e("DNSlookup", "【$it】dns cost time $dnsCostTime , result = $dnsResult")

        waitMidIfNecessary {
          dnsCostTimeReport(dnsCostTime, it, dnsResult)
        }
      }
    }
  }
}
