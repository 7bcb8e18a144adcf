// Stand-in for the maker's Retrofit fork: a typed input, the body of a streaming response.
package com.bytedance.retrofit2.b;

import java.io.InputStream;

public class f {
    private final InputStream in;

    public f(InputStream in) {
        this.in = in;
    }

    /** The body's stream. */
    public InputStream c_() {
        return in;
    }
}
