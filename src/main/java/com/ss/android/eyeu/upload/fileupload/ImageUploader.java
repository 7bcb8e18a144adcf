/*
 * Uploads one local image file as a multipart POST and parses the JSON reply into an
 * ImageUploadResponse. upload checks the path and target URL and resolves the file. It then calls
 * executeUpload, which builds a form with the file and the image type and wraps it so the callback
 * sees write progress. The request runs synchronously on a new OkHttp client, and the call is kept
 * in a field.
 */
package com.ss.android.eyeu.upload.fileupload;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.eyeu.network.ProgressCallback;
import com.ss.android.eyeu.network.ProgressRequestBody;
import com.ss.android.eyeu.model.ImageUploadResponse;
import com.ss.android.eyeu.upload.UploadHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This class provide helper methods for uploading an image file to server.
 */
public class ImageUploader {

    /**
     * Holds the call most recently built by executeUpload; each upload replaces it.
     */
    private Call call;

    /**
     * Set by upload before executeUpload reads it, so executeUpload depends on upload having run
     * first.
     */
    private File file;
    private String filePath;

    private String uploadUrl = RetrofitUtils.mapUrl("https://chat.service.example/im/image/upload/");

    private final int imageType;

    public ImageUploader(String filePath, int imageType) {
        this.filePath = filePath;
        this.imageType = imageType;
    }

    /**
     * Returns null without touching the network when the path or URL is empty or the file does not
     * exist; otherwise it blocks the calling thread until the reply arrives, and IOException from
     * the request propagates.
     */
    @Nullable
    public ImageUploadResponse upload(ProgressCallback callback) throws IOException {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(uploadUrl)) {
            return null;
        }
        file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        Response response = executeUpload(callback);
        // The whole body is read into one string and parsed with the shared Gson instance from
        // UploadHelper.
        return UploadHelper.gson.fromJson(response.body().string(), ImageUploadResponse.class);
    }

    private Response executeUpload(ProgressCallback callback) throws IOException {
        MultipartBody.Builder formBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        formBodyBuilder.addFormDataPart("file", file.getName(), fileBody);
        // The type part sends imageType as its decimal text, so 2 is sent as "2".
        formBodyBuilder.addFormDataPart("type", String.valueOf(imageType));
        ProgressRequestBody requestBody = new ProgressRequestBody(formBodyBuilder.build(), callback);
        Request request = new Request.Builder().url(uploadUrl).post(requestBody).build();
        // A fresh client per upload allows 15 seconds to connect and 30 seconds for each read and
        // write.
        call = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build().newCall(request);
        return call.execute();
    }
}
