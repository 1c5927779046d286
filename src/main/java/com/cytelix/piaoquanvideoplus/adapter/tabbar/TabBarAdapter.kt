/*
 * Binds tab bars from Tab items, and each item picks one of four layouts through its ItemType
 * ordinal. convert shows selection by swapping the text colour and choosing the selected or normal
 * icon resource. Counts show through a BubbleNumberView badge or a point view, depending on the
 * item type. Tab is mutable, so a host can flip isSelected or change tabNumber and then rebind.
 * Tab is also written to and rebuilt from a Parcel field by field.
 */
package com.cytelix.piaoquanvideoplus.adapter.tabbar

import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.BubbleNumberView

const val TAB_MINE = 3
const val TAB_RECOMMEND = 0
const val TAB_FOLLOW = 1
const val TAB_MESSAGE = 2
/**
 * TAB_SHARD_NEWS_* reuse the values 0–3, which overlap the main TAB_* values, so a bare number
 * does not show which set it belongs to.
 */
const val TAB_SHARD_NEWS_SEE = 0
const val TAB_SHARD_NEWS_SHARD = 1
const val TAB_SHARD_NEWS_LIKE = 2
const val TAB_SHARD_NEWS_COMMENT = 3

const val TAB_UPLOAD = 4

class TabBarAdapter(
    data: MutableList<Tab>
) : BaseMultiItemQuickAdapter<TabBarAdapter.Tab, BaseViewHolder>(data), LoadMoreModule {

    /**
     * Each ItemType ordinal maps to a layout here, and Tab.itemType returns that same ordinal. A
     * new ItemType needs a line here and a branch in convert.
     */
    init {
        addItemType(ItemType.Txt.ordinal, R.layout.layout_item_btn_txt_bar)
        addItemType(ItemType.Image.ordinal, R.layout.layout_item_btn_image_bar)
        addItemType(ItemType.MessageTab.ordinal, R.layout.layout_bubble_numbers)

        /**
         * 动态页面底部tab
         */
        addItemType(ItemType.LiftImageMidTxtRightPoint.ordinal, R.layout.layout_image_txt_point)
    }

    override fun convert(helper: BaseViewHolder, item: Tab) {
        // The when has no else branch, so a type registered above but not listed here is inflated
        // and left unbound.
        when (item.itemType) {
            ItemType.Txt.ordinal -> {
                // Selected tabs get white text and the selected icon; other tabs get c666666 text
                // and the normal icon. The point shows only while showPoint is true.
                helper.setTextColor(R.id.tab_text, ContextCompat.getColor(context, if (item.isSelected) R.color.white else R.color.c666666))
                    .setGone(R.id.tab_point, !item.showPoint)
                    .setText(R.id.tab_text, item.tabName)
                    .setImageResource(R.id.tab_image, if (item.isSelected) item.res_selected_id else item.res_normal_id)
            }
            ItemType.Image.ordinal -> {
                // This branch always uses res_selected_id, whatever the value of isSelected.
                helper.setImageResource(R.id.iv_btn_upload, item.res_selected_id)
            }
            ItemType.MessageTab.ordinal -> {
                helper.setTextColor(R.id.tab_text, ContextCompat.getColor(context, if (item.isSelected) R.color.white else R.color.c666666))
                    .setText(R.id.tab_text, item.tabName)
                    .getView<BubbleNumberView>(R.id.bubble_number).setBadgeTextSize(12)
                helper.setImageResource(R.id.tab_image, if (item.isSelected) item.res_selected_id else item.res_normal_id)
                // A negative number hides both the point and the badge. Zero shows the point with
                // no badge. A positive number hides the point and shows the count, so 7 gives "7"
                // and 120 gives "99+".
                if (item.tabNumber < 0) {
                    helper.setGone(R.id.tab_point,true)
                    helper.getView<BubbleNumberView>(R.id.bubble_number).showBadge(null)
                }else if (item.tabNumber == 0){
                    helper.setGone(R.id.tab_point,false)
                    helper.getView<BubbleNumberView>(R.id.bubble_number).showBadge(null)
                }
                else{
                    helper.setGone(R.id.tab_point,true)
                    helper.getView<BubbleNumberView>(R.id.bubble_number).showBadge(if (item.tabNumber > 99) "99+" else item.tabNumber.toString())
                }
            }
            ItemType.LiftImageMidTxtRightPoint.ordinal -> {
                // The text size and margins are reset on every bind because the nonzero branch
                // below changes them and the holder may be reused for another tab.
                helper.getView<BubbleNumberView>(R.id.bubble_number).setBadgeTextSize(12)
                helper.getView<BubbleNumberView>(R.id.bubble_number).setMarginVertical(2)
                helper.getView<BubbleNumberView>(R.id.bubble_number).setMarginHorizon(10)
                helper.setGone(R.id.selected_line_view, !item.isSelected)
                    .setText(R.id.shard_news_tab_name, item.tabName)
                    .setImageResource(R.id.shard_news_tab_icon, if (item.isSelected) item.res_selected_id else item.res_normal_id)
                    .setTextColor(R.id.shard_news_tab_name,ContextCompat.getColor(context, if (!item.isSelected) R.color.c_999999 else R.color.white))

                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 14sp when selected and 13sp
                // otherwise.
                helper.getView<TextView>(R.id.shard_news_tab_name).setTextSize(2,if (item.isSelected) 14f else 13f)
                // Only exactly 0 passes null. Any other value, including a negative one, shows an
                // empty badge with text size 2 and a vertical margin of 8.
                if(item.tabNumber==0){
                    helper.getView<BubbleNumberView>(R.id.bubble_number).showBadge(null)
                }
                else{
                    helper.getView<BubbleNumberView>(R.id.bubble_number).showBadge("")
                    helper.getView<BubbleNumberView>(R.id.bubble_number).setBadgeTextSize(2)
                    helper.getView<BubbleNumberView>(R.id.bubble_number).setMarginVertical(8)
                }
            }
        }
    }

    /**
     * The fields are vars so the host can update a tab in place; type defaults to Txt.
     */
    data class Tab(
        var tabName: String = "",
        val tabId: Int,
        var isSelected: Boolean = false,
        var showPoint: Boolean = false,
        var type: ItemType = ItemType.Txt,
        var res_normal_id: Int = 0,
        var res_selected_id: Int = 0,
        var tabNumber: Int = 0
    ) : MultiItemEntity, Parcelable {
        /**
         * The write order must match the read order in createFromParcel. Booleans are written as 1
         * or 0, and type is written by its name, not its ordinal.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tabName)
            parcel.writeInt(tabId)
            parcel.writeInt(if (isSelected) 1 else 0)
            parcel.writeInt(if (showPoint) 1 else 0)
            parcel.writeString(type.name)
            parcel.writeInt(res_normal_id)
            parcel.writeInt(res_selected_id)
            parcel.writeInt(tabNumber)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * This returns the ordinal that init registered, which selects the layout.
         */
        override val itemType: Int get() {
            return type.ordinal
        }

        companion object CREATOR: Parcelable.Creator<Tab>{
            /**
             * ItemType.valueOf throws IllegalArgumentException if a parcelled name no longer
             * exists, and readString()!! throws if the string is null.
             */
            override fun createFromParcel(source: Parcel): Tab {
                return Tab(
                    source.readString()!!,
                    source.readInt(),
                    source.readInt()!=0,
                    source.readInt()!=0,
                    ItemType.valueOf( source.readString()!! ),
                    source.readInt(),
                    source.readInt(),
                    source.readInt()
                )
            }

            override fun newArray(size: Int): Array<Tab?> {
                return arrayOfNulls(size)
            }

        }
    }
}
