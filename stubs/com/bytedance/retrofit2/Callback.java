// Stand-in for the maker's Retrofit fork: the callback of an enqueued call, called on the main thread.
package com.bytedance.retrofit2;

public interface Callback<T> {
    /** The server answered (any status). */
    void onResponse(Call<T> call, Response<T> response);

    /** The request or the conversion of its body failed. */
    void onFailure(Call<T> call, Throwable t);
}
