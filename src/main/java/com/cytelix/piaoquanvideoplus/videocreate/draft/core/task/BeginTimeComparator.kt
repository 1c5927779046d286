/*
 * Orders elements by ascending beginTime after casting both to RecordVoiceTranslateText, so any
 * other element type throws ClassCastException.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.task

import com.cytelix.piaoquanvideoplus.videocreate.RecordVoiceTranslateText
import kotlin.comparisons.compareValues

class BeginTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val t1 = o1 as RecordVoiceTranslateText
        val t2 = o2 as RecordVoiceTranslateText
        return compareValues(t1.beginTime, t2.beginTime)
    }
}
