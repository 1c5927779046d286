/*
 * Wraps one Gson instance with default settings, created once. It writes any object as JSON and
 * reads JSON back either as a given class or, through an array class, as a list.
 */
package com.cytelix.piaoquanvideoplus.util

import com.google.gson.Gson

object JsonUtil {
    private val gson = Gson()

    /**
     * A null argument comes out as the JSON text null.
     */
    @JvmStatic
    fun t2Json2(t: Any?): String = gson.toJson(t)

    @JvmStatic
    fun <T> json2Bean(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * Makes the same call as json2Bean: both pass the class straight to Gson.fromJson.
     */
    @JvmStatic
    fun <T> json2T(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * A JSON array read as [clazz] (an array class, e.g. Array<X>::class.java); null for empty
     * input.
     */
    @JvmStatic
    fun <T> getListFromJson(json: String?, clazz: Class<Array<T>>): List<T>? =
        gson.fromJson(json, clazz)?.toList()
}
