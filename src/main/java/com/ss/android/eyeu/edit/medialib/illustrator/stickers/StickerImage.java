/*
 * Holds the bitmap that an image sticker draws as its content.
 */
package com.ss.android.eyeu.edit.medialib.illustrator.stickers;

import android.graphics.Bitmap;

/**
 * 图片贴纸的内容
 */
public class StickerImage {
    public Bitmap bitmap;
}
