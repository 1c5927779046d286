/*
 * Helpers for RxJava 1 streams: a transformer used with compose to run work on the io scheduler
 * and deliver on the main thread, and a factory for a one-item Observable.
 */
package com.cytelix.module.http.http;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxHelper {

    /**
     * Work on the io pool, results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> rxSchedulerHelper() {
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An Observable that emits data once and completes.
     */
    public static <T> Observable<T> createData(final T data) {
        return Observable.create(subscriber -> {
            // An exception thrown from onNext or onCompleted goes to onError instead of the
            // caller.
            try {
                subscriber.onNext(data);
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        });
    }
}
