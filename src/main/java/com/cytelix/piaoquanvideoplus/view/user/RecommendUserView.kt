/*
 * A horizontal strip of up to three recommended-user cards. setInfoAndView builds the adapter and
 * wires the card taps. When a card is removed, by a tap or by a follow event from EventBus,
 * getRelatedRecommendUserAndInsert fetches replacement users and appends them. The view registers
 * on EventBus when it is constructed and unregisters on detach. The dismiss callback runs only
 * when a fetch leaves the strip empty.
 */
package com.cytelix.piaoquanvideoplus.view.user

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.RecommendUser
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseQuickExpandAdapter
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import kotlin.math.min

import kotlinx.android.synthetic.main.layout_recommend_user.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RecommendUserView : LinearLayout{

    private var mRecommendUserAdapter: RecommendUserAdapter? = null
    private var targetUid: Int = -1

    /**
     * Collects the subscriptions for the not-interested and replacement requests started by this
     * view.
     */
    internal var rxManager = RxManager()

    /**
     * Defaults to a no-op; set by setInfoAndView and invoked only from the replacement fetch
     * callbacks.
     */
    private var recommendUserEmptyCallBack: () -> Unit = {}

    private var pageSource: String = ""

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    fun setInfoAndView(
        isDarkTheme: Boolean = true, recommendUsers: List<RecommendUser>, pageSource: String, dismiss: () -> Unit = {}) {

        this.recommendUserEmptyCallBack = dismiss
        this.pageSource = pageSource

        // Shows at most three users. For example, 5 users give the first 3, and 2 users give both.
        val mRecommendUsers = recommendUsers.subList(0, min(recommendUsers.size, 3)).toMutableList()

        // Until this runs, mRecommendUserAdapter is null, so onFollowEvent and the fetch callbacks
        // do nothing through their safe calls. toMutableList copies the sublist, so adapter edits
        // never touch the caller's list.
        mRecommendUserAdapter = RecommendUserAdapter(isDarkTheme, R.layout.layout_item_recommend_user, mRecommendUsers)
        recommend_user_list.adapter = mRecommendUserAdapter
        recommend_user_list.layoutManager = LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
        recommend_user_list.setHasFixedSize(false)
        recommend_user_list.isNestedScrollingEnabled = false
        mRecommendUserAdapter?.apply {

            // Only taps on these three child ids reach the listener below.
            addChildClickViewIds(R.id.recommend_user_follow, R.id.recommend_user_remove, R.id.author_avatar_image)
            setOnItemChildClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as RecommendUser
                when (view.id) {
                    R.id.recommend_user_follow -> {
                        // This branch does not remove the card itself; removal happens in
                        // onFollowEvent, when a followed FollowedEvent with this uid arrives.
                        follow(this@RecommendUserView.context, item.uid, false, pageSource, false, "followCardRecommend", item.relatedUid, 0)
                        ToastUtil.showToast("关注成功")
                    }
                    R.id.recommend_user_remove -> {
                        // The card is removed before the replacement is requested, so an empty
                        // reply can find the adapter empty and dismiss. For example, removing the
                        // last remaining card and getting no replacements calls dismiss.
                        remove(position)
                        ToastUtil.showToast("将不会再为你推荐该用户")
                        getRelatedRecommendUserAndInsert(item.relatedUid)

                        // The reply is ignored; only the subscription is kept.
                        rxManager.add(UserService.getInstance().unInterestUser(item.uid).subscribe(object : BaseResponseSubscriber<String>() {
                            override fun responseOnNext(t: String?) {
                            }
                        }))
                    }
                    R.id.author_avatar_image -> UserMainPageActivity.launchActivity(this@RecommendUserView.context, item.uid)
                }
            }
        }
    }

    /**
     * Appends each returned user to the end of the list. Each user's relatedUid is overwritten
     * with the requested uid, so removing that user later asks again for users related to the same
     * uid.
     */
    internal fun getRelatedRecommendUserAndInsert(relatedUid: Int) {
        rxManager.add(UserService.getInstance().getRecommendUserCard(relatedUid, 1, 2, 0, 2).subscribe(object :
            BaseResponseSubscriber<List<RecommendUser>>() {
            override fun responseOnNext(t: List<RecommendUser>) {
                t.forEach {
                    it.relatedUid = relatedUid
                    mRecommendUserAdapter?.addData(it)
                }
                // Dismissal needs both an empty reply and an empty adapter; a non-empty reply
                // never dismisses.
                if (t.isEmpty()) {
                    if (mRecommendUserAdapter?.data?.isEmpty() == true) {
                        recommendUserEmptyCallBack.invoke()
                    }
                }
            }
            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                // A failed request applies the same empty-adapter check, so a strip that still
                // holds cards stays visible.
                if (mRecommendUserAdapter?.data?.isEmpty() == true) {
                    recommendUserEmptyCallBack.invoke()
                }
            }
        }))
    }

    private fun initView() {
        LayoutInflater.from(
            getContext()
        ).inflate(R.layout.layout_recommend_user, this)
        // Registration is tied to construction rather than attach; onDetachedFromWindow undoes it.
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        // Unfollow events are ignored.
        if (!followedEvent.followed) return
        mRecommendUserAdapter?.let { adapter ->
            val index = adapter.data.indexOfFirst {
                it.uid == followedEvent.targetUid
            }
            // Only the first card with a matching uid is removed. No match means no fetch. Here
            // the followed uid itself seeds the replacement request, whereas the remove tap uses
            // the item's relatedUid.
            if (index != -1) {
                adapter.remove(index)
                getRelatedRecommendUserAndInsert(followedEvent.targetUid)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.e("onDetachedFromWindow", "onDetachedFromWindow")
        EventBus.getDefault().unregister(this)
    }

    /**
     * isDarkTheme selects each card's background, nickname color and tag background.
     */
    class RecommendUserAdapter(private val isDarkTheme: Boolean, layoutResId: Int, data: MutableList<RecommendUser>) : BaseQuickExpandAdapter<RecommendUser, BaseViewHolder>(layoutResId, data) {

        override fun convert(holder: BaseViewHolder, item: RecommendUser) {
            // three cards share the screen width minus the side margins
            val width = (App.get().screenWidth - CommonUtil.dip2px(context, 40f)) / 3
            // The width is rewritten on every bind. With a 1080 px screen and 40 dp equal to 120
            // px at density 3, the width is (1080 − 120) / 3 = 320 px.
            val params = holder.itemView.layoutParams
            params.width = width
            holder.itemView.layoutParams = params

            if (isDarkTheme) {
                holder.itemView.setBackgroundResource(R.drawable.recommend_user_background_black)
                holder.setTextColor(R.id.recommend_user_nick_text, ContextCompat.getColor(context, R.color.white))
            } else {
                holder.itemView.setBackgroundResource(R.drawable.recommend_user_background_white)
                holder.setTextColor(R.id.recommend_user_nick_text, ContextCompat.getColor(context, R.color.c333333))
            }

            // The VIP icon appears only when vipStatus is exactly 1.
            holder.setVisible(R.id.vip_icon, item.vipStatus == 1)
            holder.setText(R.id.recommend_user_nick_text, item.nickName)
            // Both counts are formatted by Utils.formatCountFor, with the same unit suffix passed
            // to each.
            holder.setText(R.id.recommend_user_num_text, "视频${Utils.formatCountFor(item.videos, "万")}" + " · " + "粉丝${Utils.formatCountFor(item.fans, "万")}")

            ImageLoader.getInstance().displayCircleImage(item.avatarUrl, holder.getView(R.id.author_avatar_image), R.mipmap.pic_personage)

            val builder = SpannableStringBuilder()
            // Each tag becomes " #tag ", with spaces on both sides. Tags [a, b] give " #a " + " "
            // + " #b ".
            var tagTextList = item.tagList.map { " #$it " }
            val tagBGColor = if (isDarkTheme) R.color.c_272727 else R.color.c_F3F3F3
            tagTextList.forEachIndexed { index, tag ->
                builder.append(tag)
                // The start offset is computed after the append, so the span covers just this tag
                // and not the separating space. SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later
                // at the edge uncolored.
                builder.setSpan(BackgroundColorSpan(ContextCompat.getColor(context, tagBGColor)), builder.length - tag.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (index != tagTextList.lastIndex) {
                    builder.append(" ")
                }
            }
            holder.setText(R.id.recommend_user_tag_text, builder)
        }
    }
}
