/*
 * Groups Subscriptions in one CompositeSubscription so that a caller can cancel them together.
 */
package com.cytelix.module.http.http;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxManager {

    private Map<String, Observable<?>> mObservables = new HashMap<String, Observable<?>>();
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void add(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    public void remove(Subscription subscription) {
        mCompositeSubscription.remove(subscription);
    }

    public void clear() {
        // unsubscribe leaves the composite unusable, so anything added afterwards is cancelled at
        // once. reset uses clear, which cancels the current subscriptions but keeps the composite
        // usable.
        mCompositeSubscription.unsubscribe();
    }

    public void reset(){
        mCompositeSubscription.clear();
    }

    public Boolean haveRequesting() {
        // Returns false after clear() and after every held subscription has been removed.
        return mCompositeSubscription.hasSubscriptions();
    }

}
