// Stand-in for the maker's Retrofit fork: a multipart body (@Body) made of named typed-file parts.
package com.bytedance.retrofit2.mime;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartTypedOutput {
    private final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean empty = true;

    /** Adds a part under the given form name. */
    public void addPart(String name, TypedFile part) {
        builder.addFormDataPart(name, part.file.getName(), part.body);
        empty = false;
    }

    /** The request body; with no parts an empty one, as OkHttp builds no multipart body without parts. */
    public RequestBody body() {
        return empty ? RequestBody.create(null, new byte[0]) : builder.build();
    }
}
