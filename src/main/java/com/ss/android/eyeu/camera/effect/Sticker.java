/*
 * Describes one sticker effect and where its files live. A sticker is built either from a bare
 * name, for local assets, or from a CloudFile record whose path supplies the name. Status runs
 * through NOT_DOWNLOADED, DOWNLOADING, DOWNLOAD_ALMOST_SUCCESS and DOWNLOAD_SUCCESS, and the
 * almost-success state goes with the "_small" degraded package. The directory, zip path, URL and
 * md5 getters each choose between the full package and the degraded one. The last three make that
 * choice by whether the caller reports Wi-Fi.
 */
package com.ss.android.eyeu.camera.effect;

import android.text.TextUtils;

import com.bytedance.article.common.utility.Md5Utils;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.model.CloudFile;

import java.io.File;
import java.io.Serializable;

public class Sticker implements Serializable {

    public static int NOT_DOWNLOADED = 0;
    public static int DOWNLOADING = 1;
    public static int DOWNLOAD_ALMOST_SUCCESS = 2;
    public static int DOWNLOAD_SUCCESS = 3;

    private int status = NOT_DOWNLOADED;

    public int fxStickerStatus = DOWNLOADING;
    public int bgIconStatus = DOWNLOADING;

    /**
     * Field initializers run before every constructor body, so each new Sticker looks up the DAO
     * and the settings singleton.
     */
    CloudFileDao mEyeuCloudFileDao = DatabaseManager.getInstance().getDao(CloudFileDao.class);
    AppSettings appData = AppSettings.getInstance();

    public String name = "";
    public String type = "";
    public String localDir = "";
    public String localIcon = "";
    public String icon = "";
    public String md5 = "";
    public String smallLocalDir;
    public String smallMd5;

    public String fx_icon;
    public String bg_icon;
    public String actionType;

    public CloudFile cloudFile = null;

    /**
     * Marks the sticker as fully downloaded. Both other constructors start here and then overwrite
     * status.
     */
    public Sticker() {
        status = DOWNLOAD_SUCCESS;
        actionType = "";
        fxStickerStatus = DOWNLOADING;
    }

    public Sticker(String name) {
        this();
        this.name = name;
        this.type = "stickers";
        this.localDir = CameraFileUtils.getZipUnpackDir("stickers", name);
        this.localIcon = "file://" + CameraFileUtils.getStickerDir(name + ".png");
        this.icon = "file://" + CameraFileUtils.getStickerDir(name + ".png");
        // cloudFile is still null here, so getDownloadZipPath picks the full ".zip" path and md5
        // is hashed from that local file.
        this.md5 = Md5Utils.fileMd5(new File(getDownloadZipPath(/*isWifiConnection*/ false)));
        this.cloudFile = null;
        // Status is read from app settings, which are given this sticker after its name and paths
        // are filled in.
        this.status = appData.getStickerStatus(this);
        actionType = "";
        fxStickerStatus = DOWNLOADING;
    }

    public Sticker(CloudFile cloudFile) throws IllegalArgumentException {
        this();
        // The path must split on an ASCII or full-width slash into at least two parts, and the
        // second part becomes the name. For example, "stickers/cat" gives "cat" and "/cat" also
        // gives "cat".
        if (cloudFile == null || cloudFile.path == null ||
                cloudFile.path.split("[/／]").length < 2) {
            throw new IllegalArgumentException("file is illegal");
        }

        this.name = cloudFile.path.split("[/／]")[1];
        this.type = cloudFile.type;
        this.localDir = CameraFileUtils.getZipUnpackDir("stickers", name);
        this.smallLocalDir = CameraFileUtils.getZipUnpackDir("stickers", name + "_small");
        this.smallMd5 = cloudFile.down_grade_md5;
        // localIcon is set only if the png already exists on disk. Otherwise it stays empty, and
        // icon holds the cloud value.
        this.localIcon = hasLocalIcon() ? "file://" + CameraFileUtils.getStickerDir(name + ".png")
                : "";
        this.icon = cloudFile.icon;
        this.md5 = cloudFile.md5;
        this.cloudFile = cloudFile;

        this.status = cloudFile.getDownloadStatus();
        this.fx_icon = cloudFile.sticker_icon;
        this.bg_icon = cloudFile.bg_icon;
        this.actionType = cloudFile.action_type;

        fxStickerStatus = DOWNLOADING;
        this.bgIconStatus = DOWNLOADING;
    }

    /**
     * With no cloudFile, the full localDir is returned. Otherwise, success in either the in-memory
     * status or the DAO record picks localDir, and almost-success in either picks smallLocalDir.
     * Anything else returns an empty string.
     */
    public String getSuitableLocalDir() {
        if (cloudFile == null) {
            return localDir;
        } else {
            if (status != DOWNLOAD_SUCCESS && mEyeuCloudFileDao.getDownloadStatus(this) != DOWNLOAD_SUCCESS) {
                if (status != DOWNLOAD_ALMOST_SUCCESS && mEyeuCloudFileDao.getDownloadStatus(this) != DOWNLOAD_ALMOST_SUCCESS) {
                    return "";
                } else {
                    return smallLocalDir;
                }
            } else {
                return localDir;
            }
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDownloading() {
        return status == DOWNLOADING;
    }

    /**
     * With original true, only full success counts. With original false, full success still
     * counts, and almost-success counts as well. For example, DOWNLOAD_ALMOST_SUCCESS gives false
     * for true and true for false.
     */
    public boolean isDownloaded(boolean original) {
        if(status == DOWNLOAD_SUCCESS || original) {
            return status == DOWNLOAD_SUCCESS;
        }
        return status == DOWNLOAD_ALMOST_SUCCESS;
    }

    public boolean isDownloaded() {
        return status == DOWNLOAD_SUCCESS || status == DOWNLOAD_ALMOST_SUCCESS;
    }

    public int getFxStickerStatus() {
        // An empty fx_icon means there is nothing to fetch, so success is reported whatever
        // fxStickerStatus holds. getBgIconStatus follows the same rule for bg_icon.
        if (TextUtils.isEmpty(fx_icon)) {
            return DOWNLOAD_SUCCESS;
        }
        return fxStickerStatus;
    }

    public int getBgIconStatus() {
        if (TextUtils.isEmpty(bg_icon)) {
            return DOWNLOAD_SUCCESS;
        }
        return bgIconStatus;
    }

    private boolean hasLocalIcon() {
        if (!TextUtils.isEmpty(name)) {
            File file = new File(CameraFileUtils.getStickerDir(name + ".png"));
            return file.exists();
        }
        return false;
    }

    /**
     * The degraded "_small.zip" path is used only when a cloudFile has a non-empty downgrade URL
     * and the connection is not Wi-Fi. In every other case the full ".zip" path is used.
     */
    public String getDownloadZipPath(boolean isWifiConnection) {

        String originalAddress = CameraFileUtils.getZipFilePath("stickers", name + ".zip");
        String degradeAddress = CameraFileUtils.getZipFilePath("stickers", name + "_small.zip");

        return cloudFile != null && !TextUtils.isEmpty(cloudFile.down_grade_url) && !isWifiConnection ?
                degradeAddress : originalAddress;
    }

    /**
     * Without a cloudFile, the name itself is returned in place of a URL. For a cloud sticker, the
     * URL, the zip path and the md5 all apply the same Wi-Fi and downgrade test, so for one
     * isWifiConnection value they all describe the same package.
     */
    public String getDownLoadUrl(boolean isWifiConnection) {
        return cloudFile == null ? name :
                TextUtils.isEmpty(cloudFile.down_grade_url) ? cloudFile.url :
                        isWifiConnection ? cloudFile.url : cloudFile.down_grade_url;
    }

    public String getDownLoadMd5(boolean isWifiConnection) {
        return cloudFile == null ? md5 :
                TextUtils.isEmpty(cloudFile.down_grade_url) ? cloudFile.md5 :
                        isWifiConnection ? cloudFile.md5 : cloudFile.down_grade_md5;
    }
}
