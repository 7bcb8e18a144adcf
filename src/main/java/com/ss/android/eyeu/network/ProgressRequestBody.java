/*
 * Lets an upload report progress. It delegates type and length to the wrapped body, and routes its
 * bytes through a counting sink that calls the callback after each chunk goes through.
 */
package com.ss.android.eyeu.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the share of its bytes written so far.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final ProgressCallback callback;

    public ProgressRequestBody(RequestBody body, ProgressCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // With no callback the body writes straight to the sink, without the counting wrapper.
        if (callback == null) {
            body.writeTo(sink);
            return;
        }
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // A length of 0, or unknown (-1), yields no reports and no division by zero. With
                // 2000 bytes in total, 500 written gives 500*100/2000 = 25. The long multiply
                // keeps large files from overflowing.
                if (total > 0) callback.onProgress((int) (written * 100 / total));
            }
        });
        body.writeTo(counting);
        // Okio.buffer keeps bytes of its own. Without the flush the tail would never reach the
        // sink or be counted.
        counting.flush();
    }
}
