/*
 * Pairs the per-type clip map with extra data; both may be null.
 */
package com.cytelix.core.entity

import com.cytelix.core.player.SourceType
import com.cytelix.core.player.task.MediaClipItem

data class EditSource(
    /**
     * 各类型轨道素材
     */
    val sources: HashMap<SourceType, ArrayList<MediaClipItem>>?,

    /**
     * 扩展数据
     */
    var ex: ExpandData?
)
