/*
 * Turns a BaseQuickAdapter's item clicks into an RxJava Observable, and extItemClick adds
 * throttleFirst so only the first click in each window passes. Each subscription installs its
 * Listener as the adapter's item click listener, which replaces any listener set before.
 */
package com.cytelix.piaoquanvideoplus.util

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import java.util.concurrent.TimeUnit

/**
 * Item clicks of this adapter, at most one per windowDuration milliseconds.
 */
fun BaseQuickAdapter<*, *>.extItemClick(windowDuration: Long): Observable<AdapterItemInfo> =
    ItemClickObservable(this).throttleFirst(windowDuration, TimeUnit.MILLISECONDS)

private class ItemClickObservable(private val adapter: BaseQuickAdapter<*, *>) :
    Observable<AdapterItemInfo>() {
    override fun subscribeActual(observer: Observer<in AdapterItemInfo>) {
        Preconditions.checkUiThread()
        val listener =
            Listener(adapter, observer)
        // The observer gets the disposable before the listener is registered. onDispose runs on
        // the main thread through MainThreadDisposable and sets the adapter's click listener to
        // null; after disposal, clicks are no longer emitted.
        observer.onSubscribe(listener)
        adapter.setOnItemClickListener(listener)
    }

    private class Listener(
        private val view: BaseQuickAdapter<*, *>,
        private val observer: Observer<in AdapterItemInfo>
    ) : MainThreadDisposable(), OnItemClickListener {
        override fun onDispose() {
            view.setOnItemClickListener(null)
        }

        override fun onItemClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            if (!isDisposed) {
                observer.onNext(
                    AdapterItemInfo(
                        adapter,
                        view,
                        position
                    )
                )
            }
        }

    }
}
