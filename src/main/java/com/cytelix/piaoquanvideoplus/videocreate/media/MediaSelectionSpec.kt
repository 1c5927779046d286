/*
 * Keeps a process-wide, ordered list of picked media and keeps list adapters and change listeners
 * in step with it. Selecting an item adds it to the list, which by default stores a copy. It then
 * refreshes every registered adapter row that shows a selected item and tells the listeners. A
 * material item with no local file also starts a download, and each download event refreshes the
 * rows again and reaches the listeners as onUpdate. Unselecting removes the item, refreshes its
 * row and the remaining rows, and cancels its download. An item's checked number is its 1-based
 * place in the list.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoCreateMediaAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.db.MediaMaterialModel
import java.io.File

object MediaSelectionSpec {

    const val TAG = "MediaSelectionSpec"

    /**
     * Order matters here, because an item's position in this list gives its checked number.
     */
    private val selectedMedias = mutableListOf<MediaItemEntity>()
    private val observerAdapters = mutableListOf<VideoCreateMediaAdapter>()

    fun registerObserver(adapter: VideoCreateMediaAdapter) {
        Log.d("MediaSelectChange","registerObserver")
        observerAdapters.add(adapter)
    }

    // Listeners are keyed by their hash code
    private var mListeners: HashMap<Int, MediaSelectChangeListener?> = HashMap<Int, MediaSelectChangeListener?>()

    /**
     * A listener with the same hash code as one already stored replaces it. A null listener is
     * stored under key 0, because Kotlin's hashCode on null returns 0.
     */
    fun setMediaSelectChangeListener(m: MediaSelectChangeListener?) {
        LogUtils.d(TAG,"add MediaSelectChange="+m)
        if (mListeners != null) {
            var res = mListeners.put(m.hashCode(), m)
        }
    }

    fun removeMediaSelectChangeListener(m: MediaSelectChangeListener?): Unit {
        LogUtils.d(TAG,"remove MediaSelectChange="+m)
        if (mListeners.containsKey(m.hashCode())) {
            mListeners?.remove(m.hashCode())
        }
    }

     /**
      * Returns the stored listener with the same hash code and removes it from the map at the same
      * time, or returns null when none is stored.
      */
     fun findSelectChangeListener(m: MediaSelectChangeListener) : MediaSelectChangeListener? {
        if (mListeners.containsKey(m.hashCode())) {
            return mListeners?.remove(m.hashCode())
        }
        return null
    }

    /**
     * Refreshes each row that shows a selected item, so checked numbers redraw after the list
     * changes. Adapter rows come after the header views, so with headerLayoutCount 1 an item at
     * data index 3 is row 4. Payload 1 marks the change as a partial rebind. Items an adapter
     * doesn't hold are skipped, and any exception is printed and swallowed.
     */
    internal fun notifyObserverUpdate() {
        try {
            selectedMedias.forEach { mediaItem ->
            observerAdapters.forEach {
                val position = it.data.indexOf(mediaItem)
                if (position != -1) {
                    it.notifyItemChanged(it.headerLayoutCount + position, 1)
                }
            }
        }  } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does the same row refresh for a single item. It is used for items leaving the list, which
     * notifyObserverUpdate would no longer reach.
     */
    private fun notifyItemChanged(mediaItemEntity: MediaItemEntity) {
        observerAdapters.forEach {
            val position = it.data.indexOf(mediaItemEntity)
            if (position != -1) {
                it.notifyItemChanged(it.headerLayoutCount + position, 1)
            }
        }
    }

    fun selectMedia(mediaItemEntity: MediaItemEntity, isNeedCopy: Boolean = true) {
        Log.e(TAG, "selectMedia  observers.size = ${observerAdapters.size}")
        // A 0 on either side means the size is unknown, so both are read from getSize (index 0 is
        // width, index 1 is height) before accept() judges the item.
        if (mediaItemEntity.width == 0 || mediaItemEntity.height == 0) {
            val size = mediaItemEntity.getSize()
            mediaItemEntity.width = size[0]
            mediaItemEntity.height = size[1]
        }
        if (!mediaItemEntity.accept()) {
            return
        }
        // An album item whose file is gone is dropped with a toast posted to the main looper, so
        // this method may run off the main thread.
        if (mediaItemEntity is AlbumMediaItem) {
            val currenFile = File(mediaItemEntity.path);
            if (!currenFile.exists()) {
                Handler(Looper.getMainLooper()).post{
                    ToastUtil.showToast("文件不存在")
                }
                return;
            }
        }

        // By default the list stores the result of copy() rather than the caller's object, and the
        // listeners below receive the stored one.
        val selectedResource = if (isNeedCopy) mediaItemEntity.copy() else mediaItemEntity

        val isMaterialMedia = selectedResource is MaterialMediaItem

        if (isMaterialMedia) {

            // A non-empty cached path is written to both the stored item and the caller's item. An
            // empty result means nothing is cached and leaves downloadPath unchanged.
            val localPath = MediaMaterialModel.getLocalPath((selectedResource as MaterialMediaItem).materialKey)
            if (localPath.length>0) {
                selectedResource.downloadPath = localPath
                (mediaItemEntity as MaterialMediaItem).downloadPath = localPath
            }
        }

        selectedMedias.add(selectedResource)

        notifyObserverUpdate()

        if (isMaterialMedia) {
            // This runs only when there is still no download path. The listener forwards each
            // download event on the main thread to the adapters and to every listener's onUpdate.
            // Then the URL is fetched and the download starts, keyed by materialKey, which
            // unSelectMedia uses to cancel it.
            if ((selectedResource as MaterialMediaItem).downloadPath.isBlank()) {
                MediaMaterialDownloader.registerObserver(object : MediaMaterialDownloader.DownloadTaskListener{
                    override fun onDownloadEvent(downloadPayload: MediaMaterialDownloader.DownloadPayload): Unit {
                        ThreadUtils.runMainThread {
                            notifyObserverUpdate()
                            for ((k,v) in mListeners) {
                                v?.onUpdate(downloadPayload)
                            }
                        }
                    }

                })
                MaterialMediaItem.getMaterialMediaDownloadUrl(selectedResource) {

                    MediaMaterialDownloader.startDownload(it, (selectedResource as MaterialMediaItem).materialKey)
                }

            }
        }

        // Listeners are told only after the item is stored and the rows are refreshed.
        if (null != mListeners) {
            for ((k,v) in mListeners) {
                v?.onChanged(selectedResource, true)
            }
        }

    }

    fun unSelectMedia(mediaItemEntity: MediaItemEntity, isNeedChange: Boolean = true) {
        Log.e(TAG,"unSelectMedia --- observers.size = ${observerAdapters.size}")
        // Removing the item first lets the refresh below redraw the remaining rows with their
        // shifted numbers. For example, removing the first of three items makes the other two 1
        // and 2.
        selectedMedias.remove(mediaItemEntity)
        notifyItemChanged(mediaItemEntity)

        notifyObserverUpdate()

        if (mediaItemEntity is MaterialMediaItem) {
            MediaMaterialDownloader.cancelDownload(mediaItemEntity.materialKey)
        }

        // With isNeedChange false, the item is still removed and its download cancelled, but
        // listeners are not told.
        if (isNeedChange) {
            if (null != mListeners) {
                for ((k,v) in mListeners) {
                    v?.onChanged(mediaItemEntity, false)
                }
            }
        }

    }

    /**
     * Old items are refreshed before the list is cleared, because afterwards notifyObserverUpdate
     * reaches only the new ones. The given list's items are copied in, and the list itself is not
     * kept.
     */
    fun setSelectedMedias(medias: List<MediaItemEntity>) {
        selectedMedias.forEach {
            notifyItemChanged(it)
        }
        selectedMedias.clear()

        selectedMedias.addAll(medias)

        notifyObserverUpdate()

    }

    /**
     * Returns the 1-based place in the selection, or 0 when absent. With [a, b, c], b gives 2, and
     * an absent d gives -1 + 1 = 0.
     */
    fun checkedNumOf(item: MediaItemEntity) = selectedMedias.indexOf(item) + 1

    fun isSelected(item: MediaItemEntity) = checkedNumOf(item) > 0

    /**
     * Returns the live list, so changes made through it bypass the adapter and listener notices;
     * getSelectedMediasCopy gives a snapshot instead.
     */
    fun getSelectedMedias(): MutableList<MediaItemEntity> = selectedMedias

    fun getSelectedMediasCopy(): MutableList<MediaItemEntity> {
        val selecteds = mutableListOf<MediaItemEntity>()
        selecteds.addAll(getSelectedMedias())
        return selecteds
    }

    /**
     * Clears the selection and the adapters but keeps the listeners.
     */
    fun release() {
        Log.e("selectMedia", "release")
        selectedMedias.clear()
        observerAdapters.clear()
    }

    interface MediaSelectChangeListener {
        /**
         * onUpdate has an empty default body, so an implementer only needs to supply onChanged.
         */
        fun onUpdate(downloadPayload:MediaMaterialDownloader.DownloadPayload) {

        }
        fun onChanged(item: MediaItemEntity, selected: Boolean)
    }

}
