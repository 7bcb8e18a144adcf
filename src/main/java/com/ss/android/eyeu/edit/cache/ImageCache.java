package com.ss.android.eyeu.edit.cache;

import android.graphics.Bitmap;
import android.support.v4.util.ArrayMap;

import com.bytedance.common.utility.DigestUtils;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.edit.medialib.illustrator.util.BitmapIO;
import com.ss.android.eyeu.rx.LoggingSubscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 保存编辑过程中原始图像以及对应滤镜处理后图像的临时缓存
 */
public class ImageCache {
    /**
     * Lazily created without locking, so getInstance is meant for a single thread such as the UI
     * thread.
     */
    private static ImageCache instance;

    private String cacheDir;
    private ArrayMap<String, String> originPaths;
    private ArrayMap<String, String> filterPaths;

    private ImageCache() {
        createCacheDir();
        originPaths = new ArrayMap<>();
        filterPaths = new ArrayMap<>();
    }

    private void createCacheDir() {
        cacheDir = EyeUApplication.getInstance().getFilesDir().getAbsolutePath() + "/edit_cache";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * The file is returned even when saving failed, and is then not recorded.
     */
    public File saveOrigin(Bitmap bitmap) {
        //cache_origin_yyyyMMdd_HHmmss.jpg
        StringBuffer sb = new StringBuffer("cache_origin_");
        sb.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        // the second alone is not unique: two styles fetched within it would share one file
        sb.append('_').append(System.nanoTime());
        sb.append(".jpg");

        File file = new File(cacheDir + "/" + sb.toString());
        boolean saved = BitmapIO.saveAsJpeg(bitmap, file.getAbsolutePath());
        if (saved && file.exists() && file.length() > 0) {
            // 记录对应关系
            recordOrigin(DigestUtils.digestFile(file), file.getAbsolutePath());
        }

        return file;
    }

    /**
     * Keyed by path with the digest as value.
     */
    private synchronized void recordOrigin(String originMd, String path) {
        originPaths.put(path, originMd);
    }

    /**
     * The lookup key is the plain concatenation originMd + filterName; a later save with the same
     * pair replaces the earlier path.
     */
    public void saveFilter(Bitmap bitmap, String originMd, String filterName) {
        //cache_filter_yyyyMMdd_HHmmss.jpg
        StringBuffer sb = new StringBuffer("cache_filter_");
        sb.append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        // the second alone is not unique: two styles fetched within it would share one file
        sb.append('_').append(System.nanoTime());
        sb.append(".jpg");

        File file = new File(cacheDir + "/" + sb.toString());
        boolean saved = BitmapIO.saveAsJpeg(bitmap, file.getAbsolutePath());
        if (saved && file.exists() && file.length() > 0) {
            synchronized (this) {
                filterPaths.put(originMd + filterName, file.getAbsolutePath());
            }
        }
    }


    public synchronized String getOriginDigest(String path) {
        return originPaths.get(path);
    }

    /**
     * Returns null when nothing was recorded for this digest and filter pair.
     */
    public synchronized File getFilterFile(String originMd, String filterName) {
        String path = filterPaths.get(originMd + filterName);
        return path != null ? new File(path) : null;
    }


    /**
     * 清除暂存的原图以及滤镜图片文件，并清空对应记录
     */
    public void clearCache() {
        // Deletion runs off the caller's thread; the records are read and changed only under the
        // cache's lock, which the io-thread saves and lookups take too.
        Observable.fromCallable((Callable<Boolean>) () -> {
            synchronized (this) {
                // 原图记录以文件路径为键
                for (String path : originPaths.keySet()) {
                    File file = new File(path);
                    file.delete();
                }
                for (String path : filterPaths.values()) {
                    File file = new File(path);
                    file.delete();
                }
                originPaths.clear();
                filterPaths.clear();
            }
            return true;
        }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new LoggingSubscriber());
    }
}
