/*
 * RxJava Func1 that turns stored search records into their keyword strings, keeping their order
 * and any duplicates; an empty record list gives an empty list.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.cytelix.piaoquanvideoplus.database.model.SearchRecordModel
import rx.functions.Func1

object SearchHistoryMapper : Func1<List<SearchRecordModel>, List<String>> {
    override fun call(records: List<SearchRecordModel>): List<String> {
        val result = arrayListOf<String>()
        for (searchRecordModel in records) {
            result.add(searchRecordModel.keyword)
        }
        return result
    }
}
