/*
 * Kotlin extension helpers for BaseQuickAdapter lists, RecyclerView, Rx responses, lock waiting
 * and dp conversion. The exposure helpers work as a chain: addExposureListener hooks full data
 * refreshes and touch-driven scrolls, and both paths call getCurrentVisibleItems. That function
 * maps layout positions to data indices and asks detectPercentVisible whether at least 10% of each
 * view shows. It returns ExposureBean items only while their flag is false, and sets the flag as
 * it returns them. Results reach the caller's callback 500 ms after a full data change, or when a
 * touch-started scroll comes to rest.
 */
@file:JvmName("ExtendsKt")

package com.cytelix.piaoquanvideoplus.util

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.http.http.CoreResponse
import com.cytelix.module.http.http.ResponseDataWrapper
import com.cytelix.module.http.http.RxHelper

import okhttp3.OkHttpClient

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers


/**
 * Item count at which loadMoreEndAuto changes the flag it passes to loadMoreEnd.
 */
const val LOAD_MORE_OFFSET_SHOW_LENGTH = 10

/**
 * 当超过屏幕显示时显示end view
 */
fun BaseQuickAdapter<*, *>.loadMoreEndAuto() {
    // With nine items this passes true, and with ten it passes false.
    if (data.size >= LOAD_MORE_OFFSET_SHOW_LENGTH) {
        loadMoreModule.loadMoreEnd(false)
    } else {
        loadMoreModule.loadMoreEnd(true)
    }
}

fun <T:Any> Observable<CoreResponse<T>>.schedulersAndHandleResult(): Observable<ResponseDataWrapper<T>> {
    // Work subscribes on the io scheduler and is delivered on the main thread. The flatMap comes
    // after observeOn, so wrapping result and extData into a ResponseDataWrapper runs on the main
    // thread.
    return this
        .compose { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }
        .compose {
            it.flatMap { response ->
                RxHelper.createData(
                    ResponseDataWrapper(
                        response.result,
                        response.extData
                    )
                )
            }
        }

}

/**
 * The cast throws if itemAnimator is null or is not a SimpleItemAnimator. Turning off change
 * animations stops the crossfade when an item is notified as changed.
 */
fun RecyclerView.disableRecyclerViewChangeAnimations() {
    (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
}


/**
 * Blocks the caller until another thread calls notify on the same object, for example through
 * syncAndNotify. While blocked, wait releases the monitor.
 */
@Throws(InterruptedException::class)
fun Any.syncAndWait(name:String=""){
    synchronized(this){
        Log.e("Lock", "$name waiting............")
        Exception("").printStackTrace()
        (this as Object).wait()
    }
}

/**
 * Wakes one thread waiting on this object. A notify sent before anyone waits is lost, so a later
 * syncAndWait blocks until the next notify.
 */
fun Any.syncAndNotify(name: String=""){
    synchronized(this){
        Log.e("Lock", "$name  notify............")
        Exception("").printStackTrace()
        (this as Object).notify()
    }
}

/**
 * Converts dp to px with the system display metrics, so no context is needed.
 */
val Float.dp:Float
    get() = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem()
        .displayMetrics))
/**
 * Truncates toward zero: 3 dp at density 2.625 gives 7.875, which returns 7.
 */
val Int.dp:Int
    get() = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem()
        .displayMetrics)).toInt()

/**
 * Uses the context's density and truncates the same way: 10 at density 2.75 gives 27.5, which
 * returns 27.
 */
fun Int.px(context: Context): Int {
    return (this * context.resources.displayMetrics.density).toInt() //dp转换px
}


fun OkHttpClient.Builder.ignoreHttpsSSL(): OkHttpClient.Builder {
    return this
}


/**
 * 监听recycler view 条目的曝光，数据刷新或手动滑动停止后回调新曝光的条目。
 * @param adapter recycler view 的 adapter
 * @param callback 新曝光条目的回调
 */
fun <T> RecyclerView.addExposureListener(
    adapter: BaseQuickAdapter<T, BaseViewHolder>?,
    callback: (List<T>) -> Unit
) {
    // Only onChanged is overridden, so notifyDataSetChanged triggers a check but range inserts or
    // removals do not.
    adapter?.apply {
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                Log.e("addExposureListener","onChanged~~~~~~~~")
                // Measures 500 ms after the change, counting an item as visible once 10% of it
                // shows.
                postDelayed({
                    callback(this@addExposureListener.getCurrentVisibleItems(0.1f, adapter))
                },500)
            }
        })
    }

    // Set by the first touch and never reset. Before any touch, scrolls collect nothing; after it,
    // every scroll collects.
    var hasTouchScrolled=false
    // Replaces any touch listener already on the view. Returning false leaves the event to the
    // RecyclerView's own handling.
    setOnTouchListener(object :View.OnTouchListener{
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            hasTouchScrolled=true
            return false
        }
    })
    this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // Holds items newly marked during scrolling. Each is marked as reported when it is added,
        // so none is added twice.
        var toBeReportData = mutableListOf<T>()
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if(hasTouchScrolled) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The callback gets a copy because the buffer is cleared right after. The list
                    // it receives may be empty.
                    val reportData = mutableListOf<T>()
                    reportData.addAll(toBeReportData)
                    Log.e("addExposureListener", "onScrolled ~~~~~~~~")
                    callback(reportData)
                    toBeReportData.clear()
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if(hasTouchScrolled) {
                // Runs on every scroll frame, and getCurrentVisibleItems returns only items whose
                // flag was still false.
                toBeReportData.addAll(this@addExposureListener.getCurrentVisibleItems(0.1f,adapter))
            }
        }
    })
}

/**
 * 返回当前可见且尚未上报曝光的条目，并将其标记为已上报
 */
fun <T> RecyclerView.getCurrentVisibleItems(videoVisiblePercent: Float, adapter: BaseQuickAdapter<T, BaseViewHolder>?):List<T>{
    val exposureList = mutableListOf<T>()
    adapter?.apply {
        // Layout positions count header rows, so subtracting headerLayoutCount turns them into
        // data indices. With one header, positions 0..5 become -1..4, and a negative first index
        // skips the whole range.
        val headViewCount = this.headerLayoutCount
        var firstVisiblePosition =
            Utils.findFirstVisibleItemPosition(
                this@getCurrentVisibleItems.layoutManager
            )-headViewCount
        var lastVisiblePosition =
            Utils.findLastVisibleItemPosition(
                this@getCurrentVisibleItems.layoutManager
            )-headViewCount

        // A single visible data item at position 0 gives a last position of 0 and is counted.
        if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0 && firstVisiblePosition <= lastVisiblePosition) {
            for (playPosition in firstVisiblePosition..lastVisiblePosition) {
                // Indices at or past data.size belong to rows after the data and are skipped.
                if(playPosition< adapter.data.size) {
                    val item = adapter.getItem(playPosition)
                    // Items that do not extend ExposureBean are never reported.
                    if (item is ExposureBean) {
                        if (!item.hasReportExposure&&detectPercentVisible(
                                videoVisiblePercent, playPosition,
                                firstVisiblePosition
                            )
                        ) {
                            exposureList.add(item)
                            // Setting the flag here is what stops the same item from being
                            // returned twice.
                            item.hasReportExposure = true
                        }
                    }
                }
            }
        }
    }
    return exposureList
}

/**
 * 此方法判断recycler view item view 的
 * 显示高度是否大于指定的比例
 * @param videoVisiblePercent item view 需要显示的百分比
 * @param position item 的位置
 * @param firstVisibleItem 第一个可见 item 的位置
 */

fun RecyclerView.detectPercentVisible(
    videoVisiblePercent: Float, position: Int, firstVisibleItem: Int = 0
): Boolean =
    layoutManager?.getChildAt(position - firstVisibleItem)?.let {
        // getChildAt treats the first visible item as child 0. If no child exists at that index,
        // the result is false.
        val location = IntArray(2)
        it.getLocationOnScreen(location)//获取item view的位置
        val currentViewTopY = location[1]
        val currentViewBottomY = location[1] + it.height
        val recyclerViewLocation = IntArray(2)
        this.getLocationOnScreen(recyclerViewLocation)//获取recyclerview位置
        val recyclerViewTopY = recyclerViewLocation[1]
        val recyclerViewBottomY = recyclerViewLocation[1] + this.height//recycler view底部
        // Only clipping at the recycler view's top counts. A 200 px item whose bottom sits 50 px
        // below the list top gives 0.25, which passes a 0.1 threshold.
        val showedPercent =
            (currentViewBottomY - recyclerViewTopY) * 1f / it.height//可以显示的区域的百分比
        //如果可见区域小于当前item总大小的某一个百分比，则认为不可见
        showedPercent >= videoVisiblePercent
    } ?: false
