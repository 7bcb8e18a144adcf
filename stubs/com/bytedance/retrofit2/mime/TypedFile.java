// Stand-in for the maker's Retrofit fork: a typed file (a file sent with its MIME type), a part of a multipart body.
package com.bytedance.retrofit2.mime;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TypedFile {
    final File file;
    final RequestBody body;

    public TypedFile(String mimeType, File file) {
        this.file = file;
        this.body = RequestBody.create(MediaType.parse(mimeType), file);
    }
}
