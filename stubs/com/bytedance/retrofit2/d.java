// Stand-in for the maker's Retrofit fork: the callback of an enqueued call, called on the main thread.
package com.bytedance.retrofit2;

public interface d<T> {
    /** The server answered (any status). */
    void a(b_2<T> call, s<T> response);

    /** The request or the conversion of its body failed. */
    void a(b_2<T> call, Throwable t);
}
