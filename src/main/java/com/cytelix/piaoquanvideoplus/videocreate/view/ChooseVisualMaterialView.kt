/*
 * Frame view that hosts the album picker and copies its selection into a local list of album
 * items, kept in selection order. It registers itself with MediaSelectionSpec in setPageInstance
 * and receives each select or unselect through onChanged. It then updates the list and reports a
 * tip to the listener set by setOnSelectMaterialHandleListener. The count, duration and copy
 * accessors all read that list. release clears the shared selection spec, drops the banner header
 * and unregisters, so setPageInstance and release should bracket the view's use.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.view.AnimBannerImageView
import kotlinx.android.synthetic.main.layout_choose_visual_material.view.*

/**
 * 选择视觉素材View
 */
class ChooseVisualMaterialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), MediaSelectionSpec.MediaSelectChangeListener {

    // Selected items in selection order. Only AlbumMediaItem entries reach it, and a repeated
    // select adds the same item again.
    private var mMaterialLists = ArrayList<AlbumMediaItem>(30)

    // At most one banner header exists at a time; null means none is attached.
    private var mBannerHeaderView: View? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_choose_visual_material, this)
    }

    // Must run before any selection happens, or onChanged never fires and the list stays empty.
    // The type and scene values are passed to the album view unchanged.
    fun setPageInstance() {
        MediaSelectionSpec.setMediaSelectChangeListener(this)
        album_view.setDefaultMediaType(2)
        album_view.setPageInstance()
        album_view.setFromScene(5)
    }

    fun getAlbumView(): VideoCreateAlbumView {
        return album_view;
    }

    // A second call while a banner is attached is ignored. width and height are applied as given,
    // the margins go through getDp, and leftMargin sets both the left and the right margin. The
    // cast assumes the header container gives the banner LinearLayout params.
    fun addBannerView(
        res: Drawable, width: Int, height: Int,
        gravity: Int = Gravity.CENTER_HORIZONTAL,
        topMargin: Int = 0, leftMargin: Int = 10,
        bottomMargin: Int = 10
    ) {
        if (mBannerHeaderView != null) return
        mBannerHeaderView = genBannerView(res)
        album_view.getAlbumContentView()
            .addHeaderView(mBannerHeaderView!!)
        val layoutParams = mBannerHeaderView!!.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = width
        layoutParams.height = height
        layoutParams.gravity = gravity
        layoutParams.topMargin = topMargin.getDp()
        layoutParams.bottomMargin = bottomMargin.getDp()
        layoutParams.leftMargin = leftMargin.getDp()
        layoutParams.rightMargin = leftMargin.getDp()
        mBannerHeaderView!!.layoutParams = layoutParams
    }

    fun removeBannerView() {
        if (mBannerHeaderView != null) {
            album_view.getAlbumContentView().removeHeaderView(mBannerHeaderView!!)
            mBannerHeaderView = null
        }
    }


    private fun genBannerView(res: Drawable): AnimBannerImageView {
        val bannerImg = AnimBannerImageView(context)
        bannerImg.scaleType = ImageView.ScaleType.CENTER_CROP
        bannerImg.setImageDrawable(res)
        return bannerImg
    }

    // Non-album items are logged and ignored. A select that arrives when the list is full is
    // reverted through unSelectMedia and reported as MAX_SELECTED_MATERIAL_COUNT, and the list is
    // left unchanged. Otherwise the list is updated and a HIGHLIGHT or UNHIGHLIGHT tip is sent. An
    // unselect removes only the first matching entry.
    override fun onChanged(item: MediaItemEntity, selected: Boolean) {
        LogUtils.d(
            VIDEO_POINT_TAG,
            "selected=" + selected + " item=" + item + " size=" + mMaterialLists.size
        )
        if (item !is AlbumMediaItem) return
        if (!checkMaxMaterialSelect() && selected) {
            MediaSelectionSpec.unSelectMedia(item, false)
            mOnSelectMaterialHandleListener?.onSelectMaterialHandleTips(TipsType.MAX_SELECTED_MATERIAL_COUNT)
            return
        }
        if (selected) {
            mMaterialLists.add(item)
        } else {
            mMaterialLists.remove(item)
        }
        mOnSelectMaterialHandleListener?.onSelectMaterialHandleTips(if (isNeedHighlight()) TipsType.HIGHLIGHT else TipsType.UNHIGHLIGHT)
    }

    private fun checkMaxMaterialSelect(): Boolean {
        return mMaterialLists.size < MAX_SELECTED_MATERIAL_COUNT
    }

    /**
     * 获取选中的素材总时长 单位:秒
     */
    fun getSelectTotalDuration(): Long {
        // Uncropped durations are summed, then divided by 1000 with truncation. For example, 1500
        // and 2700 give 4200, which is reported as 4 seconds.
        var directTime: Long = 0
        mMaterialLists?.let {
            for (item in it) {
                directTime += item.getMediaDuration(videoIsCropDuration = false).toLong()
            }
        }
        return directTime / 1000
    }

    fun getSelectCount(): Int {
        return mMaterialLists.size
    }

    fun getSelectMaterial(): ArrayList<AlbumMediaItem> {
        // Shallow copy: callers can change the returned list without affecting the selection, but
        // the items themselves are shared.
        return mMaterialLists.clone() as ArrayList<AlbumMediaItem>
    }

    private fun isNeedHighlight(): Boolean {
        // True for at least one video, for at least two images or GIFs in total, or for a total
        // duration reaching MIN_TOTAL_DURATION. A single image gives false unless the duration
        // rule holds.
        var isVideoType = 0
        var isImageType = 0
        mMaterialLists.forEach {
            if (it.isVideo()) {
                isVideoType ++
            }
            if (it.isImage() || it.isGif()) {
                isImageType ++
            }
        }
        return isVideoType >= 1 || isImageType >= 2 || getSelectTotalDuration() >= MIN_TOTAL_DURATION
    }

    fun getSelectVideoCount(): Int {
        var count = 0
        mMaterialLists.forEach {
            if (it.isVideo()) count++
        }
        return count
    }

    // GIFs count as photos here, matching the image rule in isNeedHighlight.
    fun getSelectPhonoCount(): Int {
        var count = 0
        mMaterialLists.forEach {
            if (it.isImage() || it.isGif()) count++
        }
        return count
    }

    enum class TipsType {
        /**
         * 素材数量达到上限
         */
        MAX_SELECTED_MATERIAL_COUNT,

        /**
         * 总时间未达到下限
         */
        MIN_TOTAL_DURATION,

        /**
         * 总时间已超出上限
         */
        BEYOND_TOTAL_DURATION,

        /**
         * maybe需要高亮显示
         */
        HIGHLIGHT,

        /**
         * 取消高亮显示
         */
        UNHIGHLIGHT
    };

    interface OnSelectMaterialHandleListener {
        fun onSelectMaterialHandleTips(tipsType: TipsType)
    }

    private var mOnSelectMaterialHandleListener: OnSelectMaterialHandleListener? = null

    fun setOnSelectMaterialHandleListener(onSelectMaterialHandleListener: OnSelectMaterialHandleListener) {
        mOnSelectMaterialHandleListener = onSelectMaterialHandleListener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.d(javaClass.simpleName, "onDetachedFromWindow")
    }

    // Clears the shared selection spec first, then removes the banner and stops listening.
    fun release() {
        MediaSelectionSpec.release()
        removeBannerView()
        MediaSelectionSpec.removeMediaSelectChangeListener(this)
    }
}
