/*
 * Handles taps on the child views of a top-level comment row in CommentWindow. A tap can open a
 * reply to that comment, send a praise or step vote after login, or page that comment's replies in
 * and out. Paging runs as a state machine on the CommentBean: expandStatus 0 is collapsed, 1 means
 * more replies can be shown, 2 means a fetch is in flight, and 3 means every reply is shown.
 * visibleCount and secondCommentPageNum change along with it.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBeanWrapper
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

class CommentItemChildClickListener(private val window: CommentWindow) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Reads the bean from the window's adapter rather than the adapter argument, and assumes
        // that every row there is a CommentBean.
        val bean = window.mCommentAdapter.data[position] as CommentBean

        when (view.id) {
            R.id.comment_container -> {
                val videoBean = window.videoBean ?: return
                // Builds reply parameters aimed at this comment and keeps any draft text already
                // typed; when no video is loaded the tap is ignored.
                window.replayParams = ReplayParams(
                    videoBean.id,
                    0,
                    window.replayParams?.content ?: "",
                    bean.id,
                    bean.nickName
                )
                window.showReplyInputWindow()
            }

            R.id.comment_praise_icon -> {
                // Both vote icons pass through the same login gate; praiseOrStep gets true for the
                // praise icon and false for the step icon.
                doAfterLogin(window.context, "登录后即可对评论顶或踩") {
                    window.praiseOrStep(position, bean, true)
                }
            }

            R.id.comment_step_icon -> {
                doAfterLogin(window.context, "登录后即可对评论顶或踩") {
                    window.praiseOrStep(position, bean, false)
                }
            }

            R.id.second_action_container -> {
                if (bean.expandStatus == 0) {
                    // Example with page size 3: the first expand on page 1 gives visibleCount 3,
                    // so 5 replies set status 1 while 3 or fewer set status 3; after the refresh
                    // the page number moves to 2.
                    bean.visibleCount = window.secondCommentPageSize * bean.secondCommentPageNum
                    if (bean.secondNumber > bean.visibleCount) {
                        //数据还没有请求过
                        bean.expandStatus = 1
                    } else {
                        //数据已经全部展示
                        bean.expandStatus = 3
                    }

                    window.mCommentAdapter.notifyItemChanged(position, 1001)
                    bean.secondCommentPageNum++
                } else if (bean.expandStatus == 1) {
                    bean.visibleCount = window.secondCommentPageSize * bean.secondCommentPageNum
                    // visibleCount is the count the next page would reach; if the replies already
                    // held cover it (size 6 and visibleCount 6 give 0), that page is shown from
                    // memory without a request.
                    val hasInVosCount = bean.secondVOs.size - bean.visibleCount
                    if (hasInVosCount >= 0) {
                        //还有数据未展示
                        bean.expandStatus = 1
                        window.mCommentAdapter.notifyItemChanged(position, 1001)
                        bean.secondCommentPageNum++
                    } else {
                        // Status 2 has no branch, so further taps do nothing while loading; the
                        // request asks for the current page number, which is the page after the
                        // last one shown.
                        bean.expandStatus = 2
                        window.rxManager.add(
                            RequestService.instance.getVideoSecondComments(
                                window.secondCommentPageSize,
                                bean.secondCommentPageNum,
                                bean.videoId,
                                bean.id
                            ).subscribe(object :
                                BaseResponseSubscriber<SecondCommentBeanWrapper>() {
                                override fun responseOnNext(secondCommentBeanWrapper: SecondCommentBeanWrapper) {
                                    // The fetched page is run through the window's duplicate
                                    // filter against secondVOs before anything is appended.
                                    val secondCommentBeans = window.filterDuplicateSecondComments(
                                        bean.secondVOs,
                                        secondCommentBeanWrapper.objs.toMutableList()
                                    )
                                    if (Utils.listNotEmpty(secondCommentBeans)) {
                                        bean.secondVOs.addAll(secondCommentBeans)
                                        // A full page after filtering means more may remain; a
                                        // short page or an empty result marks the replies as fully
                                        // shown.
                                        if (secondCommentBeans.size == window.secondCommentPageSize) {
                                            //请求的数据数量等于请求一页的数量，后面应该还有数据未加载
                                            bean.expandStatus = 1
                                        } else {
                                            //请求的数据数量小于请求一页的数量，可以认为已经没有数据了
                                            bean.expandStatus = 3
                                        }
                                    } //请求为空，
                                    else {
                                        bean.expandStatus = 3
                                    }


                                    window.mCommentAdapter.notifyItemChanged(position, 1001)
                                    bean.secondCommentPageNum++
                                }

                                // A failed fetch returns to status 1 without advancing the page
                                // number, so the next tap requests the same page again.
                                override fun responseOnError(message: String) {
                                    super.responseOnError(message)
                                    bean.expandStatus = 1
                                }
                            })
                        )
                    }
                } else if (bean.expandStatus == 3) {
                    // Collapsing resets to one visible reply and page 1 but keeps secondVOs, so a
                    // later expand can show the held replies without fetching them again.
                    bean.visibleCount = 1
                    bean.secondCommentPageNum = 1
                    bean.expandStatus = 0
                    //防止收起之后再展开按钮在屏幕之外
                    window.findViewById<RecyclerView>(R.id.comment_recycler_view)
                        .scrollToPosition(position)
                    window.mCommentAdapter.notifyItemChanged(position, 1001)
                }
            }
        }
    }
}
