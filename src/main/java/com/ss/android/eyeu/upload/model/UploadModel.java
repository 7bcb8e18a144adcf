package com.ss.android.eyeu.upload.model;

/**
 * Record model for upload records.
 */

public class UploadModel extends BaseUploadModel {
    /**
     * Each field is public and mutable, with no validation.
     */
    public int mediaType;
    public String filePath;
    public int retryCount;
    public int width;
    public int height;
}
