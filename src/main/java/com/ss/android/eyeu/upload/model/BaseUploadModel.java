package com.ss.android.eyeu.upload.model;

/**
 * Base class of upload model.
 */
public abstract class BaseUploadModel {
}
