/*
 * A bottom popup that shows a creator's profile card (avatar, stats, tags, cover thumbnails) with
 * a follow or subscribe button. The first onShow requests card data for the video's uploader and
 * hands the result to FollowUserSubscriber together with this window. showFollowUserInfo fills the
 * card for followCardUser and, for a user who is not followed, prefetches recommended users.
 * EventBus follow and subscribe events for that user then either swap the card for the
 * recommendation list or close the popup. Registration happens in onCreate and ends in onDismiss,
 * and both event handlers do nothing until followCardUser is set.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.adapter.decoration.MarginItemDecoration
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.CoverImageBean
import com.cytelix.piaoquanvideoplus.bean.RecommendUser
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.UserSubscribeEvent
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.common.subscribeUser
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseQuickExpandAdapter
import com.cytelix.piaoquanvideoplus.view.CircularImageView
import com.cytelix.piaoquanvideoplus.view.user.RecommendUserView
import com.cytelix.piaoquanvideoplus.view.widget.span.BackgroundImageSpan
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * videoBean may be null, in which case the layout's default header stays and no card request is
 * made.
 */
class FollowCardWindow(context: Context, videoBean: VideoBean?) : BottomPopupView(context) {

    /**
     * Set from outside the window; while null, both event handlers return early and the
     * recommendation request uses uid 0.
     */
    var followCardUser: RecommendUser? = null
    private val rxManager: RxManager = RxManager()
    /**
     * Stays empty until a recommendation request returns a non-empty list; showRecommendUser uses
     * its emptiness to choose between closing and showing the list.
     */
    private var recommendUsers: List<RecommendUser> = ArrayList()
    private var pageSource = ""
    /**
     * Guards the card request so it runs only on the first onShow.
     */
    private var isFirstShow = true
    private var videoBean: VideoBean? = null
    /**
     * Together with errorCode, filled only when the recommendation request fails with a code, and
     * read in showRecommendUser to pick the toast text.
     */
    private var toastMessage: String? = null
    private var errorCode: Int = 0

    init {
        this.videoBean = videoBean
        // Empty when the bean or its source is null; used for subscribe calls and passed to the
        // recommendation view.
        pageSource = videoBean?.belongPageSource.orEmpty()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.follow_card_window_popup
    }

    override fun onCreate() {
        // Pairs with the unregister in onDismiss; without it the two @Subscribe handlers never
        // fire.
        EventBus.getDefault().register(this)
        videoBean?.let { videoBean ->
            ImageLoader.getInstance().displayImage(videoBean.user?.avatarUrl, findViewById(R.id.follow_card_header_avatar))
            findViewById<TextView>(R.id.follow_card_nick_text).text = videoBean.user?.nickName
            findViewById<CircularImageView>(R.id.follow_card_header_avatar).setOnClickListener {
                // Falls back to uid 0 when the bean carries no user.
                UserMainPageActivity.launchActivity(context, videoBean.user?.uid ?: 0)
                dismiss()
            }
        }
        findViewById<RelativeLayout>(R.id.cancel).setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.follow_window_close).setOnClickListener { dismiss() }
        // The placeholder area above the card closes the popup, like the cancel and close buttons.
        findViewById<LinearLayout>(R.id.avatar_place_holder).setOnClickListener { dismiss() }
        //拦截点击，不透传到外层
        findViewById<RelativeLayout>(R.id.user_main_avatar_container).setOnClickListener { }
    }

    /**
     * Disables the follow button first by replacing its listener with an empty one and greying it,
     * then either closes with a toast or swaps the card for the recommendation list.
     */
    private fun showRecommendUser() {
        //已关注后按钮不再响应
        findViewById<LinearLayout>(R.id.follow_card_do_follow).setOnClickListener { }
        findViewById<LinearLayout>(R.id.follow_card_do_follow).setBackgroundResource(R.drawable.window_follow_button_background_disable)
        findViewById<TextView>(R.id.follow_card_do_follow_text).text = "已关注"
        findViewById<TextView>(R.id.follow_card_do_follow_text).setTextColor(ContextCompat.getColor(context, R.color.c666666))
        if(recommendUsers.isNullOrEmpty()){
            // With errorCode 1310, or a blank message, the default success text is shown; with
            // another code and a non-blank message, that server message is shown instead.
            val toastMsg = if (toastMessage.isNullOrBlank() || errorCode == 1310) "关注成功" else toastMessage
            ToastUtil.showToast(toastMsg)
            dismiss()
            return
        }
        ToastUtil.showToast("关注成功")
        findViewById<LinearLayout>(R.id.follow_card_user_container).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.user_main_avatar_container).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.follow_card_content_container).setBackgroundResource(R.drawable.follow_card_ru_window_bg_round)
        findViewById<LinearLayout>(R.id.follow_card_recommend_user_container).visibility = View.VISIBLE

        // The callback passed here closes this popup.
        findViewById<RecommendUserView>(R.id.follow_card_recommend_user_view)
                .setInfoAndView(false , recommendUsers , pageSource ) {
                    dismiss()
                }
    }

    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        val user = followCardUser ?: return

        // Reacts only when the event targets the card user and its state differs from the card's
        // stored isFollowed; an event with followed false changes nothing.
        if (user.uid == followedEvent.targetUid && user.isFollowed != followedEvent.followed) {
            if (followedEvent.followed) {
                showRecommendUser()
            }
        }
    }

    @Subscribe
    fun onSubscribeEvent(subscribeEvent: UserSubscribeEvent) {
        val user = followCardUser ?: return

        // A subscribeStatus of 1 for the card user closes the popup; any other status is ignored.
        if (user.uid == subscribeEvent.targetUid && subscribeEvent.subscribeStatus == 1) {
            dismiss()
        }
    }

    /**
     * Looks up views directly, so it must run after onCreate has inflated the layout.
     */
    fun showFollowUserInfo(user: RecommendUser) {
        //1. 展示封面头像
        ImageLoader.getInstance().displayImage(user.avatarUrl, findViewById(R.id.follow_card_header_avatar))
        findViewById<ImageView>(R.id.follow_card_header_vip).visibility = if(user.vipStatus == 1) View.VISIBLE else View.GONE
        findViewById<CircularImageView>(R.id.follow_card_header_avatar).setOnClickListener {
            UserMainPageActivity.launchActivity(context, user.uid)
        }
        findViewById<TextView>(R.id.follow_card_nick_text).apply {
            (layoutParams as LinearLayout.LayoutParams).apply {
                //会员用户昵称上边距更大
                topMargin = CommonUtil.dip2px(context,if(user.vipStatus == 1)  44f else 32f)
            }.let { layoutParams = it }
        }
        findViewById<LinearLayout>(R.id.vip_desc_layout).visibility = if(user.vipStatus == 1) View.VISIBLE else View.GONE
        //3. 展示下方作者介绍信息
        findViewById<TextView>(R.id.follow_card_nick_text).text = user.nickName
        findViewById<TextView>(R.id.follow_card_update_days_text).visibility = if (user.uploadDateDescr.isNullOrBlank()) View.GONE else View.VISIBLE
        // The text is set even when blank, but the view is hidden in that case.
        findViewById<TextView>(R.id.follow_card_update_days_text).text = "上次更新 ${user.uploadDateDescr}"

        // Each stat is padded with two spaces on both sides so the background span drawn behind it
        // has room around the text.
        arrayOf(
                "  播放量 ${Utils.formatCountFor(user.playCountTotal, "万")}  ",
                "  视频数 ${Utils.formatCountFor(user.videos, "万")}  ",
                "  粉丝数 ${Utils.formatCountFor(user.fans, "万")}  "
        ).apply {
            findViewById<TextView>(R.id.follow_card_num_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.follow_card_num_text).text = buildBackgroundString(this, R.color.c_F3F3F3)
        }

        // Tags get the same padding and backgrounds; a null or empty tag list hides the view.
        if (user.tagList != null && user.tagList.isNotEmpty()) {
            user.tagList.map { "  #$it  " }.apply {
                findViewById<TextView>(R.id.follow_card_user_tag_text).visibility = View.VISIBLE
                findViewById<TextView>(R.id.follow_card_user_tag_text).text = buildBackgroundString(this.toTypedArray(),
                    R.color.c_F3F3F3
                )
            }
        } else {
            findViewById<TextView>(R.id.follow_card_user_tag_text).visibility = View.GONE
        }

        if (Utils.listNotEmpty(user.picPathList)) {
            findViewById<NestedScrollView>(R.id.follow_card_cover_list_container).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.follow_card_cover_list).adapter = VideoCoverAdapter(R.layout.layout_recommend_user_cover, user.picPathList)
            findViewById<RecyclerView>(R.id.follow_card_cover_list).addItemDecoration(MarginItemDecoration(CommonUtil.dip2px(
                context,
                10f
            )))
            findViewById<RecyclerView>(R.id.follow_card_cover_list).setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.follow_card_cover_list).layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        } else {
            findViewById<NestedScrollView>(R.id.follow_card_cover_list_container).visibility = View.GONE
        }
        //如果已经关注，则显示订阅按钮
        if (user.isFollowed) {
            findViewById<TextView>(R.id.follow_card_do_follow_text).text = "订阅"
            findViewById<ImageView>(R.id.follow_card_do_follow_icon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.follow_card_subscribe_hint_text).visibility = View.VISIBLE
        } else {
            // The recommendation request runs after 100 ms, and recommendUsers is filled only when
            // it answers, so a follow that completes before then takes the empty branch of
            // showRecommendUser.
            postDelayed({ requestRecommendUsers() }, 100)
            findViewById<TextView>(R.id.follow_card_do_follow_text).text = "关注TA"
        }

        findViewById<LinearLayout>(R.id.follow_card_do_follow).visibility = View.VISIBLE
        // isFollowed is read at click time; the follow result comes back as a FollowedEvent, not
        // through this listener.
        findViewById<LinearLayout>(R.id.follow_card_do_follow).setOnClickListener {
            if (user.isFollowed) {
                subscribeUser(context, user.uid, 0, pageSource)
                dismiss()
            } else {
                // Follow uses the user's own belongPageSource, while subscribe above uses the
                // window's pageSource.
                follow(context, user.uid, false, user.belongPageSource, followFrom = "followCard")
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().unregister(this)
    }

    override fun onShow() {
        super.onShow()
        if (isFirstShow) {
            isFirstShow = false
            videoBean?.apply {
                // Uses uid 0 when the uploader is missing; the subscriber receives the video bean
                // and this window.
                rxManager.add(UserService.instance.getRecommendUserCard(user?.uid ?: 0, 3, 5, 3, 1)
                    .subscribe(FollowUserSubscriber(this, this@FollowCardWindow)))
            }
        }
    }

    private fun requestRecommendUsers() {
        // Asks for recommendations related to followCardUser, or uid 0 if it is unset.
        rxManager.add(UserService.instance.getRecommendUserCard(followCardUser?.uid ?: 0, 3, 2, 0, 2)
                .subscribe(object : BaseResponseSubscriber<List<RecommendUser>>() {
                    override fun responseOnNext(result: List<RecommendUser>) {
                        // A null or empty response keeps the previous list, so showRecommendUser
                        // will later close instead of showing recommendations.
                        if (result.isNullOrEmpty()) return
                        // map is used only for its side effect: apply mutates each user in place,
                        // so the stored result carries relatedUid set to the card user's uid.
                        result.map { it.apply { relatedUid = followCardUser?.uid ?: 0 } }
                        recommendUsers = result
                    }

                    override fun responseOnError(error: String?) {
                        super.responseOnError(error)
                    }

                    // Keeps the message and code so the follow toast can reflect the failed
                    // request.
                    override fun responseOnErrorCode(errorCode: Int, error: String?) {
                        super.responseOnErrorCode(errorCode, error)
                        toastMessage = error
                        this@FollowCardWindow.errorCode = errorCode
                    }
                }))
    }

    /**
     * Appends each string and spans only its own range, putting one space between strings but none
     * after the last; for ["ab","cd"] the text is "ab cd" with spans at [0,2) and [3,5).
     */
    private fun buildBackgroundString(strings: Array<String>, color: Int): SpannableStringBuilder {
        val text = SpannableStringBuilder()
        strings.forEachIndexed { index, s ->
            text.append(s)
            text.setSpan(BackgroundImageSpan(R.drawable.follow_tag_drawble, ContextCompat.getDrawable(context, R.drawable.follow_tag_drawble)), text.length - s.length, text.length,
                SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (index != strings.lastIndex) text.append(" ")
        }
        return text
    }

    /**
     * Sizes each cover box from the image's aspect ratio before loading the image into it.
     */
    class VideoCoverAdapter(layoutResId: Int, data: MutableList<CoverImageBean>) : BaseQuickExpandAdapter<CoverImageBean, BaseViewHolder>(layoutResId, data) {
        private var horizontalImageMaxWidth: Int = 0
        private var horizontalImageMaxHeight: Int = 0
        private var verticalImageMaxWidth: Int = 0
        private var verticalImageMaxHeight: Int = 0

        init {
            // With a 1080 px screen at density 3, 44dp is 132 px, so the width is (1080-132)/3 =
            // 316 and the height is 316*0.56 = 176.
            horizontalImageMaxWidth = (App.get().screenWidth - CommonUtil.dip2px(App.get(), 44f)) / 3
            horizontalImageMaxHeight = (horizontalImageMaxWidth * 0.56).toInt()
            verticalImageMaxHeight = CommonUtil.dip2px(App.get(), 118f)
            // At density 3, 118dp gives a height of 354 and a width of 354*0.575 = 203.
            verticalImageMaxWidth = (verticalImageMaxHeight * 0.575).toInt()
        }

        override fun convert(helper: BaseViewHolder, item: CoverImageBean) {
            //计算图片大小
            val imageWidth: Int
            val imageHeight: Int
            // Landscape or square images use the fixed width and a height scaled by aspect ratio,
            // capped at the maximum; 1920x1080 gives 316/1920*1080 = 177, capped to 176. A width
            // and height of both 0 yields NaN, which converts to a height of 0.
            if (item.width >= item.height) {
                imageWidth = horizontalImageMaxWidth
                imageHeight = Math.min(horizontalImageMaxHeight, (horizontalImageMaxWidth.toFloat() / item.width * item.height).toInt())
            } else {
                // Portrait 720x1280 gives 203/720*1280 = 360, capped to 354; a width of 0 gives
                // infinity, which converts to Int.MAX_VALUE and is then capped.
                imageWidth = verticalImageMaxWidth
                imageHeight = Math.min(verticalImageMaxHeight, (verticalImageMaxWidth.toFloat() / item.width * item.height).toInt())
            }
            //更新封面大小
            val layoutParams = helper.getView<RelativeLayout>(R.id.recommend_user_cover_container).layoutParams
            layoutParams.width = imageWidth
            layoutParams.height = imageHeight
            // Assigning the params back is what makes the container request a new layout with the
            // new size.
            helper.getView<RelativeLayout>(R.id.recommend_user_cover_container).layoutParams = layoutParams

            com.cytelix.piaoquanvideoplus.imageloader.ImageLoader.with(context).url(item.coverImgPath).into(helper.getView(R.id.recommend_user_cover_image))
        }
    }
}
