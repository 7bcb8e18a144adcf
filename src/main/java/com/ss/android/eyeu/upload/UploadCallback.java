/*
 * Callback contracts for upload tasks: start, success with a result, and failure with an error and
 * message text. The image variant adds progress reports, and EmptyUploadCallback implements it
 * with methods that do nothing.
 */
package com.ss.android.eyeu.upload;

import com.ss.android.eyeu.upload.model.UploadModel;

public interface UploadCallback<T> {
    void onStart();

    void onSuccess(T t);

    /**
     * The upload helper passes an empty string as toast when it has no server message.
     */
    void onFailure(Throwable e, String toast);


    public class EmptyUploadCallback implements ImageUploadCallback {

        @Override
        public void onSuccess(UploadModel uploadModel) {

        }

        @Override
        public void onFailure(Throwable e, String hint) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress) {

        }
    }

    interface ImageUploadCallback extends UploadCallback<UploadModel> {
        /**
         * Upload progress
         */
        void onProgress(int progress);
    }

}
