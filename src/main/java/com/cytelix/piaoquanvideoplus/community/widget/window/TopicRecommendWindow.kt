/*
 * Shows a centered popup listing recommended topics and lets the user toggle each one on the
 * client. On the join-all click it sends the selected topic ids in one subscribe request. The
 * adapter and the window work on the same TopicInfo items: a toggle changes isSubscribed on an
 * item and then asks the window to recolor the join-all button, which reads that same data.
 * Toggling never calls the server; only join-all submits, and the close icon just dismisses. The
 * window's display, the close click, the join-all click and each toggle are reported through
 * bizTypeAndObjectTypeReport with the page source hotTopicRecommendWindow.
 */
package com.cytelix.piaoquanvideoplus.community.widget.window

import android.content.Context
import android.text.SpannableString
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.noober.background.drawable.DrawableCreator
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.view.widget.span.CenterAlignImageSpan
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class TopicRecommendWindow(context: Context, private val mutableList: MutableList<TopicInfo>) :
    CenterPopupView(context) {

    /**
     * The adapter receives this window so that an item toggle can call setButtonStatus.
     */
    private val recommendAdapter = RecommendAdapter(this, R.layout.layout_item_recommend_topic, mutableList)

    companion object {

        fun show(context: Context, topicList: MutableList<TopicInfo>) {
            XPopup.Builder(context).moveUpToKeyboard(false)
                .hasShadowBg(true)
                .asCustom(TopicRecommendWindow(context, topicList))
                .show()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.window_community_topic_recommend
    }


    override fun onCreate() {
        //初始化推荐topic开始
        findViewById<RecyclerView>(R.id.recommend_topic_recycler_view).adapter = recommendAdapter
        findViewById<RecyclerView>(R.id.recommend_topic_recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Colors the join-all button from the initial subscription flags before the user toggles
        // anything.
        setButtonStatus()
        findViewById<ImageView>(R.id.recommend_topic_close_image).setOnClickListener {
            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType("closeButton", "buttonClick"), null,
                pageSource = "hotTopicRecommendWindow"
            )
            dismiss()
        }
        findViewById<TextView>(R.id.topic_recommend_join_all_button).isClickable = true
        findViewById<TextView>(R.id.topic_recommend_join_all_button).setOnClickListener {
            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType("joinAllButton", "buttonClick"), null,
                pageSource = "hotTopicRecommendWindow"
            )
            // The selection is read from the adapter's items, whose isSubscribed flags the toggle
            // listener changes in place.
            val list = recommendAdapter.data.filter {
                it.isSubscribed == 1
            }
            // If nothing is selected, a toast prompts the user and the window stays open.
            if (list.isNullOrEmpty()) {
                ToastUtil.showToast("请选择感兴趣的话题")
                return@setOnClickListener
            }
            val builder = StringBuilder()
            list.forEach {
                builder.append(it.id.toString() + ",")
            }
            // Joins the ids with commas and cuts off the last character to remove the trailing
            // comma. For example, ids 3 and 7 build "3,7," and send "3,7". The list is non-empty
            // at this point, so there is always a comma to remove. The uid falls back to 0 when
            // getCurrentUser returns null.
            RxManager().add(
                CommunityService.getInstance()
                    .topicSubscribe(builder.substring(0, builder.length - 1), getCurrentUser()?.uid ?: 0)
                    .subscribe(object : BaseResponseSubscriber<String>(true) {
                        override fun responseOnNext(t: String) {
                        }
                    })
            )
            // The window closes right after the request is started, without waiting for its
            // response. The response handler does nothing.
            dismiss()
        }
        // This report runs once each time the popup's onCreate executes.
        bizTypeAndObjectTypeReport(
            BizTypeAndObjectType(objectType = "windowView"), null,
            pageSource = "hotTopicRecommendWindow"
        )
        // Tapping a row opens that topic's detail screen. The row's subscription flag stays as it
        // is.
        recommendAdapter.setOnItemClickListener { adapter, view, position ->
            val topicInfo = recommendAdapter.data[position]
            TopicDetailActivity.launchActivity(context, topicInfo)
        }
    }

    /**
     * If any item satisfies hasSubscribed, the button gets the theme_color_alpha and theme_color
     * pair. Otherwise it gets c_cccccc for both pressed and normal states. Both cases use 25dp
     * corners. The click handler stays attached either way, and an empty selection is handled
     * there instead.
     */
    private fun setButtonStatus() {
        recommendAdapter.data.firstOrNull { it.hasSubscribed() }?.let {
            val drawable = DrawableCreator.Builder()
                .setCornersRadius(getDp(25f))
                .setPressedSolidColor(
                    ContextCompat.getColor(context, R.color.theme_color_alpha),
                    ContextCompat.getColor(context, R.color.theme_color)
                )
                .setPressedStrokeColor(
                    ContextCompat.getColor(context, R.color.theme_color_alpha),
                    ContextCompat.getColor(context, R.color.theme_color)
                )
                .build()
            findViewById<TextView>(R.id.topic_recommend_join_all_button).background = drawable
        } ?: run {
            val drawable = DrawableCreator.Builder()
                .setCornersRadius(getDp(25f))
                .setPressedSolidColor(
                    ContextCompat.getColor(context, R.color.c_cccccc),
                    ContextCompat.getColor(context, R.color.c_cccccc)
                )
                .setPressedStrokeColor(
                    ContextCompat.getColor(context, R.color.c_cccccc),
                    ContextCompat.getColor(context, R.color.c_cccccc)
                )
                .build()
            findViewById<TextView>(R.id.topic_recommend_join_all_button).background = drawable
        }
    }

    //话题推荐列表适配器
    class RecommendAdapter(
        private val window: TopicRecommendWindow,
        layoutResId: Int,
        data: MutableList<TopicInfo>
    ) :
        BaseQuickAdapter<TopicInfo, BaseViewHolder>(layoutResId, data) {

        /**
         * Binds one row: a rounded image, the name with an icon in place of the leading "#", the
         * participant count, and the join toggle.
         */
        override fun convert(holder: BaseViewHolder, item: TopicInfo) {
            ImageLoader.getInstance().displayRoundImage(
                item.image916Path,
                holder.getView(R.id.recommend_topic_item_image),
                10f
            )
            val text = "# ${item.name}"
            val res = ContextCompat.getDrawable(context, R.drawable.ic_community_topic_18_white)
            res?.setBounds(
                0,
                0,
                CommonUtil.dip2px(context, 15f),
                CommonUtil.dip2px(context, 15f)
            )
            val span = CenterAlignImageSpan(res)
            val spannable = SpannableString(text)
            // The span covers only index 0, so the drawable replaces just the "#". The name
            // "Travel" renders as the 15dp icon followed by " Travel".
            spannable.setSpan(span, 0, 1, 0)
            holder.setText(R.id.recommend_topic_item_name, spannable)
            holder.setText(
                R.id.recommend_topic_item_join_count_text,
                "${Utils.formatCount(item.participantNum)} 人参与"
            )
            val joinImageView = holder.getView<ImageView>(R.id.recommend_topic_item_join_button)
            setJoinStatus(joinImageView, item.isSubscribed)
            // The toggle changes the item on the client only: 0 becomes 1, and any other value
            // becomes 0. The report name tells a join apart from a cancel.
            joinImageView.setOnClickListener {
                if (item.isSubscribed == 0) {
                    bizTypeAndObjectTypeReport(
                        BizTypeAndObjectType("joinTopicButton", "buttonClick"),
                        mapOf("topicId" to item.id),
                        pageSource = "hotTopicRecommendWindow"
                    )
                    item.isSubscribed = 1
                } else {
                    item.isSubscribed = 0
                    bizTypeAndObjectTypeReport(
                        BizTypeAndObjectType("cancelJoinTopicButton", "buttonClick"),
                        mapOf("topicId" to item.id),
                        pageSource = "hotTopicRecommendWindow"
                    )
                }
                // The icon is updated directly instead of rebinding the row.
                setJoinStatus(joinImageView, item.isSubscribed)
                // The selection may have just become empty or non-empty, so the join-all
                // background must be recomputed.
                window.setButtonStatus()
            }
        }

        /**
         * Only 0 shows the unselected icon; any other value shows the selected one.
         */
        private fun setJoinStatus(imageView: ImageView, status: Int) {
            if (status == 0) {
                imageView.setImageResource(R.drawable.ic_un_select_white)
            } else {
                imageView.setImageResource(R.drawable.ic_select_yellow)
            }
        }
    }
}
