/*
 * Runs file downloads on a shared pool of three threads, checks each result against an expected
 * MD5 and unzips it into the target file's folder. download rejects a null context or empty md5,
 * reports offline state, skips a url already in progress, then registers a FutureTask in futures
 * under a key derived from the url and submits it. doDownload fetches the file only when the local
 * copy's MD5 differs, verifies, cleans sibling files, unzips, reports through the callback, logs
 * analytics and removes its futures entry whether it succeeds or fails. futures is changed only
 * under the instance lock. release shuts the pool down, and the next download builds a new one.
 */
package com.ss.android.eyeu.common.download;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.article.common.monitor.DurationMonitor;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.Md5Utils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.share.util.FileCleaner;
import com.ss.android.eyeu.upload.api.NetworkError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class DownloadManager {

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls cannot produce
     * two instances.
     */
    private volatile static DownloadManager instance;
    // 普通线程池
    private ExecutorService executor;
    // 网络请求任务对象队列
    // key is the hash of the md5 of the requested url
    private SparseArray<Future> futures = new SparseArray<>();
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private int timeoutMs = 6000;
    /**
     * Bytes read per loop pass, which also sets how often onProgress fires.
     */
    private int bufferSize = 1024;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (null == instance) {
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    /**
     * shutdown lets queued and running downloads finish; clearing executor makes the next download
     * create a fresh pool. Entries in futures are not cleared here.
     */
    public void release() {
        if (null != executor) {
            executor.shutdown();
        }
        executor = null;
    }

    /**
     * 下载文件
     *
     * @param context  上下文
     * @param dest     本地保存路径
     * @param url      网络地址
     * @param md5      文件MD5值
     * @param callback 回调
     */
    public synchronized void download(Context context, String dest,
                         String url, String md5,
                         DownloadCallback callback, String type) {
        // Returns without calling the callback, so the caller gets no notice for these two cases.
        if (null == context || TextUtils.isEmpty(md5)) return;
        // The network check applies only when url contains a slash; otherwise the request goes
        // straight on to the duplicate check.
        if (url.contains("/") && !NetworkUtils.isNetworkAvailable(context)) {
            if (null != callback) callback.onError(new NetworkError("network is not available"));
            return;
        }

        // 判断任务队列中是否存在相同url下载任务，存在即不需要再下载
        if (null != futures && futures.size() > 0 && null != futures.get(md5Key(url))) {
            Logger.d("CloudFileDownload", "已经在下载任务中");
            return;
        }

        final File file = new File(dest);

        // 使用线程池执行下载任务
        if (null == executor) {
            executor = Executors.newFixedThreadPool(3);
        }
        // The FutureTask gives a Future to keep in futures; its result is always null.
        FutureTask<Void> future = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
                doDownload(context, url, file, callback, md5, type);
            }
        }, null);
        // 将任务存入队列, before it runs, so a download that ends at once removes its own entry
        futures.append(md5Key(url), future);
        executor.execute(future);
    }

    /**
     * Builds the lowercase hex MD5 of the url and returns that string's hashCode as the int key
     * SparseArray needs.
     */
    private int md5Key(String url) {
        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(url.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Pads one-digit bytes: 0x0A gives "0a" rather than "a", and a negative byte such as
            // -1 becomes 255 through the mask, giving "ff".
            if ((b & 0xFF) < 0x10) sb.append("0");
            sb.append(Integer.toHexString(b & 0xFF));
        }

        return sb.toString().hashCode();
    }

    private void doDownload(Context context, String url, File file,
                            DownloadCallback callback, String md5, String type) {
        HttpURLConnection con = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        long start = SystemClock.elapsedRealtime();
        boolean success = false;
        String host = "";
        Exception error = null;

        try {
            URL fileUrl = new URL(url);
            // The host is only used for analytics; a malformed url leaves it as an empty string.
            host = fileUrl.getHost();
        } catch (Exception e) {
        }

        try {
            JSONObject startParams = new JSONObject();
            startParams.put("path", file.getName());
            startParams.put("type", type);
            startParams.put("host", host);
            ExtendedEventLogger.logEventWithParams("download_start", startParams);
        } catch (Exception e) {
        }

        JSONObject jo = new JSONObject();

        try {
            jo.put("path", file.getName());
            // Starts as fail so that every path which does not reach the success lines below logs
            // a failure.
            jo.put("status", "fail");
            jo.put("type", type);
            jo.put("host", host);
            // 创建文件夹
            File dir = file.getParentFile();
            if (!dir.exists()) {
                if (!dir.mkdirs()) throw new Exception("dir create failed");
            }

            // 判断本地是否已下载，未下载时才下载
            if (!md5.equals(Md5Utils.fileMd5(file))) {
                // 开始下载，先删除保存文件
                FileCleaner.clean(file);
                // Reached only when the local file's MD5 differs from the expected one, so a
                // complete file already on disk is reused with no request.
                fos = new FileOutputStream(file);

                URL fileUrl = new URL(url);
                con = (HttpURLConnection) fileUrl.openConnection();
                con.setInstanceFollowRedirects(true); // enable redirects
                con.setConnectTimeout(timeoutMs);
                con.setReadTimeout(timeoutMs);

                InputStream is = null;
                // Any status other than 200 writes nothing and leaves the file empty, so the MD5
                // check below decides the outcome.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = con.getInputStream();
                    byte[] bs = new byte[bufferSize];
                    long sum = 0;
                    int len = 0;
                    int total = con.getContentLength();
                    while ((len = is.read(bs)) != -1) {
                        sum += len;
                        // Progress is the share of Content-Length received: 512 of 1024 bytes
                        // gives 0.5. It is reported before the chunk is written.
                        if (null != callback) callback.onProgress(sum / (total * 1.0f));
                        fos.write(bs, 0, len);
                    }
                }
            }

            // 校验
            String cmd5 = Md5Utils.fileMd5(file);
            // Verification, cleanup, unzip and task removal run with or without a callback.
            {
                // Full progress is reported before verification, so a failed check shows 1.0 and
                // then onError.
                if (null != callback) callback.onProgress(1.0f);
                if (!md5.equals(cmd5)) throw new Exception("md5 not match");

                success = true;
                jo.put("status", "success");
                jo.put("download_time", (int) (SystemClock.elapsedRealtime() - start));

                // 删除同目录下名称不以压缩包名开头的文件
                File[] fl = file.getParentFile().listFiles();
                String fn = file.getName();
                // For "face.zip" the prefix is "face", so "face.zip" and an unpacked "face" folder
                // stay while "old" is deleted. Names without ".zip" skip this cleanup.
                if (fn.contains(".zip")) {
                    String pre = fn.substring(0, fn.lastIndexOf("."));
                    for (File f : fl) {
                        if (!f.getName().startsWith(pre)) {
                            CameraFileUtils.deleteRecursively(f);
                        }
                    }
                }

                // 解压
                fis = new FileInputStream(file);
                // start is reset so unzip_time measures only the unzip. The unzip runs for every
                // name, not only ".zip" ones.
                start = SystemClock.elapsedRealtime();
                CameraFileUtils.unzip(fis, file.getParent());
                jo.put("unzip_time", (int) (SystemClock.elapsedRealtime() - start));

                // 移除任务对象
                synchronized (this) {
                    // Taken under the same lock download holds, so once this runs a new request
                    // for the same url is accepted.
                    futures.delete(md5Key(url));
                }

                // 通知上层
                if (null != callback) callback.onSuccess(file.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure in the block, including an MD5 mismatch or unzip error, is kept here and
            // handled in finally instead of being rethrown.
            error = e;
        } finally {
            try {
                if (null != error) {
                    synchronized (this) {
                        futures.delete(md5Key(url));    // 移除任务队列
                    }
                    if (null != callback) {
                        callback.onError(error);
                    }
                    jo.put("error", error.toString());
                }
                ExtendedEventLogger.logEventWithParams("download", jo);
                if (success) {
                    try {
                        JSONObject json = new JSONObject();
                        // download_time is set only on the success path, which is why this read is
                        // guarded by success.
                        json.put("duration", jo.getInt("download_time"));
                        DurationMonitor.monitor("download_file", json, null);
                    } catch (Exception e) {
                    }
                }
                if (null != fos) {
                    fos.flush();
                    fos.close();
                }
                if (null != fis) fis.close();
                if (null != con && NetworkUtils.isNetworkAvailable(context)) con.disconnect();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callbacks run on the pool thread doing the download, except the early network onError, which
     * runs on the caller's thread.
     */
    public interface DownloadCallback {
        void onProgress(float progress);

        void onError(Exception e);

        void onSuccess(String path);
    }

    /**
     * Adds no methods; a DownloadListener can be passed wherever a DownloadCallback is expected.
     */
    public interface DownloadListener extends DownloadCallback {
    }
}
