package com.ss.android.eyeu.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.article.common.utility.Md5Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final String[] result = new String[1];

    private void download(String url, File dest, String md5) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        DownloadManager.getInstance().download(RuntimeEnvironment.getApplication(), dest.getPath(), url, md5,
                new DownloadManager.DownloadCallback() {
                    @Override public void onProgress(float progress) { }
                    @Override public void onError(Exception e) { result[0] = "error " + e.getMessage(); done.countDown(); }
                    @Override public void onSuccess(String path) { result[0] = path; done.countDown(); }
                }, "sticker");
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadChecksMd5AndUnzipsBesideTheFile() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("cat/"));
            zip.putNextEntry(new ZipEntry("cat/content.json"));
            zip.write("{}".getBytes());
        }
        byte[] body = bytes.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.zip";
            File zipFile = tmp.newFile("source.zip");
            java.nio.file.Files.write(zipFile.toPath(), body);

            File dest = new File(tmp.getRoot(), "stickers/cat/cat.zip");
            download(url, dest, "0123");
            assertEquals("error md5 not match", result[0]);

            download(url, dest, Md5Utils.fileMd5(zipFile));
            assertEquals(dest.getAbsolutePath(), result[0]);
            assertTrue(new File(dest.getParentFile(), "cat/content.json").isFile());
        } finally {
            server.stop(0);
        }
    }
}
