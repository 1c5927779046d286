/*
 * Binds a mixed list in which each entity's itemType picks one of the layouts registered in init.
 * convert then fills the record row or a hot-word row according to the entity's class. Taps go out
 * through the SearchListener given at construction. The record row's word views are rebuilt by
 * SearchTagLayoutAdapter on every bind.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.search.HotSearchWord
import com.cytelix.piaoquanvideoplus.activity.search.SearchRecordItem

/**
 * The search page before a result: the history row (all records in one item), the hot-word header and
 * the hot words (half a row each).
 */
class SearchAdapter(data: MutableList<MultiItemEntity>, val searchListener: SearchListener) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Implemented by the screen that holds the list. The adapter only reports taps and does not
     * change its own data here.
     */
    interface SearchListener {
        /** A history record was tapped. */
        fun onWordSearch(word: String?)

        /** The clear button of the history row was tapped. */
        fun onRecordClear()
    }

    /**
     * Maps each ITEM_TYPE constant, which entities return as their itemType, to its layout.
     */
    init {
        addItemType(ITEM_TYPE_SEARCH_HISTORY, R.layout.layout_item_search_record)
        addItemType(ITEM_TYPE_SEARCH_HOT, R.layout.layout_item_search_hot_word)
        addItemType(ITEM_TYPE_SEARCH_DESC, R.layout.layout_item_search_hot_desc)
    }

    /** Fills the history row's word container, one view a record; a tap searches that word. */
    class SearchTagLayoutAdapter(val searchAdapter: SearchAdapter) {
        fun bind(container: LinearLayout, records: List<String>) {
            // Holders are recycled, so old word views are cleared first; otherwise the words of
            // earlier binds would pile up.
            container.removeAllViews()
            records.forEach { word ->
                val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.layout_item_search_record_word, container, false) as TextView
                view.text = word
                view.setOnClickListener(SearchTagClickListener(this, word))
                container.addView(view)
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        // Any other kind of entity gets no binding and shows its layout as inflated.
        when (item) {
            is SearchRecordItem -> {
                holder.getView<TextView>(R.id.search_record_clear).setOnClickListener {
                    searchListener.onRecordClear()
                }
                // A new SearchTagLayoutAdapter is made per bind; it holds nothing but the adapter
                // reference.
                SearchTagLayoutAdapter(this).bind(holder.getView(R.id.search_record_container), item.records)
            }
            is HotSearchWord -> {
                // rank is converted to text because setText with an Int is taken as a string
                // resource id.
                holder.setText(R.id.hot_word_rank, item.rank.toString())
                holder.setText(R.id.hot_word_text, item.searchWord)
            }
        }
    }
}
