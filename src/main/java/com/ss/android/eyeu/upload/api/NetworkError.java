/*
 * Wraps a network failure as a checked exception, built from a message, a cause, or a response
 * whose toString becomes the message.
 */
package com.ss.android.eyeu.upload.api;

import com.bytedance.retrofit2.Response;

/**
 * Class representing network error.
 */

public class NetworkError extends Exception {
    public NetworkError(String s) {
        super(s);
    }

    public NetworkError(Throwable throwable) {
        super(throwable);
    }

    public static NetworkError from(Response response) {
        return new NetworkError(response.toString());
    }
}
