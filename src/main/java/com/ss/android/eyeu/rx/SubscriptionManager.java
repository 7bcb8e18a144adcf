package com.ss.android.eyeu.rx;

import rx.c_2;
import rx.j;

public class SubscriptionManager {

    private rx.subscriptions.b subscriptions = new rx.subscriptions.b();

    /**
     * Each subscription is kept so unsubscribeAll can cancel it later.
     */
    public <T> j subscribe(c_2<T> obs, rx.functions.b<? super T> onNext) {
        j subscription = obs.a(onNext);
        subscriptions.a(subscription);
        return subscription;
    }

    /**
     * Cancels every subscription added through subscribe.
     */
    public void unsubscribeAll() {
        subscriptions.a();
    }
}
