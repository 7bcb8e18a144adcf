// Stand-in for the maker's Retrofit fork: the response of a call, its status and converted body.
package com.bytedance.retrofit2;

public class Response<T> {
    private final okhttp3.Response raw;
    private final T body;

    public Response(okhttp3.Response raw, T body) {
        this.raw = raw;
        this.body = body;
    }

    /** The raw response. */
    public Raw raw() {
        return new Raw();
    }

    /** The status code. */
    public int code() {
        return raw.code();
    }

    /** Whether the status is 2xx. */
    public boolean isSuccessful() {
        return raw.isSuccessful();
    }

    /** The converted body; null when the status is not 2xx. */
    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{code=" + raw.code() + ", message=" + raw.message() + ", url=" + raw.request().url() + "}";
    }

    public class Raw {
        /** The status text. */
        public String message() {
            return raw.message();
        }
    }
}
