/*
 * Album picker shown as a shadowed popup that drops below an anchor view. showWindow builds the
 * popup, stores it and its listener in companion fields, and hands it to XPopup. onCreate then
 * fills a vertical album list whose height comes from the height passed in. Picking a row reports
 * the album and its position to the listener and closes the popup, and doAfterDismiss notifies the
 * stored listener and clears the companion fields.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.impl.PartShadowPopupView
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.AlbumsRvAdapter
import com.cytelix.piaoquanvideoplus.util.dp

class AlbumTopWindow(
    context: Context,
    private val albums: MutableList<Album>,
    private val onAlbumSelectedListener: AlbumWindow.OnAlbumSelectedListener,
    private val selectedPosition: Int
) :
    PartShadowPopupView(context) {
    /**
     * Height of the album list in dp. It stays 400 unless setHeight runs before onCreate reads it.
     */
    private var mWindowHeight = 400
    override fun doAfterDismiss() {
        super.doAfterDismiss()
        // The listener notified is the one saved by the latest showWindow, so it is this popup's
        // listener only if no later popup was shown.
        if (sListener != null) {
            sListener!!.onDismiss()
        }
        // If showWindow ran again before this popup closed, the stored popup is the newer one, and
        // both fields are kept for it.
        if (sAlbumTopWindow === this) {
            sAlbumTopWindow = null
        }
        if (sAlbumTopWindow == null) {
            sListener = null
        }
    }

    private fun setHeight(height: Int) {
        mWindowHeight = height
    }

    override fun onCreate() {
        super.onCreate()
        val context = context
        val mAdapter = AlbumsRvAdapter(
            R.layout.album_list_item,
            albums,
            context,
            selectedPosition
        )
        findViewById<RecyclerView>(R.id.album_recycler_view).adapter = mAdapter
        findViewById<RecyclerView>(R.id.album_recycler_view).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        val layoutParams = findViewById<RecyclerView>(R.id.album_recycler_view).layoutParams
        // Converted from dp to pixels, e.g. the default 400 becomes 1200 px on a density-3 screen.
        layoutParams.height = mWindowHeight.dp.toInt()
        findViewById<RecyclerView>(R.id.album_recycler_view).layoutParams = layoutParams
        // Constants.isChangeAlbumType is raised before the listener runs, then the album at the
        // clicked position is reported and the popup is dismissed.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            Constants.isChangeAlbumType = true
            val album = mAdapter.data[position]
            onAlbumSelectedListener.onAlbumItemSelected(album, position)
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_window_album
    }

    companion object {
        private var sListener: AlbumWindow.OnAlbumSelectedListener? = null
        private var sAlbumTopWindow: AlbumTopWindow? = null
        @JvmStatic
        fun showWindow(
            context: Context,
            anchorView: View,
            albums: MutableList<Album>,
            onAlbumSelectedListener: AlbumWindow.OnAlbumSelectedListener,
            selectedPosition: Int,
            height: Int
        ) {
            // Any popup still stored is replaced without being dismissed here. setHeight runs
            // before show so that onCreate sees the height.
            sAlbumTopWindow =
                AlbumTopWindow(
                    context,
                    albums,
                    onAlbumSelectedListener,
                    selectedPosition
                )
            sAlbumTopWindow?.setHeight(height)
            sListener = onAlbumSelectedListener
            XPopup.Builder(context)
                .hasShadowBg(true)
                .popupPosition(PopupPosition.Bottom)
                .atView(anchorView)
                .asCustom(sAlbumTopWindow)
                .show()
        }

        fun getWindow(): AlbumTopWindow? {
            return sAlbumTopWindow
        }

        /**
         * Closes the current popup, if there is one, and drops the reference at once. When
         * doAfterDismiss later runs, it finds no stored popup and also clears the saved listener.
         */
        fun dismiss() {
            if (sAlbumTopWindow != null) {
                sAlbumTopWindow?.dismiss()
            }
            sAlbumTopWindow = null
        }
    }

}
