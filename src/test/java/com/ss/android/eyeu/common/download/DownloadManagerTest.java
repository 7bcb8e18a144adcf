/*
 * Tests DownloadManager against the local BackendServer. The download helper blocks on a latch for
 * up to 10 seconds and leaves the success path or "error " plus the exception message in
 * result[0]. A wrong md5 must fail, and the right one, computed from the server's own data file,
 * must succeed and unpack config.json next to the zip. A download with no callback must still
 * unpack and then release its URL, so that a later request for the same URL reports to its
 * callback.
 */
package com.ss.android.eyeu.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.article.common.utility.Md5Utils;

import backend.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A one-element array lets the anonymous callback, running on another thread, hand its outcome
     * back to the test.
     */
    private final String[] result = new String[1];

    private void download(String url, File dest, String md5) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DownloadManager.getInstance().download(RuntimeEnvironment.getApplication(), dest.getPath(), url, md5,
                new DownloadManager.DownloadCallback() {
                    @Override public void onProgress(float progress) { }
                    @Override public void onError(Exception e) { result[0] = "error " + e.getMessage(); done.countDown(); }
                    @Override public void onSuccess(String path) { result[0] = path; done.countDown(); }
                }, "sticker");
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadChecksMd5AndUnzipsBesideTheFile() throws Exception {
        String url = BackendServer.start() + "/files/fx_sticker/bunny.zip";
        File dest = new File(tmp.getRoot(), "stickers/bunny/bunny.zip");
        download(url, dest, "0123");
        assertEquals("error md5 not match", result[0]);

        // The expected md5 is computed from the file the server serves, so it always matches the
        // bytes being downloaded.
        download(url, dest, Md5Utils.fileMd5(new File(BackendServer.DATA, "fx_sticker/bunny.zip")));
        assertEquals(dest.getAbsolutePath(), result[0]);
        assertTrue(new File(dest.getParentFile(), "config.json").isFile());
    }

    @Test
    public void aDownloadWithoutCallbackIsCheckedAndUnzippedAndFreesItsUrl() throws Exception {
        String url = BackendServer.start() + "/files/fx_sticker/bunny.zip";
        File dest = new File(tmp.getRoot(), "stickers/bunny/bunny.zip");
        String md5 = Md5Utils.fileMd5(new File(BackendServer.DATA, "fx_sticker/bunny.zip"));
        DownloadManager.getInstance().download(RuntimeEnvironment.getApplication(), dest.getPath(), url, md5, null, "sticker");
        File config = new File(dest.getParentFile(), "config.json");
        // Polls for up to 10 seconds, because with no callback the unpacked config file is the
        // only sign of completion.
        for (int i = 0; i < 100 && !config.isFile(); i++) Thread.sleep(100);
        assertTrue(config.isFile());
        Thread.sleep(300); // the task leaves the list just after its unzip

        // This second download of the same URL must reach its callback, which requires that the
        // first task has left the manager's list.
        download(url, dest, md5);
        assertEquals(dest.getAbsolutePath(), result[0]);
    }
}
