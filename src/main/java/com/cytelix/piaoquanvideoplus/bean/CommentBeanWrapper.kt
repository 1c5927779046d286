/*
 * Holds a mutable list of top-level comments, empty by default.
 */
package com.cytelix.piaoquanvideoplus.bean

data class CommentBeanWrapper(
    var objs: MutableList<CommentBean> = mutableListOf()
)
