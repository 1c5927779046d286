/*
 * Collects Rx subscriptions in one CompositeSubscription so they can be cancelled together.
 */
package com.cytelix.piaoquanvideoplus.http;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RxManager {

    private Map<String, Observable<?>> mObservables;
    private CompositeSubscription mCompositeSubscription;

    public RxManager() {
        mObservables = new HashMap<>();
        mCompositeSubscription = new CompositeSubscription();
    }

    public void add(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    public void remove(Subscription subscription) {
        mCompositeSubscription.remove(subscription);
    }

    public void clear() {
        // unsubscribe cancels every subscription and closes the composite, so any later add is
        // unsubscribed at once. Use reset to keep it usable.
        mCompositeSubscription.unsubscribe();
    }

    public void reset() {
        // Cancels the current subscriptions but keeps accepting new ones.
        mCompositeSubscription.clear();
    }

    public Boolean haveRequesting() {
        // True while any added subscription has not been removed or cleared.
        return mCompositeSubscription.hasSubscriptions();
    }
}
