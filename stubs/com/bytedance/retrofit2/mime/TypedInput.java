// Stand-in for the maker's Retrofit fork: a typed input, the body of a streaming response.
package com.bytedance.retrofit2.mime;

import java.io.InputStream;

public class TypedInput {
    private final InputStream in;

    public TypedInput(InputStream in) {
        this.in = in;
    }

    /** The body's stream. */
    public InputStream in() {
        return in;
    }
}
