/*
 * Callback contract for taps on second-level comments and their reply, praise, step and delete
 * buttons; every method has an empty default body, so implementers override only the events they
 * handle.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean

interface SecondCommentActionListener {
    // 二级评论点击事件回调
    fun onSecondCommentClick(secondCommentBean: SecondCommentBean) {}

    // 二级评论长按事件
    fun onSecondCommentLongClick(commentBean:CommentBean,secondCommentBean: SecondCommentBean,position:Int) {}

    // 评论窗口的回复、顶、踩、删除
    fun onSecondCommentReplyClick(commentPosition: Int, secondCommentPosition: Int, secondComment: SecondCommentBean) {}

    fun onSecondCommentPraiseClick(commentPosition: Int, secondCommentPosition: Int, secondComment: SecondCommentBean) {}

    fun onSecondCommentStepClick(commentPosition: Int, secondCommentPosition: Int, secondComment: SecondCommentBean) {}

    /**
     * Delete gets both comments' IDs as strings instead of the SecondCommentBean.
     */
    fun onSecondCommentDeleteClick(rootCommentId: String, rootCommentPosition: Int, secondCommentPosition: Int, secondCommentId: String) {}
}
