/*
 * Binds music entries for a RecyclerView with load-more paging. Every way of loading data first
 * tags each Music entity with MUSIC_ITEM_TYPE, so the multi-type base maps it to
 * adapter_music_list. convert then fills the name and cover and sets the margin, and
 * updateViewStatus switches the indicator views according to the entity's itemStatus.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.imageloader.GlideImageView
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CenterTextView
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.Status
import com.cytelix.piaoquanvideoplus.view.AudioColumnView

/**
 * convert matches this type with the literal 0, so both must change together.
 */
const val MUSIC_ITEM_TYPE = 0
class MusicListAdapter(data: MutableList<IBaseModelEntity>?) :
    BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder>(data), LoadMoreModule {
    init {
        // Registers the single layout; items reach it only after setItemType sets MUSIC_ITEM_TYPE.
        addItemType(MUSIC_ITEM_TYPE, R.layout.adapter_music_list)
    }

    /**
     * Tags every entity before the base class sees the list, and passes a null list through
     * unchanged. setNewInstance and the addData overloads below do the same for their input.
     */
    override fun setList(list: Collection<IBaseModelEntity>?) {
        if (list != null) {
            for (i in list) {
                setItemType(i)
            }
        }
        super.setList(list)
    }

    /**
     * Only Music entities get a type; any other entity keeps its existing itemType.
     */
    private fun setItemType(it: IBaseModelEntity) {
        if (it is Music) {
            it.itemType = MUSIC_ITEM_TYPE
        }
    }

    override fun setNewInstance(list: MutableList<IBaseModelEntity>?) {
        if (list != null) {
            for (i in list) {
                setItemType(i)
            }
        }
        super.setNewInstance(list)
    }

    override fun addData(newData: Collection<IBaseModelEntity>) {
        for (i in newData) {
            setItemType(i)
        }
        super.addData(newData)
    }

    override fun addData(data: IBaseModelEntity) {
        setItemType(data)
        super.addData(data)
    }

    override fun addData(position: Int, data: IBaseModelEntity) {
        setItemType(data)
        super.addData(position, data)
    }

    /**
     * Rows of another type, and non-Music items, get no binding here.
     */
    override fun convert(holder: BaseViewHolder, item: IBaseModelEntity) {
        when (holder.itemViewType) {
            0 -> {
                (item as? Music)?.let {
                    show(
                        item, holder, it.musicName, it.coverUrl, false
                    )
                    setLayoutParams(holder)
                }
            }
        }
    }

    /**
     * Applies a 15 dp right margin only when the row holds RecyclerView.LayoutParams; assigning
     * them back makes the view apply the change.
     */
    private fun setLayoutParams(holder: BaseViewHolder) {
        if (holder.itemView.layoutParams is RecyclerView.LayoutParams) {
            val layoutParams =
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).also {
                    it.rightMargin = 15.getDp()
                }
            holder.itemView.layoutParams = layoutParams
        }
    }

    /**
     * The empty-URL branch sets the default icon explicitly because a recycled ImageView may still
     * show another row's cover.
     */
    private fun show(
        item: IBaseModelEntity, holder: BaseViewHolder, musicName: String?, coverUrl: String?, isGoneSelectBtn:Boolean=false
    ) {
        holder.setText(R.id.music_name, musicName)
        updateViewStatus(holder, item)
        if (!coverUrl.isNullOrEmpty()) {
            holder.getView<GlideImageView>(R.id.music_icon)
                .displayCircleImage(coverUrl)
        } else {
            holder.getView<GlideImageView>(R.id.music_icon).setImageDrawable(context.getDrawable(R.mipmap.music_icon_default))
        }
    }

    /**
     * Each branch sets only the views it names, so any view a branch skips keeps its state from
     * the row's previous bind. It is public so one row's status can be refreshed through its
     * holder.
     */
    fun updateViewStatus(
        holder: BaseViewHolder,
        item: IBaseModelEntity
    ) {
        when (item.itemStatus.status) {
            // The title is theme-colored only when selected, and both check views show only when
            // selected. All other indicators are hidden and the wave is stopped.
            Status.IDLE -> {
                holder.getView<CenterTextView>(R.id.music_name).setTextColor(
                    if (item.itemStatus.select) context.resources.getColor(R.color.card_point_theme_color) else context.resources.getColor(
                        R.color.c959595
                    )
                )
                holder.setGone(R.id.select_next_bg, true)
                holder.setGone(R.id.loading, true)
                holder.setGone(R.id.iv_stop, true)
                holder.getView<AudioColumnView>(R.id.voice_wave_view).apply {
                    visibility = View.GONE
                    stop()
                }
                holder.setGone(R.id.fl_gougou, !item.itemStatus.select)
                holder.setGone(R.id.iv_gougou, !item.itemStatus.select)
            }
            // The wave is shown and animated, along with select_next_bg and fl_gougou, while
            // iv_gougou, loading and the stop icon are hidden.
            Status.PLAYING -> {
                holder.getView<CenterTextView>(R.id.music_name).setTextColor(
                    context.resources.getColor(R.color.card_point_theme_color)
                )
                holder.setGone(R.id.select_next_bg, false)
                holder.setGone(R.id.iv_stop, true)
                holder.setGone(R.id.loading, true)
                holder.setGone(R.id.iv_gougou, true)
                holder.getView<AudioColumnView>(R.id.voice_wave_view).apply {
                    visibility = View.VISIBLE
                    start()
                }
                holder.setGone(R.id.fl_gougou, false)
                holder.setGone(R.id.iv_gougou, true)
            }
            // Loading and fl_gougou are shown, and the wave view is not touched here.
            Status.PREPARE -> {
                holder.setGone(R.id.iv_stop, true)
                holder.setGone(R.id.select_next_bg, true)
                holder.setGone(R.id.loading, false)
                holder.setGone(R.id.iv_gougou, true)
                holder.setGone(R.id.fl_gougou, false)
                holder.getView<CenterTextView>(R.id.music_name).setTextColor(
                    context.resources.getColor(R.color.card_point_theme_color)
                )
            }
            // A selected item shows both check views, and an unselected one shows the stop icon,
            // fl_gougou and select_next_bg. Either way, loading is hidden and the wave is stopped.
            Status.STOP -> {
                holder.setGone(R.id.loading, true)
                if (item.itemStatus.select) {
                    holder.setGone(R.id.iv_gougou, !item.itemStatus.select)
                    holder.setGone(R.id.fl_gougou, !item.itemStatus.select)
                    holder.getView<CenterTextView>(R.id.music_name).setTextColor(
                        context.resources.getColor(R.color.card_point_theme_color)
                    )
                } else {
                    holder.setGone(R.id.iv_stop, false)
                    holder.setGone(R.id.fl_gougou, false)
                    holder.setGone(R.id.select_next_bg, false)
                    holder.getView<CenterTextView>(R.id.music_name).setTextColor(
                        context.resources.getColor(R.color.card_point_theme_color)
                    )
                }
                holder.getView<AudioColumnView>(R.id.voice_wave_view).apply {
                    visibility = View.GONE
                    stop()
                }
            }

            else -> {}
        }
    }
}
