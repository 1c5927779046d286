/*
 * Stores the video category list in preferences as Gson JSON of a CategoryCache under one fixed
 * key. saveCategoriesFromServer merges a server list into the stored one and writes the result
 * back.
 */
package com.cytelix.piaoquanvideoplus.common

import android.content.Context
import com.google.gson.Gson
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.bean.VideoCategoryBean

val rxManager: RxManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    RxManager()
}

/**
 * 本地持久化保存分类
 */
fun saveVideoCategories(context: Context, currentCategories: MutableList<VideoCategoryBean>) {
    val cache = CategoryCache(currentCategories)
    val currentCache = Gson().toJson(cache)
    PrefUtils.putString(context, "KEY_CATEGORIES_V_1_2_2", currentCache)
}

fun getCategories(context: Context): MutableList<VideoCategoryBean> {
    val currentCache = PrefUtils.getString(context, "KEY_CATEGORIES_V_1_2_2", "")
    return if (currentCache.isNullOrEmpty()) {
        ArrayList()
    } else {
        val cache = Gson().fromJson(currentCache, CategoryCache::class.java)
        cache.currentCategories
    }
}

fun saveCategoriesFromServer(context: Context, latestCategories: MutableList<VideoCategoryBean>) {
    val categories = getCategories(context)
    // With nothing stored, the server list is saved as it is.
    if (categories.isEmpty()) {
        saveVideoCategories(context, latestCategories)
        return
    }
    // The merge keeps the stored order, appends server-only entries, then drops entries absent
    // from the server list, comparing by equals, so stored [A,B] with server [B,C] becomes [B,C].
    latestCategories.forEach {
        if (!categories.contains(it)) {
            categories.add(it)
        }
    }
    categories.iterator().run {
        while (hasNext()) {
            if (!latestCategories.contains(next())) {
                remove()
            }
        }
    }
    // Child lists then come from server entries that match both categoryId and categoryName.
    categories.forEach {
        latestCategories.forEach { latest ->
            if (it.categoryId == latest.categoryId && it.categoryName == latest.categoryName) {
                it.childCategoryList = latest.childCategoryList
            }
        }
    }
    saveVideoCategories(context, categories)
}
