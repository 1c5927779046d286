/*
 * Binds message-list rows of several kinds to their layouts: each item's itemType picks both the
 * registered layout and the branch in convert that fills it from a MultiItemBean. Merged rows show
 * a horizontal list of avatars driven by a nested adapter of this same class, built from the row's
 * mergeUsers and cached per row object so rebinding reuses it. Taps on those nested avatars are
 * routed back to the listener given to setOnUserAvatarClickListener, and onDestory empties the
 * cache.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.imageloader.GlideCircleTransform
import com.cytelix.piaoquanvideoplus.view.textview.CommentListTextView
import com.cytelix.piaoquanvideoplus.view.widget.follow.FollowButton

class MessageMultiItemAdapter (data: MutableList<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data),LoadMoreModule {

    /**
     * Maps each merge row object to the nested avatar adapter made for it. It is declared before
     * the init block because Kotlin runs property initializers and init blocks in source order;
     * placed after init, its null initializer would overwrite the map that initItemType creates.
     */
    private var mCacheMergeUserAvatars: HashMap<MultiItemEntity, MessageMultiItemAdapter>? = null
    private var mUserAvatarClickListener: UserAvatarClickListener? = null
    init {
        initItemType()
    }

    /**
     * 初始化item type
     */
    fun initItemType() {
        // Four types share layout_message_single, so for those the branches in convert, not the
        // layout, set the rows apart.
        addItemType(
            Constants.MessageItemType.ShareNewsMerge.type_,
            R.layout.layout_message_merge
        )
        addItemType(
            Constants.MessageItemType.LikeMerge.type_,
            R.layout.like_message_merge
        )
        addItemType(
            Constants.MessageItemType.ShareNewsSingle.type_,
            R.layout.layout_message_single
        )
        addItemType(
            Constants.MessageItemType.ShareSingle.type_,
            R.layout.layout_message_single
        )
        addItemType(Constants.MessageItemType.LikeSingle.type_, R.layout.layout_message_single)
        addItemType(
            Constants.MessageItemType.ShareNewsDesSingle.type_,
            R.layout.layout_message_single
        )
        addItemType(
            Constants.MessageItemType.ShareNewsDesComment.type_,
            R.layout.layout_message_comment
        )
        addItemType(Constants.MessageItemType.Fans.type_, R.layout.item_fllow)
        addItemType(
            Constants.MessageItemType.UserAvatar.type_,
            R.layout.message_merge_avatar
        )
        // Calling initItemType again replaces the cache with a new empty map, dropping any cached
        // nested adapters; 100 is only the initial capacity.
        mCacheMergeUserAvatars = HashMap(100)
    }

    /**
     * Each branch casts item to MultiItemBean, so a row of a handled type must be one; a type with
     * no branch leaves the recycled view as it was last bound.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        val type = item.itemType

        val multiItemBean = item
        if (type == Constants.MessageItemType.Fans.type_) {
            multiItemBean as MultiItemBean
            holder.setText(R.id.user_name, multiItemBean.userName)
            setUserAvatar(multiItemBean.userIcon, holder.getView(R.id.message_user_icon))
            val button = holder.getView<FollowButton>(com.bytesflow.musicvideoplus.duoshan.R.id.follow_button)
            // Every bind installs a click handler that switches the button through
            // setFollowStatusFromFans(true, false).
            button.setFollowClick {
                button.setFollowStatusFromFans(
                    true,
                    false
                )
            }
        } else if (type == Constants.MessageItemType.ShareNewsMerge.type_) {
            setBaseMergeInfo(item, holder)
        } else if (type == Constants.MessageItemType.LikeMerge.type_) {
            // The comment is filled in before the shared merge info. It is hidden when
            // commentbean is null.
            setCommentInfo(holder, item as MultiItemBean)
            setBaseMergeInfo(item, holder)
        } else if (type == Constants.MessageItemType.ShareSingle.type_ ||
            type == Constants.MessageItemType.LikeSingle!!.type_
        ) {
            multiItemBean as MultiItemBean
            holder
                .setText(R.id.user_name, multiItemBean.userName)
                .setText(R.id.user_des, multiItemBean.userDes)
                .setVisible(R.id.user_isread, !multiItemBean.isRead!!)
            setUserAvatar(multiItemBean.userIcon, holder.getView(R.id.message_user_icon))
            // Of all the branches, only these two single types set a black background here.
            holder.itemView.setBackgroundResource(R.color.black)
        } else if (type == Constants.MessageItemType.ShareNewsSingle.type_) {
            multiItemBean as MultiItemBean
            holder.setText(R.id.user_name, multiItemBean.userName).setText(
                R.id.user_des,
                multiItemBean.userDes
            )
            setUserAvatar(multiItemBean.userIcon, holder.getView(R.id.message_user_icon))
        } else if (type == Constants.MessageItemType.UserAvatar!!.type_) {
            multiItemBean as MultiItemBean
            // An empty icon URL sets no image at all, so the avatar view keeps whatever a recycled
            // holder showed before.
            if (TextUtils.isEmpty(multiItemBean.userIcon)) {
            } else if (multiItemBean.userName == Constants.MERGE_AVATAR_RIGHT_TAG) {
                // A name equal to MERGE_AVATAR_RIGHT_TAG shows a fixed tag image instead of
                // loading the icon URL.
                holder.setImageResource(
                    R.id.message_user_avatar,
                    R.mipmap.merge_message_tag_right
                ) //右按钮
            } else {
                setUserAvatar(multiItemBean.userIcon, holder.getView(R.id.message_user_avatar))
            }
        }else if (item.itemType==Constants.MessageItemType.ShareNewsDesSingle.type_){
            multiItemBean as MultiItemBean
            // This type reuses the single layout but hides its video_fun view.
            holder.setText(R.id.user_name, multiItemBean.userName).setText(R.id.user_des,multiItemBean.userDes).setVisible(R.id.video_fun,false)
            setUserAvatar(multiItemBean.userIcon, holder.getView(R.id.message_user_icon))
        }else if (item.itemType==Constants.MessageItemType.ShareNewsDesComment.type_){
            multiItemBean as MultiItemBean
            holder.setText(R.id.user_name, multiItemBean.userName).setText(R.id.user_des,multiItemBean.userDes)

            setUserAvatar(multiItemBean.userIcon, holder.getView(R.id.message_user_icon))
        }

    }


    /**
     * Loads through Glide with the application context, so the request follows the app's lifetime
     * rather than a screen's; the placeholder shows until the load finishes, the circle transform
     * crops the result round, and SOURCE disk caching keeps the original download.
     */
    private fun setUserAvatar(url: String?, imageView: ImageView) {
        Glide.with(
            App.get()
        ).load(url).centerCrop()
            .placeholder(R.mipmap.message_defalut_user_icon)
            .bitmapTransform(GlideCircleTransform(App.get()))
            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                imageView
            )
    }

    /**
     * Visibility is set in both branches because holders are recycled: a row without a comment
     * must hide a list left visible by an earlier row.
     */
    private fun setCommentInfo(holder: BaseViewHolder, multiItemBean: MultiItemBean) {
        val commentbean: CommentBean? = multiItemBean.commentbean
        if (commentbean == null) {
            holder.getView<CommentListTextView>(R.id.commentlist).setVisibility(View.GONE)
        } else {
            val commentListTextView =
                holder.getView<CommentListTextView>(R.id.commentlist)
            commentListTextView.setVisibility(View.VISIBLE)
            // Nicknames are drawn grey and comment text white.
            commentListTextView.setNameColor(Color.parseColor("#7B7D82"))
            commentListTextView.setCommentColor(Color.parseColor("#FFFFFF"))
            val commentInfoList: MutableList<CommentListTextView.CommentInfo?> =
                ArrayList<CommentListTextView.CommentInfo?>()
            // The view gets a one-entry list holding just this comment's nickname and text.
            commentInfoList.add(
                CommentListTextView.CommentInfo()
                    .setNickname(commentbean.nickname)
                    .setComment(
                        commentbean.comment
                    )
            )

            commentListTextView.setData(commentInfoList)
        }
    }

    /**
     * 设置合并后的info
     */
    private fun setBaseMergeInfo(item: MultiItemEntity?, holder: BaseViewHolder) {
        // Callers must pass a MultiItemBean; anything else fails the cast.
        val multiItemBean = item as MultiItemBean
        holder.setText(R.id.user_name, multiItemBean.userName).setText(
            R.id.user_des,
            multiItemBean.userDes
        )
        setUserAvatar(multiItemBean.userIcon, holder.getView(R.id.message_user_icon))
        if (multiItemBean.mergeUsers == null || multiItemBean.mergeUsers!!.isEmpty()) {
        } else {
            // A new horizontal layout manager is set on every bind of a row that has merged users.
            holder.getView<RecyclerView>(R.id.avatar_merge_list)
                .setLayoutManager(LinearLayoutManager(App.get(), RecyclerView.HORIZONTAL, false))
            // MultiItemBean does not override equals or hashCode, so the cache matches by object
            // identity: rebinding the same row object, for example after scrolling back, reuses
            // its adapter, while a new but equal object gets a fresh one.
            if (mCacheMergeUserAvatars?.get(multiItemBean) != null) {
                holder.getView<RecyclerView>(R.id.avatar_merge_list)
                    .setAdapter(mCacheMergeUserAvatars?.get(multiItemBean))
            } else {
                // The nested adapter is this same class, so its entries go through convert by
                // their own itemType; it has its own cache and no avatar listener of its own.
                val messageMultiItemAdapter =
                    MessageMultiItemAdapter(multiItemBean.mergeUsers)
                holder
                    .getView<RecyclerView>(R.id.avatar_merge_list).setAdapter(messageMultiItemAdapter)
                mCacheMergeUserAvatars?.put(multiItemBean, messageMultiItemAdapter)
            }
            //监听合并头像的点击事件
            if (mCacheMergeUserAvatars?.get(multiItemBean) == null) {
            } else {
                // The item click listener is reattached on each bind; a tap passes the position
                // within mergeUsers, the entry there and the nested adapter to
                // mUserAvatarClickListener, and does nothing when no listener is set.
                mCacheMergeUserAvatars?.get(multiItemBean)
                    ?.setOnItemClickListener { adapter, view, position ->
                        if (mCacheMergeUserAvatars == null) {
                        } else {
                            // This value is the cached nested adapter, passed as the third
                            // argument to onClick.
                            val iUserAvatarClickListener =
                                mCacheMergeUserAvatars?.get(multiItemBean)
                            if (iUserAvatarClickListener == null) {
                            } else {
                                if (mUserAvatarClickListener == null) {
                                } else {
                                    mUserAvatarClickListener?.onClick(
                                        position,
                                        multiItemBean.mergeUsers?.get(position)!!, iUserAvatarClickListener
                                    )
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * 释放资源
     */
    fun onDestory() {
        if (mCacheMergeUserAvatars == null) {
        } else {
            // Clearing drops every cached nested adapter; later binds of merge rows build new
            // ones.
            mCacheMergeUserAvatars!!.clear()
        }
    }

    /**
     * 点击回调
     *
     * @param userAvatarClickListener
     */
    fun setOnUserAvatarClickListener(userAvatarClickListener: UserAvatarClickListener?) {
        // Passing null turns avatar taps into no-ops.
        mUserAvatarClickListener = userAvatarClickListener
    }

    /**
     * Receives the tapped index within a row's mergeUsers, the entry at that index and the nested
     * adapter showing it.
     */
    interface UserAvatarClickListener {
        fun onClick(pos: Int, bean: MultiItemEntity, adapter: MessageMultiItemAdapter)
    }

}
