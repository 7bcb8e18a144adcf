/*
 * Builds background tasks that upload an image file and report the outcome through an
 * ImageUploadCallback. The task compresses the file into a temporary copy when the type is 0,
 * reads the image size, uploads it with ImageUploader while forwarding progress, deletes the
 * temporary copy, then turns the ImageUploadResponse into an UploadModel or a failure. Every
 * callback call is wrapped in the task's post instead of being made directly from run.
 */
package com.ss.android.eyeu.upload;

import android.support.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.model.ImageUploadResponse;
import com.ss.android.eyeu.network.ProgressCallback;
import com.ss.android.eyeu.task.BaseTask;
import com.ss.android.eyeu.task.Task;
import com.ss.android.eyeu.upload.fileupload.ImageUploader;
import com.ss.android.eyeu.upload.model.UploadModel;
import com.ss.android.eyeu.upload.util.BitmapFileUtil;
import com.ss.android.eyeu.upload.util.EmptyCheckUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Modifier;

public class UploadHelper {

    /**
     * Shared Gson that maps camelCase field names to lower_case_with_underscores and skips private
     * fields.
     */
    public static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .excludeFieldsWithModifiers(Modifier.PRIVATE)
            .create();

    /**
     * 生成上传任务
     */
    public static Task createUploadTask(final File file, @UploadImageType final int imageType,
                                        @Nullable final UploadCallback.ImageUploadCallback callback) {

        // callback may be null; then no progress callback is built and nothing is posted, so the
        // upload runs without any reports.
        return new BaseTask() {
            @Override
            public void run() {
                if (callback != null) post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStart();
                    }
                });
                try {
                    // Keeps a reference to the task, because inside the anonymous ProgressCallback
                    // "this" means the callback, not the task.
                    final BaseTask self = this;
                    ProgressCallback progressCallback = callback == null ? null : new ProgressCallback() {
                        @Override
                        protected void onProgress(final int value) {
                            self.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(value);
                                }
                            });
                        }
                    };
                    // compressed starts as the source file and changes only for type 0, so the
                    // identity check after the upload deletes only the temporary copy.
                    File compressed = file;
                    // type 0 is compressed into a temporary copy before uploading
                    if (imageType == 0) {
                        // The temporary file keeps the source file's extension after the "thumb_"
                        // prefix.
                        compressed = File.createTempFile("thumb_", "." + CameraFileUtils.getFileExtension(file.getName()));
                        BitmapFileUtil.compressImage(file.getAbsolutePath(), compressed);
                    }

                    int size[] = new int[2];
                    // The size is read from the file that is actually uploaded, so for type 0 it
                    // is the compressed image's size; size[0] and size[1] later become the model's
                    // width and height.
                    BitmapFileUtil.getImageSize(compressed.getAbsolutePath(), size);

                    ImageUploader imageUploader = new ImageUploader(compressed.getAbsolutePath(), imageType);
                    // upload returns only once a response is available; progress values it reports
                    // are reposted to callback.onProgress.
                    final ImageUploadResponse uploadResponse = imageUploader.upload(progressCallback);
                    // Only the temporary compressed copy is deleted; the caller's file is left in
                    // place.
                    if (compressed != file) {
                        compressed.delete();
                    }
                    if (callback != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // A null response fails with an empty message. Success needs
                                // success() to be true, non-null data and a non-empty imageUrl,
                                // and the remote URL is returned as filePath. Any other response
                                // fails with the server's toast text.
                                if (uploadResponse == null) {
                                    callback.onFailure(new Exception("Empty response"), "");
                                } else if (uploadResponse.success() && uploadResponse.data != null && EmptyCheckUtils.isNotEmpty(uploadResponse.data.imageUrl)) {
                                    UploadModel model = new UploadModel();
                                    model.filePath = uploadResponse.data.imageUrl;
                                    model.mediaType = imageType;
                                    model.width = size[0];
                                    model.height = size[1];
                                    callback.onSuccess(model);
                                } else {
                                    callback.onFailure(new Exception("upload fail"), uploadResponse.toast);
                                }
                            }
                        });
                    }
                } catch (final Throwable e) {
                    // Any exception or error from creating the temporary file, compressing, sizing
                    // or uploading is reported as a failure with an empty message; without a
                    // callback it is dropped.
                    if (callback != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e, "");
                            }
                        });

                    }
                }
            }

        };
    }


    /**
     * Source-only retention marks imageType parameters for static checks; the annotation itself
     * declares no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadImageType {
    }
}
