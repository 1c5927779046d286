/*
 * A FrameLayout panel that shows one top-level comment followed by its paged replies. The adapter
 * starts holding only the parent CommentBean, and request() appends pages of SecondCommentBean,
 * driven by the adapter's load-more callback. While attached to a window the view listens on the
 * default EventBus for praise, delete and send events and patches the list in place. Row clicks,
 * the bottom text and long presses are all routed through one CommentHandler instance.
 */
package com.cytelix.piaoquanvideoplus.community.widget.comment

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.CommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBean
import com.cytelix.piaoquanvideoplus.bean.SecondCommentBeanWrapper
import com.cytelix.piaoquanvideoplus.common.CommentPraiseEvent
import com.cytelix.piaoquanvideoplus.common.CommentSendEvent
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityCommentSecondAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * videoId filters incoming events, while request() queries with commentBean.videoId; authorId only
 * goes to the adapter and the handler.
 */
class CommunityCommentSecondView(context: Context, private val videoId:Int,private val commentBean: CommentBean,authorId:Int):FrameLayout(context),OnLoadMoreListener{
    private val mRxManager= RxManager()
    /**
     * Advanced only after a non-empty page arrives, so an empty or failed response leaves the same
     * page to be asked for again.
     */
    private var mPageNum=1
    private val mCommentHandler= CommentHandler()
    private lateinit var mCommunityCommentSecondAdapter: CommunityCommentSecondAdapter

    init {
       LayoutInflater.from(context).inflate(R.layout.layout_community_comment_view_second,this)
        // The parent comment sits at index 0, so replies always start at index 1, which is where
        // newly sent replies are inserted.
        mCommunityCommentSecondAdapter= CommunityCommentSecondAdapter(mutableListOf(commentBean),authorId)
        findViewById<RecyclerView>(R.id.community_comment_view_recycler_view).adapter=mCommunityCommentSecondAdapter
        findViewById<RecyclerView>(R.id.community_comment_view_recycler_view).layoutManager=androidx.recyclerview.widget.LinearLayoutManager(context)
        // init issues no request itself; pages are fetched only when request() is called from
        // outside or the load-more module calls onLoadMore.
        mCommunityCommentSecondAdapter.loadMoreModule.setOnLoadMoreListener(this)
        setCountText()
        mCommunityCommentSecondAdapter.setOnItemClickListener { adapter, view, position ->
            when(adapter.getItemViewType(position)){
                // Type 1 is the parent row and replies to the parent comment; type 2 rows reply to
                // the tapped reply.
                1->{
                    mCommentHandler.replyComment(context,videoId,3,commentBean)
                }
                2-> {
                    // The as? cast gives null for any other item type, in which case the click
                    // does nothing.
                    val secondCommentBean=mCommunityCommentSecondAdapter.getItem(position) as? SecondCommentBean
                    if(secondCommentBean!=null) {
                        mCommentHandler.replySecondComment(
                            context,
                            videoId,
                            secondCommentBean
                        )
                    }
                }
            }
        }
        findViewById<TextView>(R.id.community_comment_view__bottom_comment_text).setOnClickListener { mCommentHandler.replyComment(context,videoId,3,commentBean) }
        mCommentHandler.handleAdapterLongClick(context,authorId,videoId,mCommunityCommentSecondAdapter)
    }

    private fun setCountText() {
        // Writes the same fixed heading on every call; the reply count is not shown.
        findViewById<TextView>(R.id.community_comment_view_count_text).text="精彩回复"

    }

    fun setCloseListener(callback:()->Unit ){
        findViewById<ImageView>(R.id.community_comment_view_close_image).setOnClickListener {
            callback.invoke()
        }
    }

    /**
     * Reuses the close image's click listener, so it does nothing until setCloseListener has been
     * called.
     */
    fun close(){
        findViewById<ImageView>(R.id.community_comment_view_close_image).performClick()
    }

    fun request(){
        mRxManager.add(
            RequestService.getInstance().getVideoSecondComments(20, mPageNum, commentBean.videoId, commentBean.id).subscribe(
                object :BaseResponseSubscriber<SecondCommentBeanWrapper>(){
                    override fun responseOnNext(t: SecondCommentBeanWrapper) {
                        t.objs.run {
                            if(t.objs.isNullOrEmpty()){
                                // An empty page ends loading; the flag is true while the list
                                // holds fewer than 4 items, e.g. the parent plus 2 replies gives
                                // 3, so the library hides its end view.
                                this@CommunityCommentSecondView.mCommunityCommentSecondAdapter.loadMoreModule.loadMoreEnd(mCommunityCommentSecondAdapter.data.size<4)
                            }
                            else{
                                // The page counter moves on before the rows are appended, so the
                                // next load-more asks for the following page.
                                mPageNum++
                                mCommunityCommentSecondAdapter.loadMoreModule.loadMoreComplete()
                                mCommunityCommentSecondAdapter.addData(this)
                            }
                        }
                    }

                    override fun responseOnError(message: String) {
                        super.responseOnError(message)
                    }
                }
            )
        )
    }


    @Subscribe
    fun onPraiseEvent(commentPraiseEvent:CommentPraiseEvent){
        // Type 1 targets CommentBean rows and type 2 SecondCommentBean rows. Status 1 adds one to
        // the count and any other status subtracts one, so 5 becomes 6 or 4. Payload 1 asks the
        // adapter for a partial rebind of that row.
        when(commentPraiseEvent.commentType){
            1->{
                for(i in 0..mCommunityCommentSecondAdapter.data.size-1){
                    val any=mCommunityCommentSecondAdapter.data[i]
                    if(any is CommentBean && any.id==commentPraiseEvent.commentId){
                        any.praise=commentPraiseEvent.praiseStatus
                        any.praiseNumber = if(commentPraiseEvent.praiseStatus==1) any.praiseNumber+1 else any.praiseNumber-1
                        mCommunityCommentSecondAdapter.notifyItemChanged(i,1)
                    }
                }
            }
            2->{
                for(i in 0..mCommunityCommentSecondAdapter.data.size-1){
                    val any=mCommunityCommentSecondAdapter.data[i]
                    if(any is SecondCommentBean && any.id==commentPraiseEvent.commentId){
                        any.praise=commentPraiseEvent.praiseStatus
                        any.praiseNumber = if(commentPraiseEvent.praiseStatus==1) any.praiseNumber+1 else any.praiseNumber-1
                        mCommunityCommentSecondAdapter.notifyItemChanged(i,1)
                    }
                }
            }
        }
    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration follows attachment, so events sent while the view is detached are not seen.
        EventBus.getDefault().register(this)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    override fun onLoadMore() {
        request()
    }

    @Subscribe
    fun onCommentDeleteEvent(commentDeleteEvent: CommentHandler.CommentDeleteEvent){
        // Only deletions for this panel's video are handled; a deleted reply is removed and
        // counted down.
        if(commentDeleteEvent.videoId==videoId){
            if(commentDeleteEvent.isSecondComment){
                for(i in 0..mCommunityCommentSecondAdapter.data.size-1){
                    val any=mCommunityCommentSecondAdapter.data[i]
                    if(any is SecondCommentBean && any.id==commentDeleteEvent.commentId){
                        mCommunityCommentSecondAdapter.remove(i)
                        commentBean.secondNumber--
                        setCountText()
                        // the list has shrunk, so the loop range is no longer valid
                        break
                    }
                }
            }
            else{
                // Deleting the parent comment closes the whole panel through the close image
                // listener.
                if(commentDeleteEvent.commentId==commentBean.id){
                    close()
                }
            }
        }
    }


    @Subscribe
    fun onCommentSendEvent(commentSendEvent: CommentSendEvent){
        if(commentSendEvent.videoId==videoId){
            // Sends from source 3 reset the handler's reply state.
            if(commentSendEvent.from==3){
                mCommentHandler.clear()
            }
            // The counter is raised for every send on this video, even when the reply type adds no
            // row.
            commentBean.secondNumber++
            setCountText()
            when(commentSendEvent.replyType){
                0,1->{
                    commentSendEvent.secondCommentBean?.let {
                        // New replies go directly under the parent at index 1, and the list
                        // scrolls there so the new reply is visible.
                        mCommunityCommentSecondAdapter.addData(1,it)
                        findViewById<RecyclerView>(R.id.community_comment_view_recycler_view).scrollToPosition(1)
                    }
                }
            }
        }
    }
}
