/*
 * A panel for attaching one topic to a post on the publish page. initData must be called before
 * the panel is usable: it binds the recommended-topic flow layout, wires the button that opens the
 * full topic list, preselects the topic of an open TopicDetailActivity and fetches recommended
 * topics. The chosen topic is kept in selectedTopic and mirrored into each wrapper's selected
 * flag, which the adapter uses to style chips. Preselection, chip taps, the fetch result and
 * TopicChooseEvent posts received while attached all converge on selectTopic.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.noober.background.drawable.DrawableCreator
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.community.activity.TopicChooseActivity
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper
import com.cytelix.piaoquanvideoplus.view.flowlayout.GoogleFlowLayout
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TopicChooseView : FrameLayout {

    /**
     * Each constructor inflates the same panel layout into this FrameLayout; every later
     * findViewById depends on that inflation having run.
     */
    constructor(context:Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_topic_choose_panel, this)
    }

    constructor(context:Context, attrs:AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_topic_choose_panel, this)
    }

    constructor(context:Context, attrs:AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_topic_choose_panel, this)
    }

    override fun onSizeChanged(w:Int, h:Int, oldw:Int, oldh:Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Set to true by initData and never reset in this class.
     */
    var hasInit = false


    /**
     * Nothing here checks hasInit, so each call rewires the button, re-reads the preselection,
     * starts another fetch and sends another buttonView report.
     */
    fun initData() {
        hasInit = true
        findViewById<GoogleFlowLayout>(R.id.topic_choose_flow_layout)
                .adapter = topicAdapter
        findViewById<View>(R.id.topic_choose_go).setOnClickListener(object :View.OnClickListener {
            override fun onClick(v:View?) {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType("joinTopicButton", "buttonClick"), null, pageSource = "publishPage")
                (CommonUtil.scanForActivity(context)?.apply {
                    CreateGuideHelper.removeGuideView(window.decorView)
                })
                TopicChooseActivity.launchActivity(context)
            }
        })
        val activities = App.get().activities
        // 从话题详情页进入时，默认选中该页的话题
        activities.firstOrNull { it is TopicDetailActivity }?.let {
            activities.last { it is TopicDetailActivity }.apply {
                this as TopicDetailActivity
                // selectedTopic is assigned even when the page topic is null, which clears an
                // earlier choice without touching the label; selectTopic runs only for a non-null
                // topic.
                selectedTopic = getPageTopicInfo()
                getPageTopicInfo()?.apply {
                    selectTopic(this)
                }
            }
        }
        RxManager().apply {
            add(CommunityService.getInstance().recommendForPublish(1, 4)
                    .subscribe(object :BaseResponseSubscriber<List<TopicInfo>>() {
                        override fun responseOnNext(t:List<TopicInfo>) {
                            // An empty result leaves the adapter, the join label and the flow
                            // layout untouched.
                            if (t.isNotEmpty()) {
                                // Replaces the adapter data with fresh wrappers that are all
                                // unselected, so the selection has to be re-applied below.
                                topicAdapter.setNewInstance(mutableListOf<TopicInfoWrapper>()
                                        .apply {
                                            t.forEach {
                                                add(TopicInfoWrapper(it))
                                            }
                                        })
                                findViewById<TextView>(R.id.topic_choose_join_text).visibility = View.VISIBLE
                                findViewById<GoogleFlowLayout>(R.id.topic_choose_flow_layout).visibility = View.VISIBLE
                                // Re-applies a preselected topic to the new chips. For example, a
                                // preselected topic with id 7 that appears in the results becomes
                                // highlighted; if it does not appear, no chip is marked, but the
                                // label still shows its name.
                                selectedTopic?.apply {
                                    selectTopic(this)
                                }
                                // Sends one exposure report per recommended topic, each carrying
                                // that topic's id.
                                t.forEach {
                                    bizTypeAndObjectTypeReport(
                                            BizTypeAndObjectType("recommendTopicItem", "buttonView"),
                                            mapOf("topicId" to it.id),
                                            pageSource = "publishPage"
                                    )
                                }
                            }
                        }
                    }))
        }
        // Reported on every initData call, regardless of how the fetch turns out.
        bizTypeAndObjectTypeReport(BizTypeAndObjectType("joinTopicButton", "buttonView"), null, pageSource = "publishPage")
    }

    /**
     * Created during construction with an empty list. It holds this view so that chip taps can
     * update the shared selection. setHasStableIds must be called before any observer registers,
     * and that holds because it runs before initData attaches the adapter.
     */
    val topicAdapter: TopicAdapter = TopicAdapter(this, R.layout.layout_item_topic_choose, mutableListOf())
            .apply {
                setHasStableIds(true)
            }
    /**
     * The chosen topic, which may not be among the recommended chips (for example, one delivered
     * by TopicChooseEvent). It stays null until something selects a topic.
     */
    var selectedTopic:TopicInfo? = null

    /**
     * Shows the topic name in the highlight colour, switches the secondary link to a fixed label,
     * marks only the wrappers whose id equals the topic's id, and then redraws every chip.
     */
    fun selectTopic(topicInfo:TopicInfo) {
        selectedTopic = topicInfo
        findViewById<TextView>(R.id.topic_choose_text)
                .apply {
                    text = topicInfo.name
                }
        findViewById<TextView>(R.id.topic_choose_text)
                .apply {
                    setTextColor(ContextCompat.getColor(context, R.color.c_23A4FF))
                }
        findViewById<TextView>(R.id.topic_choose_recommend_text)
                .apply {
                    text = "全部话题"
                }
        // Matching is by id, not by object identity, so a topic arriving from an event or a detail
        // page still highlights the chip with the same id.
        topicAdapter.data.forEach {
            it.selected = it.topicInfo.id == topicInfo.id
        }
        topicAdapter.notifyDataSetChanged()
    }

    /**
     * Pairs a topic with its selection flag for the adapter; because it is a data class, equality
     * also compares selected. The parcel holds the TopicInfo fields followed by an int flag (1 or
     * 0), and createFromParcel reads them in that same order, so the two methods must change
     * together.
     */
    data class TopicInfoWrapper(val topicInfo:TopicInfo, var selected:Boolean = false) : IBaseModelEntity() {
        companion object {
            @JvmField
            val CREATOR:Parcelable.Creator<*> = object :Parcelable.Creator<TopicInfoWrapper> {
                override fun createFromParcel(parcel:Parcel):TopicInfoWrapper {
                    return TopicInfoWrapper(TopicInfo.CREATOR.createFromParcel(parcel) as TopicInfo, parcel.readInt() != 0)
                }

                override fun newArray(size:Int):Array<TopicInfoWrapper?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(parcel:Parcel, flags:Int) {
            topicInfo.writeToParcel(parcel, 0)
            parcel.writeInt(if (selected) 1 else 0)
        }
    }

    /**
     * Binds wrappers to chips. Selection is read and written through chooseView.topicAdapter,
     * which is this same instance when TopicChooseView builds it.
     */
    class TopicAdapter(private val chooseView:TopicChooseView, layoutResId:Int, data:MutableList<TopicInfoWrapper>) : BaseQuickAdapter<TopicInfoWrapper, BaseViewHolder>(layoutResId, data) {
        override fun getItemId(position:Int):Long {
            return super.getItemId(position)
        }

        override fun convert(holder:BaseViewHolder, item:TopicInfoWrapper) {
            holder.apply {
                // A new listener is set on every bind so that it captures this item.
                // adapterPosition is read at tap time, so the flags follow the chip's current
                // position.
                itemView.setOnClickListener {
                    chooseView.topicAdapter.data.forEachIndexed { index, topicInfoWrapper ->
                        topicInfoWrapper.selected = index == holder.adapterPosition
                    }
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType("recommendTopicItem", "buttonClick"), mapOf("topicId" to item.topicInfo.id), pageSource = "publishPage")
                    chooseView.topicAdapter.notifyDataSetChanged()
                    // selectTopic repeats the flag update by id and redraws again; the two passes
                    // agree as long as topic ids are unique in the list.
                    chooseView.selectTopic(item.topicInfo)
                }
                setText(R.id.topic_name, item.topicInfo.name)
                // Selected and unselected chips differ only in their background colour pairs
                // (pressed, normal) with 25dp corners, their text colour and their icon.
                if (item.selected) {
                    val drawable = DrawableCreator.Builder()
                            .setCornersRadius(25F.getDp())
                            .setPressedSolidColor(ContextCompat.getColor(context, R.color.topic_selected_background_pressed), ContextCompat.getColor(context, R.color.topic_selected_background))
                            .setPressedStrokeColor(ContextCompat.getColor(context, R.color.topic_selected_background_pressed), ContextCompat.getColor(context, R.color.topic_selected_background))
                            .build()
                    getView<View>(R.id.topic_container).background = drawable
                } else {
                    val drawable = DrawableCreator.Builder()
                            .setCornersRadius(25F.getDp())
                            .setPressedSolidColor(ContextCompat.getColor(context, R.color.topic_un_selected_background_pressed), ContextCompat.getColor(context, R.color.topic_un_selected_background))
                            .setPressedStrokeColor(ContextCompat.getColor(context, R.color.topic_un_selected_background_pressed), ContextCompat.getColor(context, R.color.topic_un_selected_background))
                            .build()
                    getView<View>(R.id.topic_container).background = drawable
                }
                setTextColor(R.id.topic_name, ContextCompat.getColor(context, if (item.selected) R.color.white else R.color.c_cccccc))
                setImageResource(R.id.topic_icon, if (item.selected) R.drawable.ic_community_topic_18_white else R.drawable.ic_community_topic_12_blue)
            }
        }
    }

    /**
     * Registers only while attached, so TopicChooseEvent posts update the panel only while it is
     * on screen; because detaching unregisters, a later reattach can register again without error.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Uses the default thread mode, so the handler runs on the posting thread; since selectTopic
     * changes views, events have to be posted on the main thread.
     */
    @Subscribe
    fun onTopicChooseEvent(topicChooseEvent:TopicChooseActivity.Companion.TopicChooseEvent) {
        selectTopic(topicChooseEvent.topicInfo)
    }
}
