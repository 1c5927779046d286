/*
 * Loads the whole store once through AlbumMediaCollection and keeps the rows whose exact MIME type
 * is in the selection spec. It shows them in a four-column grid built in code. A tap runs the
 * spec's filters, and the first cause found is shown and stops the pick. Otherwise the item goes
 * to the upload options screen when the spec shows only videos; else the screen finishes with a
 * list holding one uri.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.ui

import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cytelix.piaoquanvideoplus.activity.upload.UploadVideoOptionsActivity
import com.cytelix.piaoquanvideoplus.album.matisse.Matisse
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.IncapableCause
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.album.matisse.internal.model.AlbumMediaCollection
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.MediaGridInset
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.SquareRelativeLayout
import com.cytelix.piaoquanvideoplus.util.getDp

/**
 * The picker screen: a grid of the media store's items of the asked types, newest first. A tap runs the
 * filters; a picked video of the upload picker goes on to UploadVideoOptionsActivity (this screen stays
 * under it until the publish closes it), any other pick returns its uri as the result.
 */
class MatisseActivity : AppCompatActivity(), AlbumMediaCollection.AlbumMediaCallbacks {

    private val spec = Matisse.SelectionSpec
    private val mCollection = AlbumMediaCollection()
    val items = mutableListOf<Item>()
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so views created afterward use it; 0 keeps
        // the manifest theme.
        if (spec.themeId != 0) setTheme(spec.themeId)
        super.onCreate(savedInstanceState)
        requestedOrientation = spec.orientation
        recyclerView = RecyclerView(this).apply {
            layoutManager = GridLayoutManager(this@MatisseActivity, 4)
            // Four columns with 2 dp gaps between cells and none at the outer edges, matching the
            // span of the GridLayoutManager.
            addItemDecoration(MediaGridInset(4, getDp(2), false))
            adapter = GridAdapter()
        }
        setContentView(recyclerView)
        // Must come before load, which returns without querying if no activity is set; a null
        // album means no bucket filter.
        mCollection.onCreate(this, this)
        mCollection.load(null, spec.mimeTypes)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callbacks, so a load still running closes its cursor instead of reaching this
        // destroyed screen.
        mCollection.onDestroy()
    }

    override fun onAlbumMediaLoad(cursor: Cursor) {
        // The list is rebuilt from scratch on each load.
        items.clear()
        // use closes the cursor after the loop; the items keep only the values read from it.
        cursor.use {
            while (it.moveToNext()) {
                val item = Item.valueOf(it)
                // An exact match is needed because the loader filters only by media kind. For
                // example, a spec of {JPEG} gets every image from the query, and a PNG row is
                // dropped here.
                if (spec.mimeTypes.any { type -> type.toString() == item.mimeType }) items.add(item)
            }
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onAlbumMediaReset() {}

    /** A tap on a cell. */
    fun onItemPicked(item: Item) {
        // Filters whose types don't cover the item are skipped. The rest run in spec order, and
        // the first non-null cause stops the check, so later filters don't run.
        val cause = spec.filters.filter { it.needFiltering(item) }.firstNotNullOfOrNull { it.filter(this, item) }
        if (cause != null) {
            IncapableCause.handleCause(this, cause)
            return
        }
        if (spec.onlyShowVideos()) {
            // This screen is not finished here; it stays under the upload screen.
            UploadVideoOptionsActivity.launchActivity(this, item)
        } else {
            // The result is always a list with exactly one uri.
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, arrayListOf<Uri>(item.uri)))
            finish()
        }
    }

    private inner class GridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = SquareRelativeLayout(parent.context)
            // The WRAP_CONTENT height is replaced at measure time, since SquareRelativeLayout
            // measures its height from its width.
            cell.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            cell.addView(ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP },
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            cell.addView(TextView(parent.context))
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Child 0 is the image and child 1 is the duration label, in the order
            // onCreateViewHolder adds them.
            val cell = holder.itemView as ViewGroup
            Glide.with(this@MatisseActivity).load(item.uri).centerCrop().into(cell.getChildAt(0) as ImageView)
            (cell.getChildAt(1) as TextView).text = if (item.isVideo) "%d:%02d".format(item.duration / 60000, item.duration / 1000 % 60) else ""
            // Set again on every bind, so a recycled cell picks the item it now shows.
            cell.setOnClickListener { onItemPicked(item) }
        }

        override fun getItemCount(): Int = items.size
    }
}
