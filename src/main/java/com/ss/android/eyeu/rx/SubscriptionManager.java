/*
 * Collects subscriptions in one CompositeSubscription so they can all be cancelled at once; clear
 * keeps the manager usable for later subscribe calls.
 */
package com.ss.android.eyeu.rx;

import rx.Observable;
import rx.Subscription;

public class SubscriptionManager {

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public <T> Subscription subscribe(Observable<T> obs, rx.functions.Action1<? super T> onNext) {
        Subscription subscription = obs.subscribe(onNext);
        subscriptions.add(subscription);
        return subscription;
    }

    public void unsubscribeAll() {
        subscriptions.clear();
    }
}
