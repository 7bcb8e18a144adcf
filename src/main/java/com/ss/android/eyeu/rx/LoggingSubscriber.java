/*
 * RxJava subscriber that ignores emitted items, prints and verbose-logs errors, and verbose-logs
 * completion; subclasses can override onNext to use the items.
 */
package com.ss.android.eyeu.rx;

import com.bytedance.article.common.utility.Logger;

import rx.Subscriber;

public class LoggingSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
        Logger.v("Subscriber", "ignore completion");
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        Logger.v("Subscriber", "ignore error: " + e.toString());
    }

    @Override
    public void onNext(T t) {
    }
}
