/*
 * Manages the camera's files on disk. It picks a private cache root, copies and unpacks bundled
 * assets into it, builds cache paths for filters, stickers, music and emoji, and picks public
 * folders for saved photos and videos. initCacheDir must succeed first: until then every
 * cache-path getter returns null, so initAssets skips each asset group. initAssets copies the
 * groups again whenever the stored builtin version changes, then fills the shared filterEffectMap
 * and starts FilterIntentService. Photo and video folders are chosen by device brand on first use
 * and kept in static fields, and new output files are named from a prefix plus a timestamp.
 */
package com.ss.android.eyeu.camera.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.article.common.utility.Logger;
import com.bytedance.common.utility.io.FileUtils;
import com.ss.android.eyeu.camera.Scene;
import com.ss.android.eyeu.camera.FilterManager;
import com.ss.android.eyeu.camera.effect.FilterParam;
import com.ss.android.eyeu.common.FilterIntentService;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.edit.sticker.StickerUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CameraFileUtils {

    private static final String TAG = CameraFileUtils.class.getSimpleName();

    /**
     * Root for every cache-path getter. Only initCacheDir sets it; it stays null until then, or
     * when neither storage location is available.
     */
    private static File cacheDir = null;
    /**
     * Absolute paths chosen by getOutputDir on its first call for each kind and reused afterwards,
     * so brand detection and mkdirs run once per process.
     */
    private static String cachedPhotoDir;
    private static String cachedVideoDir;

    /**
     * 缓存一次生成的 filter 信息; the filter service's workers fill it at once
     */
    public static Map<String, FilterParam> filterEffectMap = new ConcurrentHashMap<String, FilterParam>();

    /**
     * Prefers the app's external files dir when external storage is mounted, else the internal
     * files dir, and returns false only if both are null. If storage is not mounted, an earlier
     * non-null cacheDir is kept as is.
     */
    public static boolean initCacheDir(Context context) {
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = context.getExternalFilesDir(null);
        }
        if (null == cacheDir) {
            cacheDir = context.getFilesDir();
        }
        if (cacheDir != null) {
            // A .nomedia marker keeps the media scanner from indexing the cached images and audio.
            createNoMediaFile(cacheDir.getAbsolutePath());
        }

        return cacheDir != null;
    }

    /**
     * Copies bundled assets into cacheDir group by group: model files, reshape zips, mp3 music,
     * emoji pngs per keyword, sticker pngs and zips, beauty zips, and the filter zip for
     * Scene.NONE. A null listing for any group returns at once, which also skips filterEffectMap
     * and the service start. Every other path fills filterEffectMap and starts
     * FilterIntentService.
     */
    public static void initAssets(Context context) {
        AppSettings settings = AppSettings.getInstance();
        boolean forceCopy = false;

        // Update builtin effects if needed.
        int builtinEffectVersion = settings.getBuiltinEffectVersion();
        // A version other than 1520 forces overwriting files that already exist. It also empties
        // the stored set of unpacked scenes, so the filter zip below is unpacked again.
        if (1520 != builtinEffectVersion) {
            forceCopy = true;
            settings.setHasUnzipGenerateIconScenes(new HashSet<String>());
        }

        // copy builtin assets
        if (forceCopy) {
            // Starts true and is ANDed with each copy result; an exception in any unzip group also
            // clears it.
            boolean copied = true;
            String[] list = null;
            try {
                list = context.getAssets().list("sensetime");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (list == null) {
                return;
            }
            for (String fileName : list) {
                // Each model asset is copied flat into the model folder under its own file name.
                String targetPath = getSensetimeDir();
                if (targetPath != null) {
                    String assetPath = "sensetime" + File.separator + fileName;
                    String filePath = targetPath + File.separator + fileName;
                    copied &= copyAssetFile(context, assetPath, filePath, forceCopy);
                }
            }

            try {
                list = context.getAssets().list("reshape");
            } catch (IOException e) {
                e.printStackTrace();
                list = null;
            }
            if (list == null) {
                return;
            }
            // All reshape zips share one try, so the first failing zip stops the rest and skips
            // markReshapeAssetsCopied. These zips are unpacked straight from the asset stream,
            // never copied as files.
            try {
                for (String fileName : list) {
                    if (fileName.endsWith(".zip")) {
                        String targetPath = getZipUnpackDir("reshape", fileName);
                        if (targetPath != null) {
                            InputStream inputStream = context.getAssets().open("reshape" + File.separator + fileName);
                            unzip(inputStream, targetPath);
                        }
                    }
                }
                AppSettings.getInstance().markReshapeAssetsCopied();
            } catch (Exception e) {
                copied = false;
                e.printStackTrace();
            }

            try {
                list = context.getAssets().list("music");
            } catch (IOException e) {
                e.printStackTrace();
                list = null;
            }
            if (list == null) {
                return;
            }
            for (String fileName : list) {
                // Only .mp3 entries are copied, flat into the music folder.
                if (fileName.endsWith(".mp3")) {
                    String targetPath = getMusicDir();
                    if (targetPath != null) {
                        String assetPath = "music" + File.separator + fileName;
                        String filePath = targetPath + File.separator + fileName;
                        copied &= copyAssetFile(context, assetPath, filePath, forceCopy);
                    }
                }
            }

            list = null;
            // Emoji pngs are copied per keyword into getEmojiDir(word), keeping their file names.
            for (String word : StickerUtils.sceneKeywords) {
                try {
                    list = context.getAssets().list("emoji" + File.separator + word);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (list == null) {
                    return;
                }
                for (String fileName : list) {
                    if (fileName.endsWith(".png")) {
                        String targetPath = getEmojiDir(word);
                        if (targetPath != null) {
                            String assetPath = "emoji" + File.separator + word + File.separator + fileName;
                            String filePath = targetPath + File.separator + fileName;
                            copied &= copyAssetFile(context, assetPath, filePath, forceCopy);
                        }
                    }
                }
            }

            try {
                list = context.getAssets().list("stickers");
            } catch (IOException e) {
                e.printStackTrace();
                list = null;
            }
            if (list == null) {
                return;
            }
            // A png goes into its own folder named after it without the extension, for example
            // cat.png becomes stickers/cat/cat.png. A zip is only copied, to
            // stickers/<name>/<name>.zip, and is not unpacked here.
            for (String fileName : list) {
                if (fileName.endsWith(".png")) {
                    String targetPath = getStickerDir(fileName);
                    if (targetPath != null) {
                        String assetPath = "stickers" + File.separator + fileName;
                        copied &= copyAssetFile(context, assetPath, targetPath, forceCopy);
                    }
                } else if (fileName.endsWith(".zip")) {
                    String targetDir = getZipUnpackDir("stickers", fileName);
                    String targetFilePath = getZipFilePath("stickers", fileName);
                    if (targetDir != null && targetFilePath != null) {
                        try {
                            copied &= copyAssetFile(context, "stickers" + File.separator + fileName, targetFilePath, forceCopy);
                        } catch (Exception e) {
                            copied = false;
                            e.printStackTrace();
                        }
                    }
                }
            }

            try {
                list = context.getAssets().list("beauty");
            } catch (IOException e) {
                e.printStackTrace();
                list = null;
            }
            if (list == null) {
                return;
            }
            // Each beauty zip has its own try, so one failing zip clears copied but the loop goes
            // on to the next.
            for (String fileName : list) {
                if (fileName.endsWith(".zip")) {
                    String targetPath = getZipUnpackDir("beauty", fileName);
                    if (targetPath != null) {
                        try {
                            InputStream inputStream = context.getAssets().open("beauty" + File.separator + fileName);
                            unzip(inputStream, targetPath);
                        } catch (Exception e) {
                            copied = false;
                            e.printStackTrace();
                        }
                    }
                }
            }

            try {
                list = context.getAssets().list("filter");
            } catch (IOException e) {
                e.printStackTrace();
                list = null;
            }
            if (list == null) {
                return;
            }
            for (String name : list) {
                // Only names ending with Scene.NONE's zip name are handled, and the unpack is
                // skipped when the stored set already holds Scene.NONE.
                if (name.endsWith(Scene.NONE.getAssetZipName())) {
                    String targetPath = getZipUnpackDir("filter", name);
                    if (targetPath != null) {
                        try {
                            Set<String> scenesTag = settings.getHasUnzipGenerateIconScenes();
                            if (!scenesTag.contains(Scene.NONE.name())) {
                                // Cleared first because unzip never overwrites files that already
                                // exist, so stale filter files would otherwise survive.
                                clearDirectory(new File(targetPath));
                                InputStream inputStream = context.getAssets().open("filter" + File.separator + name);
                                unzip(inputStream, targetPath);
                                // The stored set is copied into a new HashSet before adding, so
                                // the set read from settings is not changed in place.
                                Set<String> newScenesTag = new HashSet<String>(scenesTag);
                                newScenesTag.add(Scene.NONE.name());
                                settings.setHasUnzipGenerateIconScenes(newScenesTag);
                            }
                        } catch (Exception e) {
                            copied = false;
                            e.printStackTrace();
                        }
                        Logger.d(TAG, "filter files success generated: " + Scene.NONE);
                    }
                }
            }
            // The version is saved only once every asset group has been copied, so a copy that
            // fails or stops part way is retried on the next launch.
            if (copied) {
                settings.setBuiltinEffectVersion(1520);
            }
        }

        // Runs on every call, even when nothing was copied. It assumes MOOD_FILTER_ICON_IDS is at least
        // as long as MOOD_FILTER_NAMES, matched by index.
        for (int i = 0; i < FilterManager.MOOD_FILTER_NAMES.length; i ++) {
            String currentName = FilterManager.MOOD_FILTER_NAMES[i];
            // Each filter's path is its name under the Scene.NONE unpack folder, for example
            // cacheDir/filter/<zip base name>/<filter name>.
            String path = getZipUnpackDir("filter", Scene.NONE.getAssetZipName()) + File.separator + currentName;
            FilterParam param = new FilterParam(currentName, FilterManager.MOOD_FILTER_ICON_IDS[i], path);

            // put replaces any entry left by an earlier call for the same filter name.
            filterEffectMap.put(currentName, param);
        }
        Logger.d(TAG, "filter files success generated: " + Scene.NONE);

        // Started last, after filterEffectMap holds an entry for every mood filter.
        context.startService(new Intent(context, FilterIntentService.class));
    }

    /**
     * 为 outPath 下的每个 filter 目录生成 icon，保存为 iconName
     */
    public static void generateFilterIcons(Context context, int id, String outPath, String iconName) {
        // Decodes the drawable id once, then renders it per folder through an offscreen GPUImage
        // pixel buffer with that folder's lookup table applied, so each icon is a PNG of the base
        // bitmap's size. The renderer and buffer are shared across folders and only the lookup
        // filter is swapped. Any exception, including a null listing of outPath, ends the whole
        // run.
        try {
            File[] files = new File(outPath).listFiles();
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);

            jp.co.cyberagent.android.gpuimage.GPUImageRenderer renderer = new jp.co.cyberagent.android.gpuimage.GPUImageRenderer(
                    new jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter());
            renderer.setImageBitmap(bitmap, false);

            jp.co.cyberagent.android.gpuimage.PixelBuffer pixelBuffer =
                    new jp.co.cyberagent.android.gpuimage.PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
            pixelBuffer.setRenderer(renderer);

            for (File f : files) {
                String fileName = f.getName();
                // Skips the __MACOSX folder, which holds no filter.
                if (fileName.equals("__MACOSX")) {
                    continue;
                }

                // The lookup table is read from f/<name>/<name>.png, so a folder named warm uses
                // warm/warm/warm.png, and the icon is written to f/iconName.
                File fileDirectory = new File(f + File.separator + fileName);
                File iconFile = new File(fileDirectory + File.separator + fileName + ".png");

                Log.d(TAG, "generateFilterIcons decoding " + iconFile.getAbsolutePath());
                Bitmap lutBitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter lookupFilter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter(1.0f);
                lookupFilter.setBitmap(lutBitmap);
                renderer.setFilter(lookupFilter);

                File outFile = new File(f, iconName);
                Log.d(TAG, "generateFilterIcons saving " + outFile.getAbsolutePath());
                FileOutputStream fos = new FileOutputStream(outFile);
                // getBitmap renders with the current filter and reads the pixels back. The quality
                // value has no effect on PNG, which is lossless.
                pixelBuffer.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                // Each folder gets a new lookup filter, so it is destroyed before the next one is
                // made.
                lookupFilter.destroy();
            }
            renderer.deleteImage();
            pixelBuffer.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes everything inside dir but keeps dir itself; does nothing when dir is missing or is a
     * file.
     */
    public static void clearDirectory(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    /**
     * Depth-first: children go before their directory, because File.delete fails on a non-empty
     * directory. Delete results are ignored.
     */
    public static void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (File child : files) {
                    deleteRecursively(child);
                }
                f.delete();
            }
        }
    }

    /**
     * 获取整个文件 size，文件不存在时创建空文件
     */
    public static long getFileSize(String filePath) {
        // Uses available() of a fresh stream as the size. Returns 0 when the file is missing (and
        // then creates it empty) and 0 on any exception.
        long size = 0;
        File file = new File(filePath);
        FileInputStream fis;
        try {
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            } else {
                file.createNewFile();
                Logger.e("获取文件大小","文件不存在!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * get sub dir of sensetime model
     */
    public static String getSensetimeDir() {
        // Creates the folder on demand and returns its absolute path, or null before initCacheDir
        // has set cacheDir. The getters below follow the same pattern.
        if (null == cacheDir) {
            return null;
        } else {
            File musicDir = new File(cacheDir,"sensetime");
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
            return musicDir.getAbsolutePath();
        }
    }

    /**
     * get sub dir of music
     */
    public static String getMusicDir() {
        if (null == cacheDir) {
            return null;
        } else {
            File musicDir = new File(cacheDir,"music");
            if (!musicDir.exists()) {
                musicDir.mkdirs();
            }
            return musicDir.getAbsolutePath();
        }
    }

    /**
     * get emoji directory by sub category
     * @param pinyin key word of the emoji directory, definition: StickerUtils.sceneKeywords
     */
    public static String getEmojiDir(String pinyin) {
        if (null == cacheDir) {
            return null;
        } else {
            File emojiDirectory = new File(cacheDir, "emoji");
            File file = new File(emojiDirectory, pinyin);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }
    }

    /**
     * get music file path by its name
     */
    public static String getMusicFilePath(String title) {
        if (null == cacheDir) {
            return null;
        } else {
            // Spaces are removed from the title, so "My Song" gives cacheDir/music/MySong.mp3.
            // Unlike getMusicDir, this does not create the folder.
            String fileName = title.replaceAll(" ", "") + ".mp3";
            File musicDir = new File(cacheDir.getAbsolutePath() + File.separator + "music");
            File musicFile = new File(musicDir, fileName);
            return musicFile.getAbsolutePath();
        }
    }

    /**
     * get sticker directory by its icon name
     */
    public static String getStickerDir(String iconName) {
        if (null == cacheDir) {
            return null;
        } else {
            String pngFile = iconName;
            // Only the last extension is stripped, so a.b.png gives folder a.b holding a.b.png.
            if (iconName.contains(".")) {
                pngFile = iconName.substring(0, iconName.lastIndexOf("."));
            }
            File stickerDir = new File(cacheDir.getAbsolutePath() + File.separator + "stickers"
                    + File.separator + pngFile);
            if (!stickerDir.exists()) {
                stickerDir.mkdirs();
            }

            File stickerFile = new File(stickerDir, iconName);
            return stickerFile.getAbsolutePath();
        }
    }

    /**
     * get unpack directory with zip name
     */
    public static String getZipUnpackDir(String type, String zipName) {
        if (null == cacheDir) {
            return null;
        } else {
            String targetZipName = zipName;
            // For example type filter with x.zip gives cacheDir/filter/x, created if missing.
            if (zipName.contains(".")) {
                targetZipName = zipName.substring(0, zipName.lastIndexOf("."));
            }
            File unpackDir = new File(cacheDir.getAbsolutePath()
                    + File.separator + type + File.separator + targetZipName);
            if (!unpackDir.exists()) {
                unpackDir.mkdirs();
            }

            return unpackDir.getAbsolutePath();
        }
    }

    /**
     * get zip file path
     */
    public static String getZipFilePath(String type, String zipName) {
        if (null == cacheDir) {
            return null;
        } else {
            String targetZipName = zipName;
            if (zipName.contains(".")) {
                targetZipName = zipName.substring(0, zipName.lastIndexOf("."));
            }

            File unpackDir = new File(cacheDir.getAbsolutePath()
                    + File.separator + type + File.separator + targetZipName);
            if (!unpackDir.exists()) {
                unpackDir.mkdirs();
            }

            // Same folder as getZipUnpackDir, with the zip kept inside it under its full name.
            File zipFile = new File(unpackDir, zipName);

            return zipFile.getAbsolutePath();
        }
    }

    /**
     * Returns true without copying when the target exists and force is false. Otherwise it streams
     * the asset in 4 KB chunks; on IOException it deletes the partial target and returns false.
     */
    private static boolean copyAssetFile(Context context, String assetPath, String targetPath, boolean force) {
        File target = new File(targetPath);
        Log.d("FileUtils", "copyFileIfNeed " + assetPath + " -> " + targetPath + ", exists=" + target.exists() + ", force=" + force);
        if (!force && target.exists()) {
            return true;
        }
        try {
            InputStream src = context.getApplicationContext().getAssets().open(assetPath);
            if (null == src) {
                Log.e("FileUtils", "the src is not existed");
                return false;
            }
            OutputStream dst = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int nread = 0;
            while ((nread = src.read(buffer)) > 0) {
                dst.write(buffer, 0, nread);
            }
            src.close();
            dst.close();
        } catch (IOException e) {
            target.delete();
            return false;
        }
        return true;
    }

    /**
     * Unpacks each entry under targetDir. Directory entries become folders, and file entries are
     * written only when the file is absent, so existing files keep their old contents. A file
     * sitting at targetDir is replaced by a folder. A file entry's parent folder is not created
     * here, so the archive must list folders before their files.
     */
    public static void unzip(InputStream inputStream, String targetDir) throws Exception {
        ZipInputStream zipIn = new ZipInputStream(inputStream);
        File dir = new File(targetDir);
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
                dir.mkdirs();
            }
        } else {
            dir.mkdirs();
        }

        ZipEntry ze;
        while((ze = zipIn.getNextEntry()) != null) {
            String name = ze.getName();
            if (ze.isDirectory()) {
                // Directory entry names end with '/', which is dropped, so "a/b/" becomes "a/b".
                name = name.substring(0, name.length() - 1);
                File subDir = new File(targetDir + File.separator + name);
                if (!subDir.exists()) {
                    subDir.mkdirs();
                }
            } else {
                File targetFile = new File(targetDir + File.separator + name);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not at
                    // the end of the archive.
                    while ((count = zipIn.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                        fos.flush();
                    }
                    fos.close();
                }
            }
        }
        // Closing the zip stream also closes the stream that was passed in.
        zipIn.close();
    }

    public static File getVideoDir() {
        return getOutputDir(true);
    }

    public static File getPhotoDir() {
        return getOutputDir(false);
    }

    /**
     * Returns the cached path when one is set. Otherwise it picks a folder by Build.BRAND. For one
     * brand, a folder at the storage root named by the escaped string is used only if it exists.
     * For another brand, photos go to DCIM itself and videos to DCIM/Video. Every other case,
     * including isEmui3 whose branch sets nothing, falls back to DCIM/Camera. isEmui3 starts a
     * getprop process for any brand not matched first.
     */
    private static File getOutputDir(boolean isVideo) {
        File photoDir = null;
        if (!isVideo && cachedPhotoDir != null) {
            photoDir = new File(cachedPhotoDir);
        } else if (isVideo && cachedVideoDir != null) {
            photoDir = new File(cachedVideoDir);
        } else {
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (Build.BRAND.compareToIgnoreCase("vivo") == 0) {
                File temp = new File(Environment.getExternalStorageDirectory(), "\u76f8\u673a");
                if (temp.exists()) {
                    photoDir = temp;
                }
            } else if (Build.BRAND.compareToIgnoreCase("Meizu") == 0) {
                if (isVideo) {
                    photoDir = new File(dcimDir, "Video");
                } else {
                    photoDir = dcimDir;
                }
            } else if (isEmui3()) {

            }

            if (photoDir == null) {
                photoDir = new File(dcimDir, "Camera");
            }
            photoDir.mkdirs();
            if (isVideo) {
                cachedVideoDir = photoDir.getAbsolutePath();
            } else {
                cachedPhotoDir = photoDir.getAbsolutePath();
            }
        }
        return photoDir;
    }

    public static String getLastRecordPath(Context context) {
        // Fixed file name under the internal files dir, so every call returns the same path.
        return buildFilesPath(context, null, "lastRecord.mp4");
    }

    public static String getGifImagesDir(Context context) {
        File dir = new File(buildFilesPath(context, null, "imagesForGif"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getLastNormalGifPath(Context context) {
        return buildFilesPath(context, null, "lastNormalGif.gif");
    }

    public static String getLastFastGifPath(Context context) {
        return buildFilesPath(context, null, "lastFastGif.gif");
    }

    /**
     * Joins getFilesDir, an optional dirPath and an optional fileName with separators. Returns an
     * empty builder's text when getFilesDir is null.
     */
    private static String buildFilesPath(Context context, String dirPath, String fileName) {
        StringBuilder builder = new StringBuilder();
        File rootFileDir = context.getFilesDir();
        if (rootFileDir != null) {
            builder.append(rootFileDir.getAbsolutePath());
            if (dirPath != null) {
                builder.append(File.separator).append(dirPath);
            }
            if (fileName != null) {
                builder.append(File.separator).append(fileName);
            }
        }
        return builder.toString();
    }

    private static boolean isEmui3() {
        String emuiVersion = getSystemProperty("ro.build.version.emui");
        // Checks the property value against the prefix; TextUtils.isEmpty covers both the empty
        // default and the null that readLine gives when there is no output.
        return !TextUtils.isEmpty(emuiVersion) && emuiVersion.startsWith("EmotionUI_3.");
    }

    /**
     * Runs getprop as a separate process and returns the first line of its output, keeping the
     * empty default when exec fails.
     */
    private static String getSystemProperty(String key) {
        String value = "";
        BufferedReader reader = null;
        try {
            String command = "getprop " + key;
            Process process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = reader.readLine();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return value;
    }

    public static boolean createNoMediaFile(String dir) {
        // Adds a separator only when dir lacks a trailing '/', so both /a and /a/ give
        // /a/.nomedia. dir must not be empty, since charAt would throw. Returns true if the file
        // exists or was created.
        String noMediaName = dir.charAt(dir.length() - 1) == '/' ? ".nomedia" : "/.nomedia";
        File file = new File(dir + noMediaName);
        boolean result = false;
        try {
            if (file.exists() || file.createNewFile()) {
                result = true;
            }
        } catch (Throwable t) {
            Logger.e(TAG, t.getStackTrace().toString());
        }
        return result;
    }

    /**
     * Returns the text after the last dot, so clip.mp4 gives mp4. Returns the input unchanged when
     * it has no dot, ends with a dot, or is null or empty.
     */
    public static String getFileExtension(String filePath) {
        String ext = filePath;
        if (ext != null && ext.length() > 0) {
            int i = ext.lastIndexOf('.');
            if (i > -1 && i < filePath.length() - 1) {
                return ext.substring(i + 1);
            }
        }
        return ext;
    }

    /**
     * Reads available() bytes in one read, closes the stream and decodes the bytes as GB2312.
     * Returns null on IOException.
     */
    public static String readGb2312Text(InputStream is) {
        String text = null;
        try {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            text = new String(buffer, "GB2312");
        } catch (IOException e) {

        }

        return text;
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to a new timestamped file in the photo folder and
     * returns its path even if the write failed. deleteOnExit marks the file for removal when the
     * VM exits normally.
     */
    public static String saveBitmap(Bitmap bitmap, String fileName) {
        String imagePath = CameraFileUtils.createImageFile(fileName).getAbsolutePath();
        BufferedOutputStream bos = null;
        try {
            final File file = new File(imagePath);
            file.deleteOnExit();
            Logger.i(TAG, "SaveImageTask doInBackground imagePath = " + imagePath);
            bos = new BufferedOutputStream(new FileOutputStream(imagePath));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return imagePath;
    }

    /**
     * Copies the video into a new timestamped .mp4 in the video folder through
     * FileUtils.copyFile(source, parent dir, name). The result is only logged, and the new path is
     * returned either way.
     */
    public static String copyToLocal(String prefix, String currentVideoPath) {
        File newFile = CameraFileUtils.createVideoFile(prefix);
        File oldFile = new File(currentVideoPath);
        boolean result = FileUtils.copyFile(
                oldFile.getAbsolutePath(),
                newFile.getParent(),
                newFile.getName()
        );
        Logger.i(TAG, "copy to local file : "
                + newFile.getAbsolutePath() + ", ret=" + result);
        return newFile.getAbsolutePath();
    }

    public static File createVideoFile(String prefix) {
        File videoDir = CameraFileUtils.getVideoDir();
        // SS prints milliseconds padded to at least two digits, so two names made in the same
        // millisecond with the same prefix collide. Only a path is built; no file is created.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.US).format(new Date());
        String videoFileName = prefix + timeStamp + ".mp4";

        File videoFile = new File(videoDir, videoFileName);
        return videoFile;
    }

    public static File createImageFile(String prefix) {
        File photoDir = CameraFileUtils.getPhotoDir();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.US).format(new Date());
        String imageFileName = prefix + timeStamp + ".jpg";

        File imageFile = new File(photoDir, imageFileName);
        return imageFile;
    }

    public static File createGifFile(String prefix) {
        // GIFs share the photo folder rather than the video one.
        File gifDir = CameraFileUtils.getPhotoDir();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS", Locale.US).format(new Date());
        String gifFileName = prefix + timeStamp + ".gif";

        File gifFile = new File(gifDir, gifFileName);
        return gifFile;
    }

}
