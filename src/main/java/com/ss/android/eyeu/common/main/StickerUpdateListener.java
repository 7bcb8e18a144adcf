/*
 * Callback that AppSettings calls after it saves a fetched sticker list.
 */
package com.ss.android.eyeu.common.main;

public interface StickerUpdateListener {
  void onUpdateCloudFileEvent();
}
