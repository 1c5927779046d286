/*
 * A custom RelativeLayout that inflates a three-tab media picker (net, album, favorite) and
 * switches which content panel is shown. Each constructor inflates the layout, registers itself as
 * the click listener of the three tab containers and selects the album tab. A click goes through
 * selectTab, which restyles all three tabs with updateSelectUI; that helper also shows or hides
 * the net material and album panels. setPageInstance must run before the view is made visible or
 * resetSearch is called, because both read the activity to get the current subtitle and pass it to
 * the net material view.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity

/**
 * updateSelectUI compares against the literals 1, 2 and 3, so these values must stay in step with
 * it.
 */
const val TAB_MEDIA_NET:Int = 1
const val TAB_MEDIA_ALBUM:Int = 2
const val TAB_MEDIA_FAVORITE:Int = 3

class VideoCreateMediaView : RelativeLayout, View.OnClickListener {
    /**
     * Starting on album means a freshly built view shows the album panel and hides the net panel.
     */
    private var mTab = TAB_MEDIA_ALBUM
    /**
     * Assigned only in setPageInstance; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPageInstance: VideoCreateActivity

    /**
     * All three constructors do the same setup. selectTab must come after inflation because it
     * finds the child views by id.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_media_view, this)
        findViewById<LinearLayout>(R.id.media_tab_net).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.media_tab_album).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.media_tab_favorite).setOnClickListener(this)
        selectTab(mTab)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_media_view, this)
        findViewById<LinearLayout>(R.id.media_tab_net).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.media_tab_album).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.media_tab_favorite).setOnClickListener(this)
        selectTab(mTab)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_media_view, this)
        findViewById<LinearLayout>(R.id.media_tab_net).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.media_tab_album).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.media_tab_favorite).setOnClickListener(this)
        selectTab(mTab)
    }

    /**
     * Looks the net tab container up again on each call instead of caching it.
     */
    fun getNetTabView(): LinearLayout {
        return findViewById(R.id.media_tab_net)
    }

    /**
     * Clicks from any id other than the three tab containers are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.media_tab_net -> {
                selectTab(TAB_MEDIA_NET)
            }
            R.id.media_tab_album -> {
                selectTab(TAB_MEDIA_ALBUM)
            }
            R.id.media_tab_favorite -> {
                selectTab(TAB_MEDIA_FAVORITE)
            }
            else -> {}
        }
    }

    /**
     * Each time this view is made visible, the activity's current subtitle goes to the net
     * material view, whose searchIfNecessary decides whether to search. Unlike resetSearch, a
     * blank subtitle is passed on here too. Hiding the view adds nothing beyond the superclass.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            val subTitle = mPageInstance.getCurrentSubTitleText()
            findViewById<VideoCreateNetMaterialView>(R.id.net_material_view).searchIfNecessary(
                subTitle
            )
        }
    }

    /**
     * Hands the same activity to the album and net material children, so all three share one page
     * reference.
     */
    fun setPageInstance(videoCreateActivity: VideoCreateActivity) {
        mPageInstance = videoCreateActivity
        findViewById<VideoCreateAlbumView>(R.id.album_view).setPageInstance(videoCreateActivity)
        findViewById<VideoCreateNetMaterialView>(R.id.net_material_view).setPageInstance(
            videoCreateActivity
        )
    }

    /**
     * Always clears the net view's search state. It searches again only when this view is visible
     * and the subtitle is not blank.
     */
    fun resetSearch() {
        findViewById<VideoCreateNetMaterialView>(R.id.net_material_view).resetSearch()
        if (visibility == View.VISIBLE) {
            val subTitle = mPageInstance.getCurrentSubTitleText()
            if (!subTitle.isBlank()) {
                findViewById<VideoCreateNetMaterialView>(R.id.net_material_view).searchIfNecessary(
                    subTitle
                )
            }
        }
    }

    /**
     * Every call restyles all three tabs, so exactly one tab looks selected. For example,
     * selectTab(3) gives net false, album false and favorite true. That hides both the net and
     * album panels, because favorite has no panel of its own here.
     */
    private fun selectTab(tab: Int) {
        mTab = tab
        val netFlag = (tab == TAB_MEDIA_NET)
        updateSelectUI(
            TAB_MEDIA_NET,
            netFlag,
            findViewById<LinearLayout>(R.id.media_tab_net),
            findViewById(R.id.media_net_text),
            findViewById(R.id.media_net_icon)
        )
        // Reads mTab, which was set to tab just above, so the result is the same as comparing tab.
        val albumFlag = (mTab == TAB_MEDIA_ALBUM)
        updateSelectUI(
            TAB_MEDIA_ALBUM,
            albumFlag,
            findViewById<LinearLayout>(R.id.media_tab_album),
            findViewById(R.id.media_album_text),
            findViewById(R.id.media_album_icon)
        )
        val favoriteFlag = (mTab == TAB_MEDIA_FAVORITE)
        updateSelectUI(
            TAB_MEDIA_FAVORITE,
            favoriteFlag,
            findViewById<LinearLayout>(R.id.media_tab_favorite),
            findViewById(R.id.media_favorite_text),
            findViewById(R.id.media_favorite_icon)
        )
    }

    /**
     * flag picks the selected colors: background c_242424 with white text, against c_2c2c2c with
     * c_969696 when unselected.
     */
    private fun updateSelectUI(
        tab: Int,
        flag: Boolean,
        container: View,
        text: TextView,
        icon: ImageView
    ) {
        container.setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (flag) R.color.c_242424 else R.color.c_2c2c2c
            )
        )
        text.setTextColor(
            ContextCompat.getColor(
                context,
                if (flag) R.color.white else R.color.c_969696
            )
        )
        // Only the net and album tabs own a panel, which switches between VISIBLE and GONE. The
        // favorite branch changes only its icon.
        if (tab == 1) {
            findViewById<VideoCreateNetMaterialView>(R.id.net_material_view).visibility =
                if (flag) VISIBLE else GONE
            icon.setImageResource(if (flag) R.mipmap.create_media_net_selected_white else R.mipmap.create_media_net)
        } else if (tab == 2) {
            findViewById<VideoCreateAlbumView>(R.id.album_view).visibility =
                if (flag) VISIBLE else GONE
            icon.setImageResource(
                if (flag) R.mipmap.create_media_album_selected_white else R.mipmap.create_media_album
            )
        } else if (tab == 3) {
            icon.setImageResource(if (flag) R.mipmap.create_media_favorite_selected else R.mipmap.create_media_favorite)
        }
    }
}
