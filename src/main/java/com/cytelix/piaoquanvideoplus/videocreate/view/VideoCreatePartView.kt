/*
 * Shows a video's parts as a horizontal list whose first entry is an add control, and tracks which
 * part is selected as the user adds, taps, selects or deletes parts. Each constructor inflates the
 * layout, seeds the adapter with the add entry plus one selected part, and wires child clicks.
 * Adding and deleting change the adapter's data list, then report to the registered
 * VideoCreatePartListener and call uploadDraftInfo. Selection lives in each CreatePart's selected
 * flag, so getCurrentPart, setCurrentPart and selectPart all read it from the adapter data. Other
 * screens refresh single cells through the update methods or swap the whole list with
 * setDraftParts.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.CreatePartAdd
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoPartAdapter
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo

import java.util.concurrent.atomic.AtomicInteger

import kotlinx.android.synthetic.main.layout_video_create_part_view.view.*

class VideoCreatePartView : RelativeLayout {

    // Every callback goes through a null-checked call, so events raised before
    // setVideoCreatePartListener are dropped.
    private var mVideoCreatePartListener: VideoCreatePartListener? = null
    private lateinit var mVideoPartAdapter: VideoPartAdapter
    // Read once per construction, so the initial part gets partId 1 from incrementAndGet; parts
    // added later take their id from their list position instead.
    private val partIdGenerator = AtomicInteger(0) // 从0 开始

    // isNewAdd is true only when the part was just created by the add button. The unselected
    // callback gets null from selectPart when no part was selected. onCreatePartOperation fires
    // when an already selected part is tapped.
    interface VideoCreatePartListener {
        fun onCreatePartItemSelected(createPart: CreatePart, isNewAdd: Boolean = false)
        fun onCreatePartItemUnSelected(createPart: CreatePart?)
        fun onCreatePartOperation(createPart: CreatePart)
    }

    constructor(context: Context) : super(context) {
        // The layout must be inflated before part_recycler_view is used, since the synthetic
        // accessor looks the view up inside this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_part_view, this)
        // The add entry sits at index 0 and parts follow from index 1, so a part's list position
        // and its partId start out equal.
        mVideoPartAdapter = VideoPartAdapter(
            mutableListOf<MultiItemEntity>(
                CreatePartAdd(),
                CreatePart(partIdGenerator.incrementAndGet(), true)
            )
        )
        part_recycler_view.adapter = mVideoPartAdapter
        part_recycler_view.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Only these two child views raise the click callback below; index is the clicked item's
        // position in the adapter data.
        mVideoPartAdapter.addChildClickViewIds(R.id.part_add_part, R.id.part_content_container)
        mVideoPartAdapter.setOnItemChildClickListener { _, view, index ->
            when (view.id) {
                // Clears the old selection first, so the listener sees the unselect before the new
                // part's select.
                R.id.part_add_part -> {
                    (mVideoPartAdapter.data.find { (it is CreatePart) && it.selected } as? CreatePart)?.run {
                        selected = false
                        mVideoPartAdapter.notifyItemChanged(mVideoPartAdapter.data.indexOf(this))
                        mVideoCreatePartListener?.onCreatePartItemUnSelected(this)
                    }
                    // The new part goes right after the clicked item and takes that position as
                    // its partId.
                    val newPosition = index + 1
                    val newPart = CreatePart(newPosition, true)
                    // Shifts later ids so they keep matching positions. Example: with [add, P1(id
                    // 1), P2(id 2)] and a click at index 0, the new part gets id 1, P1 becomes 2,
                    // P2 becomes 3, then the new part is inserted at position 1. The new part is
                    // not in the list yet, so it is not shifted itself.
                    mVideoPartAdapter.data.forEachIndexed { index, entity ->  // partId 不小于新 part 的 Id 的都 + 1
                        if (entity is CreatePart) {
                            if (entity.partId >= newPart.partId) {
                                entity.partId = entity.partId + 1
                            }
                        }
                    }
                    mVideoPartAdapter.addData(newPosition, newPart)
                    mVideoCreatePartListener?.onCreatePartItemSelected(
                        newPart,
                        true
                    )
                    part_recycler_view.scrollToPosition(newPosition)
                    // Runs only after the insert and the listener call, so it sees the updated
                    // list.
                    uploadDraftInfo()
                }
                R.id.part_content_container -> {
                    // Only items of view type 1 that are CreatePart react here. Tapping an
                    // unselected part selects it, and tapping the selected one asks the listener
                    // for part operations.
                    if (mVideoPartAdapter.getItemViewType(index) == 1) {
                        if (mVideoPartAdapter.data[index] is CreatePart) {
                            val createPart = mVideoPartAdapter.data[index] as CreatePart
                            if (createPart.selected == false) {
                                selectPart(index)
                            } else {
                                // A size of 2 or more means the list holds the add entry plus at
                                // least one part.
                                if (mVideoPartAdapter.data.size >= 2) mVideoCreatePartListener?.onCreatePartOperation(
                                    createPart
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Same setup as the one-argument constructor; this is the form used when the view is inflated
    // from XML with attributes.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_part_view, this)
        mVideoPartAdapter = VideoPartAdapter(
            mutableListOf<MultiItemEntity>(
                CreatePartAdd(),
                CreatePart(partIdGenerator.incrementAndGet(), true)
            )
        )
        part_recycler_view.adapter = mVideoPartAdapter
        part_recycler_view.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mVideoPartAdapter.addChildClickViewIds(R.id.part_add_part, R.id.part_content_container)
        mVideoPartAdapter.setOnItemChildClickListener { _, view, index ->
            when (view.id) {
                R.id.part_add_part -> {
                    (mVideoPartAdapter.data.find { (it is CreatePart) && it.selected } as? CreatePart)?.run {
                        selected = false
                        mVideoPartAdapter.notifyItemChanged(mVideoPartAdapter.data.indexOf(this))
                        mVideoCreatePartListener?.onCreatePartItemUnSelected(this)
                    }
                    val newPosition = index + 1
                    val newPart = CreatePart(newPosition, true)
                    mVideoPartAdapter.data.forEachIndexed { index, entity ->  // partId 不小于新 part 的 Id 的都 + 1
                        if (entity is CreatePart) {
                            if (entity.partId >= newPart.partId) {
                                entity.partId = entity.partId + 1
                            }
                        }
                    }
                    mVideoPartAdapter.addData(newPosition, newPart)
                    mVideoCreatePartListener?.onCreatePartItemSelected(
                        newPart,
                        true
                    )
                    part_recycler_view.scrollToPosition(newPosition)
                    uploadDraftInfo()
                }
                R.id.part_content_container -> {
                    if (mVideoPartAdapter.getItemViewType(index) == 1) {
                        if (mVideoPartAdapter.data[index] is CreatePart) {
                            val createPart = mVideoPartAdapter.data[index] as CreatePart
                            if (createPart.selected == false) {
                                selectPart(index)
                            } else {
                                if (mVideoPartAdapter.data.size >= 2) mVideoCreatePartListener?.onCreatePartOperation(
                                    createPart
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Same setup again, for callers that also pass a default style attribute.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_create_part_view, this)
        mVideoPartAdapter = VideoPartAdapter(
            mutableListOf<MultiItemEntity>(
                CreatePartAdd(),
                CreatePart(partIdGenerator.incrementAndGet(), true)
            )
        )
        part_recycler_view.adapter = mVideoPartAdapter
        part_recycler_view.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mVideoPartAdapter.addChildClickViewIds(R.id.part_add_part, R.id.part_content_container)
        mVideoPartAdapter.setOnItemChildClickListener { _, view, index ->
            when (view.id) {
                R.id.part_add_part -> {
                    (mVideoPartAdapter.data.find { (it is CreatePart) && it.selected } as? CreatePart)?.run {
                        selected = false
                        mVideoPartAdapter.notifyItemChanged(mVideoPartAdapter.data.indexOf(this))
                        mVideoCreatePartListener?.onCreatePartItemUnSelected(this)
                    }
                    val newPosition = index + 1
                    val newPart = CreatePart(newPosition, true)
                    mVideoPartAdapter.data.forEachIndexed { index, entity ->  // partId 不小于新 part 的 Id 的都 + 1
                        if (entity is CreatePart) {
                            if (entity.partId >= newPart.partId) {
                                entity.partId = entity.partId + 1
                            }
                        }
                    }
                    mVideoPartAdapter.addData(newPosition, newPart)
                    mVideoCreatePartListener?.onCreatePartItemSelected(
                        newPart,
                        true
                    )
                    part_recycler_view.scrollToPosition(newPosition)
                    uploadDraftInfo()
                }
                R.id.part_content_container -> {
                    if (mVideoPartAdapter.getItemViewType(index) == 1) {
                        if (mVideoPartAdapter.data[index] is CreatePart) {
                            val createPart = mVideoPartAdapter.data[index] as CreatePart
                            if (createPart.selected == false) {
                                selectPart(index)
                            } else {
                                if (mVideoPartAdapter.data.size >= 2) mVideoCreatePartListener?.onCreatePartOperation(
                                    createPart
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Moves the selection to createPartIndex. The previous part, or null if none, is reported
    // unselected, then every CreatePart's flag is rewritten so only the one at that index stays
    // selected. A negative index, as from indexOf on an unknown part, does nothing. With
    // audoPlayer false the selected callback and the scroll are skipped, though the unselect
    // callback has already fired.
    internal fun selectPart(createPartIndex: Int, audoPlayer: Boolean = true) {
        if (createPartIndex < 0) return
        (mVideoPartAdapter.data.find { (it is CreatePart) && it.selected } as? CreatePart)?.run {
            mVideoCreatePartListener?.onCreatePartItemUnSelected(
                this
            )
        } ?: mVideoCreatePartListener?.onCreatePartItemUnSelected(null)/*反选上一个选中的part*/
        mVideoPartAdapter.data.forEachIndexed { i, entity ->
            if (entity is CreatePart) {
                entity.selected = i == createPartIndex
            }
        }
        // Full rebind, because any number of flags may have changed.
        mVideoPartAdapter.notifyDataSetChanged()
        if (audoPlayer) {
            // The item at createPartIndex must be a CreatePart, or this cast throws.
            mVideoCreatePartListener?.onCreatePartItemSelected(
                mVideoPartAdapter.data[createPartIndex] as CreatePart,
                false
            )
            part_recycler_view.smoothScrollToPosition(createPartIndex)
        }
    }

    // Parts not found in the list are ignored. The payload reaches the adapter's partial bind, so
    // the cell is not fully rebound.
    fun updatePartCover(createPart: CreatePart) {
        val index = mVideoPartAdapter.data.indexOf(createPart as MultiItemEntity)
        if (index >= 0) {
            mVideoPartAdapter.notifyItemChanged(index, 2)   // 当前位置刷新cover
        }
    }

    // Same lookup as updatePartCover, but sends payload 1 for duration changes.
    fun updatePartDuration(createPart: CreatePart) {
        val index = mVideoPartAdapter.data.indexOf(createPart as MultiItemEntity)
        if (index >= 0) {
            mVideoPartAdapter.notifyItemChanged(index, 1)
        }
    }

    // No payload is sent, so the adapter rebinds the whole cell.
    fun updatePart(createPart: CreatePart) {
        val index = mVideoPartAdapter.data.indexOf(createPart as MultiItemEntity)
        if (index >= 0) {
            mVideoPartAdapter.notifyItemChanged(index)
        }
    }

    // Returns the first selected CreatePart, or null when none is selected; the add entry never
    // matches.
    fun getCurrentPart() = mVideoPartAdapter.data.find { (it is CreatePart) && it.selected } as? CreatePart


    // Returns false without changes when the part is already selected. Otherwise it delegates to
    // selectPart and returns true, even when the part is not in the list and selectPart returns
    // early on index -1.
    fun setCurrentPart(createPart: CreatePart, isAudoPlayer: Boolean = true): Boolean {
        if (createPart.selected == false) {
            selectPart(mVideoPartAdapter.data.indexOf(createPart), isAudoPlayer)
            return true
        }
        return false
    }

    // Copies the parts in display order and leaves out the add entry. The list is new, but the
    // CreatePart objects are the same ones the adapter holds.
    fun getAllParts(): MutableList<CreatePart> {
        return mutableListOf<CreatePart>().apply {
            mVideoPartAdapter.data.forEach {
                if (it is CreatePart) {
                    this.add(it)
                }
            }
        }
    }

    // Replaces all adapter data with the add entry followed by the given parts. No listener
    // callback or uploadDraftInfo runs, and selected flags stay as the parts carry them.
    fun setDraftParts(parts: MutableList<CreatePart>) {
        return mutableListOf<MultiItemEntity>().apply {
            this.add(0, CreatePartAdd())
            this.addAll(parts)
        }.run {
            mVideoPartAdapter.setList(this)
        }
    }

    // An itemCount of 2 is taken as the add entry plus one part, so the last remaining part cannot
    // be removed.
    fun deleteCreatePart(createPart: CreatePart) {
        if (mVideoPartAdapter.itemCount == 2) {
            ToastUtil.showToast("至少保留一个段落")
            return
        }
        var index = mVideoPartAdapter.data.indexOf(createPart as MultiItemEntity)
        if (index >= 0) {
            // After removal, the following item moves into the deleted index; if the deleted item
            // was last, the one before it is chosen. Example: in [add, P1, P2, P3], deleting P3 at
            // 3 selects P2 at 2, while deleting P2 at 2 selects P3, which moves into 2.
            index = if (index == mVideoPartAdapter.data.lastIndex) {
                mVideoPartAdapter.data.lastIndex - 1
            } else {
                index
            }
            mVideoPartAdapter.remove(createPart)
            (mVideoPartAdapter.data[index] as? CreatePart)?.run {
                selected = true
                mVideoPartAdapter.notifyItemChanged(index)
                mVideoCreatePartListener?.onCreatePartItemSelected(this, false)
            } // 选中删除位置上的 CreatePart
            uploadDraftInfo()
        }
    }

    // Only one listener is held; a later call replaces the earlier one.
    fun setVideoCreatePartListener(videoCreatePartListener: VideoCreatePartListener) {
        mVideoCreatePartListener = videoCreatePartListener
    }

    // Hands the flag to the adapter, then rebinds every cell so each one reflects it.
    fun setTopStatus(status: Boolean) {
        mVideoPartAdapter.setTopStatus(status)
        mVideoPartAdapter.notifyDataSetChanged()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    // Exposes the live adapter, so callers that change its data bypass the listener callbacks and
    // uploadDraftInfo.
    fun getCreatePartAdapter(): VideoPartAdapter {
        return mVideoPartAdapter
    }

    // Scrolls to the last entry in the list and does nothing when the list is empty.
    fun smoothScrollToPosition() {
        val count = getCreatePartAdapter().data.size
        if (count > 0) {
            part_recycler_view.smoothScrollToPosition(count - 1)
        }
    }
}
