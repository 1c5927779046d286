/*
 * Keeps one process-wide HttpModuleProvider and a map of A/B test entries merged from response
 * extension data. register must run before provider is read, or the getter throws
 * IllegalStateException. appendAbInfoData parses abInfoData as a JSON object and stores each value
 * as ABTestData under its key. Calls to it are serialized on this object.
 */
package com.cytelix.module.http

import android.text.TextUtils
import android.util.Log

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.cytelix.module.http.bean.ABTestData
import com.cytelix.module.http.bean.ExtData
import com.cytelix.module.http.provider.HttpModuleProvider

object HttpModuleGlobal {
    private var httpModuleProvider: HttpModuleProvider? = null
    val sAbInfoDataMap: MutableMap<String, ABTestData> = mutableMapOf()

    fun register(httpModuleProvider: HttpModuleProvider) {
        this.httpModuleProvider = httpModuleProvider
    }

    val provider: HttpModuleProvider
        get() = httpModuleProvider ?: throw IllegalStateException("httpModuleProvider is null")

    @Synchronized
    fun appendAbInfoData(extData: ExtData?) {
        try {
            if (extData != null && extData.abInfoData != null && !TextUtils.isEmpty(extData.abInfoData)) {
                val abInfoData = extData.abInfoData
                Log.e("appendAbInfoData","abInfoData = $abInfoData")
                val jsonObject =
                    JSON.parseObject(abInfoData)
                for (key in jsonObject.keys) {
                    // A key that arrives again replaces its earlier entry, and nothing here ever
                    // removes entries.
                    val data = JSON.parseObject(jsonObject.getString(key), ABTestData::class.java)
                    sAbInfoDataMap[key] = data
                }
            }
        } catch (e: Exception) {
            // Parse failures are printed and swallowed, so entries stored before the failing key
            // stay in the map.
            e.printStackTrace()
        }
        Log.e("appendAbInfoData","sAbInfoDataJsonObject = ${Gson().toJson(sAbInfoDataMap)}")
    }
}
