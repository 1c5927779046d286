/*
 * Binds notification messages into list rows for a paged list with load-more support. Only one
 * item type is registered, and convert treats each item of that type as a NormalMessage. It looks
 * up the message subtype in Constants.NotifyType to get the title, the text parts and the
 * highlight colour. It then adjusts the thumbnail, the play icon and the trailing text for the
 * banned, unbanned and incentive subtypes. The TextView.setText extension joins the parts into
 * HTML in which the middle part and the end highlight take the subtype's colour.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.message.NormalMessage
import com.cytelix.piaoquanvideoplus.imageloader.GlideCircleTransform
import com.cytelix.piaoquanvideoplus.util.Utils
import org.json.JSONObject

class NotifyAdapter(data: MutableList<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data), LoadMoreModule {
    init {
        // Only item_notify is registered, under the notify tab type; convert leaves rows of any
        // other type untouched.
        addItemType(Constants.InMessageTabType.NOTIFY.tabtype, R.layout.item_notify);
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item.itemType == Constants.InMessageTabType.NOTIFY.tabtype) {
            val normalMessage = item as NormalMessage
            val date = normalMessage.createTimeDesc
            val isRead = normalMessage.readStatus == 0
            // A null anywhere along this chain skips the Glide load; the banned and unbanned
            // branches below replace the thumbnail with a local image either way.
            val url = normalMessage.relVideoData?.coverImg?.coverImgPath

            if (url != null) {
                setImageView(url, helper.getView<ImageView>(R.id.video_thumbnail))
            }

            var title = ""
            var left = ""
            var mid = ""
            var right = ""
            var spanColor = ""
            var actionDesc = ""
            var endHighlightContent = ""
            // Declared without a value so each branch that needs it can assign it exactly once.
            val bannedReason: String

            // Unknown notify types keep every text part empty
            val notifyTypeTemp = Constants.NotifyType.getByType(normalMessage.msgSubType)
            if (notifyTypeTemp != Constants.NotifyType.UNDEFINED) {
                title = notifyTypeTemp.title
                left = notifyTypeTemp.left
                mid = notifyTypeTemp.mid
                right = notifyTypeTemp.right
                spanColor = notifyTypeTemp.spanColor
                actionDesc = notifyTypeTemp.actionDesc
            }

            // Rows are recycled, so the play icon is set back to visible on every bind before the
            // account branches hide it again.
            helper.getView<ImageView>(R.id.iv_video_play).visibility = View.VISIBLE
            when (notifyTypeTemp) {

                Constants.NotifyType.ACCOUNT_BANNED -> {
                    bannedReason = normalMessage.bizExtData
                    // Only data longer than five characters is parsed as JSON, so an empty string
                    // or "{}" (two characters) goes straight to the support-only suffix. When
                    // parsed, a non-empty bannedReason is quoted inside the suffix; an empty one
                    // gives the same support-only suffix.
                    right = if (bannedReason.length > 5) {
                        val jsonObject = JSONObject(bannedReason)
                        if (jsonObject.getString("bannedReason").isNotEmpty()) {
                            "${"，"}原因${":"}${jsonObject.getString("bannedReason")}${"。如有疑问请联系客服人员。"}"
                        }else{
                            "${"，如有疑问请联系客服人员。"}"
                        }
                    } else {
                        "${"，如有疑问请联系客服人员。"}"
                    }

                    helper.getView<ImageView>(R.id.video_thumbnail)
                        .setImageResource(R.mipmap.ban_account_number)

                    helper.getView<ImageView>(R.id.iv_video_play).visibility = View.GONE
                }

                Constants.NotifyType.ACCOUNT_UNBANNED -> {
                    helper.getView<ImageView>(R.id.video_thumbnail)
                        .setImageResource(R.mipmap.unban_account_number)

                    helper.getView<ImageView>(R.id.iv_video_play).visibility = View.GONE
                }
                Constants.NotifyType.STIMULATE_INTERRUPT,
                Constants.NotifyType.STIMULATE_COMPLETE -> {
                    bannedReason = normalMessage.bizExtData
                    // If the data is not valid JSON or any of the four counts is missing or not an
                    // int, runCatching swallows the error. endHighlightContent then stays empty, so
                    // no partial summary is shown.
                    runCatching {
                        val jsonObject = JSONObject(bannedReason)
                        // The four counts are each passed through Utils.formatCountWithK and
                        // joined in a fixed order: play, favorite, share, follow, each followed by
                        // its own label.
                        endHighlightContent = "${Utils.formatCountWithK(jsonObject.getInt("playCount"))}${"播放量、"}" +
                                "${Utils.formatCountWithK(jsonObject.getInt("favoriteCount"))}${"个点赞、"}" +
                                "${Utils.formatCountWithK(jsonObject.getInt("shareCount"))}${"个分享、"}" +
                                "${Utils.formatCountWithK(jsonObject.getInt("followCount"))}${"个粉丝！"}"
                    }
                }
                else -> {

                }
            }
            // The isRead flag picks which one of notify_read and tv_read is shown.
            helper.setText(R.id.tv_date, date)
                .setText(R.id.tv_title, title)
                .setText(R.id.tv_notify_des, actionDesc)
                .setVisible(R.id.notify_read, isRead).setVisible(R.id.tv_read, !isRead)

            // Resolves to the member extension below, not the framework setText, because it takes
            // five strings.
            helper.getView<TextView>(R.id.tv_des).setText(left, mid, right, spanColor, endHighlightContent)
        }
    }

    /**
     * The circular branch crops, applies GlideCircleTransform and uses the user-icon placeholder.
     * The default branch loads the image unchanged with the video-fail placeholder. Both branches
     * cache the source image on disk.
     */
    private fun setImageView(url: String, imageView: ImageView, isCircle: Boolean = false) {
        if (isCircle) {
            Glide.with(context)
                .load(url).centerCrop()
                .placeholder(R.mipmap.message_defalut_user_icon)
                .bitmapTransform(GlideCircleTransform(App.get()))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView)
        } else {
            Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.video_loader_fail)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView)
        }
    }

    /**
     * itemType always returns the notify tab type, whatever the type field holds, so this entity
     * maps to the item_notify layout.
     */
    data class NotifyItemEntity(
        var type: Int = 0,
        var date: String? = "6分钟前",
        var url: String? = "",
        var des: Constants.NotifyType? = null,
        var isRead: Boolean = false
    ) : MultiItemEntity {
        override val itemType: Int
            get() = Constants.InMessageTabType.NOTIFY.tabtype
    }

   /**
    * Example: left "A", mid "B", right "C" and spanColor "#f00" with no end content give "A<font
    * color = '#f00'>B</font>C<font color = '#f00'></font>", so only B is coloured.
    */
   fun TextView.setText(left: String, mid: String, right: String, spanColor: String,endHighlightContent:String="") {
       val str = "${left}${"<font color = '${spanColor}'>${mid}</font>"}${right}${"<font color = '${spanColor}'>${endHighlightContent}</font>"}"

       // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N); older
       // versions use the single-argument form.
       val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
       } else {
           Html.fromHtml(str)
       }
        setText(text)
    }
}
