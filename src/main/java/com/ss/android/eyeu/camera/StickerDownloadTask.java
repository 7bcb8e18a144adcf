/*
 * Wraps one sticker in a Runnable whose run() writes its download status through CloudFileDao, so
 * the database write can be handed to any thread or executor.
 */
package com.ss.android.eyeu.camera;

import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.CloudFileDao;

public class StickerDownloadTask implements Runnable {
    private Sticker sticker;

    StickerDownloadTask(Sticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void run() {
        DatabaseManager.getInstance().getDao(CloudFileDao.class).updateDownloadStatus(sticker);
    }
}
