/*
 * Checks that AppSettings fetches the sticker and music lists from the local BackendServer into
 * the database. The test resumes with a null activity and asks for the emoji and music config. It
 * then idles the main looper for up to 5 seconds until the sticker listener has fired and music
 * rows exist. It also checks the next-fetch delay the server returned.
 */
package com.ss.android.eyeu.common.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.database.table.MusicCloudFileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void cloudFileListsAreFetchedIntoTheDatabase() throws Exception {
        backend.BackendServer.start();
        AppSettings settings = AppSettings.getInstance();
        boolean[] updated = new boolean[1];
        settings.setStickerListener(() -> updated[0] = true);
        settings.onActivityResumed(null);
        settings.fetchEmojiAndMusicConfig();
        CloudFileDao stickers = DatabaseManager.getInstance().getDao(CloudFileDao.class);
        MusicCloudFileDao musics = DatabaseManager.getInstance().getDao(MusicCloudFileDao.class);
        // Keeps idling while either the sticker listener has not fired or the music table is still
        // empty.
        for (int i = 0; i < 100 && (!updated[0] || musics.getMusics().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("fx_sticker/bunny", stickers.getStickers().get(0).path);
        assertEquals(2, stickers.getStickers().size());
        assertEquals("music/Breeze", musics.getMusics().get(0).path);
        // the next fetch waits for the delay the server gave
        assertEquals(600, (settings.getApiFileListDelayTime() - System.currentTimeMillis() + 999) / 1000);
    }
}
