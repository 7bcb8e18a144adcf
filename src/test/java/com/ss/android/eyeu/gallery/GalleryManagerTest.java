/*
 * Writes small JPEG files into the camera photo and video folders, adds each one through the
 * GalleryManager singleton, and checks what the manager reports back: the latest media path, the
 * filter name loaded for a path, and the state after a delete. setUp registers MediaProvider under
 * MediaStore.AUTHORITY before each test, so the manager's media queries have a provider to reach.
 * Every add waits on a latch for the addMedia callback, so the checks run only after the manager
 * has reported the save.
 */
package com.ss.android.eyeu.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GalleryManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Encodes an 8 by 6 bitmap as a JPEG at dir/name, sets its modification time, and adds it with
     * filterName "filter_" + name. The result of await is not checked here, unlike in the
     * broken-photo test, so a missed callback only shows up later as a failing assertion.
     */
    static MediaInfo save(File dir, String name, int type, long modified) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This is set after the stream is closed so that writing the file does not move the time
        // again. The two saves below are 100,000 ms apart, and the video is both saved second and
        // stamped later.
        file.setLastModified(modified);
        MediaInfo info = new MediaInfo();
        info.type = type;
        info.path = file.getAbsolutePath();
        info.filterName = "filter_" + name;
        CountDownLatch saved = new CountDownLatch(1);
        GalleryManager.getInstance().addMedia(info, media -> saved.countDown());
        saved.await(10, TimeUnit.SECONDS);
        return info;
    }

    @Test
    public void savedMediaIsFoundAgainAndDeletedWithItsFile() throws Exception {
        GalleryManager manager = GalleryManager.getInstance();
        MediaInfo photo = save(CameraFileUtils.getPhotoDir(), "eyeu_1.jpg", 1, 1_000_000_000_000L);
        MediaInfo video = save(CameraFileUtils.getVideoDir(), "eyeu_2.mp4", 2, 1_000_000_100_000L);

        assertEquals(video.path, manager.getLatestMediaPath());
        assertEquals("filter_eyeu_1.jpg", manager.loadMediaInfo(app, photo.path, 1).filterName);

        manager.deleteMedia(video.path, 2);
        assertFalse(new File(video.path).exists());
        // After the delete, loadMediaInfo still returns an object, but it no longer carries the
        // stored filter name.
        assertNull(manager.loadMediaInfo(app, video.path, 2).filterName);
        assertEquals(photo.path, manager.getLatestMediaPath());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThatCannotBeDecodedIsStillSaved() throws Exception {
        File file = new File(CameraFileUtils.getPhotoDir(), "eyeu_broken.jpg");
        file.getParentFile().mkdirs();
        // These three bytes are not a JPEG. The native graphics mode makes decoding really run on
        // them, and the test checks that the save still completes and that the path becomes the
        // latest one.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        MediaInfo info = new MediaInfo();
        info.type = 1;
        info.path = file.getAbsolutePath();
        CountDownLatch saved = new CountDownLatch(1);
        GalleryManager.getInstance().addMedia(info, media -> saved.countDown());
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        assertEquals(info.path, GalleryManager.getInstance().getLatestMediaPath());
    }
}
