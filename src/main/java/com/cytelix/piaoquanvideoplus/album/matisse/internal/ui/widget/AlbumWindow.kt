/*
 * Bottom-sheet album picker built on BaseBottomView. Construction remembers the listener, attaches
 * an AlbumsRvAdapter with a vertical layout to the album list, and sets
 * Constants.isChangeAlbumType. A row click reports the album and its position and then dismisses,
 * and every dismiss calls the listener's onDismiss.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.AlbumsRvAdapter
import com.cytelix.piaoquanvideoplus.view.BaseBottomView

open class AlbumWindow(
    context: Context,
    albums: MutableList<Album>,
    onAlbumSelectedListener: OnAlbumSelectedListener,
    selectedPosition: Int
) : BaseBottomView(context, true) {
    /**
     * Callback for album picks. onDismiss has an empty default, so implementers only need
     * onAlbumItemSelected.
     */
    interface OnAlbumSelectedListener {
        fun onAlbumItemSelected(album: Album, position: Int)
        fun onDismiss() {}
    }

    private var mListener: OnAlbumSelectedListener? = null
    private var mAdapter: AlbumsRvAdapter? = null
    /**
     * Redraws all rows after the caller changes the albums list passed in, because the adapter was
     * built over that list.
     */
    fun notifyDataSetChanged() {
        if (mAdapter != null) mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Overridden so that the listener hears every dismiss, including the one after a row click.
     */
    override fun dismiss() {
        super.dismiss()
        mListener?.onDismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_window_album
    }

    init {
        mListener = onAlbumSelectedListener
        mAdapter =
            AlbumsRvAdapter(
                R.layout.album_list_item,
                albums,
                context,
                selectedPosition
            )
        contentView.findViewById<RecyclerView>(com.bytesflow.musicvideoplus.duoshan.R.id.album_recycler_view).adapter = mAdapter
        contentView
            .findViewById<RecyclerView>(com.bytesflow.musicvideoplus.duoshan.R.id.album_recycler_view).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Unlike AlbumTopWindow, the flag is raised as soon as the window is built, not on a
        // click.
        Constants.isChangeAlbumType = true
        // If no album is found at the position, nothing is reported, but the window still
        // dismisses.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            val album = mAdapter?.data?.get(position)
            if (album != null) {
                album.let {
                    mListener?.onAlbumItemSelected(
                        it,
                        position
                    )
                }
            }
            dismiss()
        }
    }

}
