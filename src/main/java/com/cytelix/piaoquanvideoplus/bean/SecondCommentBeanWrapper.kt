/*
 * Wraps a list of reply comments under the single field objs.
 */
package com.cytelix.piaoquanvideoplus.bean

data class SecondCommentBeanWrapper(
        var objs: List<SecondCommentBean>
)
