package com.ss.android.eyeu.model;

/**
 * Reply of the image upload: errcode 0 with the stored image's URL in data.image_url.
 */
public class ImageUploadResponse {
    public int errcode;
    public String toast;
    public Data data;

    /**
     * Only errcode is checked; toast and data are not looked at.
     */
    public boolean success() {
        return errcode == 0;
    }

    public static class Data {
        public String imageUrl;
    }
}
