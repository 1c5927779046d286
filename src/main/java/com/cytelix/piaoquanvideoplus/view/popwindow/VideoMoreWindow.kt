/*
 * Bottom sheet of actions for one video. The constructor inflates the options layout and shows or
 * hides each row based on the signed-in user, the video owner and whether the list is the user's
 * own. It also sets the follow, subscribe and favorite labels and icons from the video's state at
 * construction. Tapping a row maps its view id to one MORE_TYPE code, passes that code to
 * onItemClick and closes the sheet. The caller does the actual work, and nothing here writes back
 * to videoBean, so the labels do not refresh while the sheet is open.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.view.BaseBottomView

/**
 * One code per option row, passed to onItemClick; the seven values are distinct, so a caller can
 * branch on them.
 */
const val MORE_TYPE_REPORT = 1
const val MORE_TYPE_FAVORITE = 2
const val MORE_TYPE_UN_INTEREST = 3
const val MORE_TYPE_FOLLOW = 4
const val MORE_TYPE_SUBSCRIBE = 5
const val MORE_TYPE_EDIT = 6
const val MORE_TYPE_DELETE = 7

/**
 * showUnInterest only controls the not-interested row; isMyVideoList swaps the report row for the
 * edit and delete rows.
 */
class VideoMoreWindow(
    ctx: Context,
    videoBean: VideoBean, showUnInterest: Boolean, isMyVideoList: Boolean,
    private val onItemClick: (Int) -> Unit
) : BaseBottomView(ctx, false),
    View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.layout_bottom_options_menu
    }

    init {
        val report = contentView.findViewById<LinearLayout>(R.id.report)
        report.setOnClickListener(this)
        val favorite = contentView.findViewById<LinearLayout>(R.id.favorite)
        favorite.setOnClickListener(this)
        val unInterest = contentView.findViewById<LinearLayout>(R.id.un_interest)
        unInterest.setOnClickListener(this)
        val subscribe = contentView.findViewById<LinearLayout>(R.id.subscribe)
        subscribe.setOnClickListener(this)
        val follow = contentView.findViewById<LinearLayout>(R.id.follow)
        follow.setOnClickListener(this)
        if (!showUnInterest) {
            unInterest.visibility = View.GONE
        }
        // Follow appears only for a signed-in viewer who is not the owner; when the video has no
        // user, the viewer's uid is compared against null.
        val currentUser = getCurrentUser()
        follow.visibility =
            if (currentUser != null && currentUser.uid != videoBean.user?.uid) View.VISIBLE else View.GONE
        // Subscribe needs the same viewer check plus an existing follow, so the row only appears
        // once the viewer already follows the owner.
        subscribe.visibility =
            if (currentUser != null && currentUser.uid != videoBean.user?.uid && videoBean.user?.followed == true) View.VISIBLE else View.GONE
        val editVideo = contentView.findViewById<LinearLayout>(R.id.edit_video)
        editVideo.visibility = if (isMyVideoList) View.VISIBLE else View.GONE
        editVideo.setOnClickListener(this)
        val deleteVideo = contentView.findViewById<LinearLayout>(R.id.delete_video)
        deleteVideo.visibility = if (isMyVideoList) View.VISIBLE else View.GONE
        deleteVideo.setOnClickListener(this)
        // Report is the inverse of edit and delete: own videos can be changed but not reported.
        report.visibility = if (isMyVideoList) {
            View.GONE
        } else {
            View.VISIBLE
        }

        val followTv = contentView.findViewById<TextView>(R.id.follow_text)
        val followIv = contentView.findViewById<ImageView>(R.id.follow_icon)
        // followed == true treats a missing user or a null flag as not followed, which gives the
        // add-follow label and the plain icon.
        val followText = if (videoBean.user?.followed == true) "取消关注" else "添加关注"
        followTv.text = followText
        val followIconResId =
            if (videoBean.user?.followed == true) R.mipmap.icon_more_attention_no else R.mipmap.icon_more_attention
        followIv.setImageResource(followIconResId)

        val subscribeTv = contentView.findViewById<TextView>(R.id.subscribe_text)
        val subscribeIv = contentView.findViewById<ImageView>(R.id.subscribe_icon)
        // Only a subscribeStatus of exactly 0 gives the subscribe label; any other value,
        // including a missing user, gives the unsubscribe label and icon.
        val subcribeText = if (videoBean.user?.subscribeStatus == 0) "订阅" else "取消订阅"
        subscribeTv.text = subcribeText
        val subscribeIconResId =
            if (videoBean.user?.subscribeStatus == 0) R.mipmap.icon_point_oder else R.mipmap.icon_point_oder_no
        subscribeIv.setImageResource(subscribeIconResId)

        val favoriteTv = contentView.findViewById<TextView>(R.id.favorite_text)
        favoriteTv.text = if (videoBean.favorited) "取消喜欢" else "喜欢"
        val favoriteIv = contentView.findViewById<ImageView>(R.id.favorite_icon)
        val favoriteIconResId =
            if (videoBean.favorited) R.mipmap.icon_like else R.mipmap.icon_like_normal
        favoriteIv.setImageResource(favoriteIconResId)

        // Cancel has its own listener, so it closes the sheet without calling onItemClick.
        contentView.findViewById<RelativeLayout>(R.id.cancel).setOnClickListener {
            this.dismiss()
        }
    }


    /**
     * The callback runs first, and then the sheet always dismisses, even for an id that matches no
     * branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.report -> onItemClick(MORE_TYPE_REPORT)
            R.id.favorite -> onItemClick(MORE_TYPE_FAVORITE)
            R.id.un_interest -> onItemClick(MORE_TYPE_UN_INTEREST)
            R.id.follow -> onItemClick(MORE_TYPE_FOLLOW)
            R.id.subscribe -> onItemClick(MORE_TYPE_SUBSCRIBE)
            R.id.edit_video -> onItemClick(MORE_TYPE_EDIT)
            R.id.delete_video -> onItemClick(MORE_TYPE_DELETE)
        }
        dismiss()
    }

}
