package com.ss.android.eyeu.gallery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.ss.android.eyeu.media.MediaUtils;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The app's album: the list the gallery shows, and the files that the camera and the editors save,
 * each registered with MediaStore and with a MediaInfoRecord that keeps how it was made.
 */
public class GalleryManager {
    /**
     * Created eagerly with the class, so every caller shares one album and one record adapter.
     */
    private static final GalleryManager INSTANCE = new GalleryManager();

    /** Registers the MediaInfoRecord table with the app database. */
    private final MediaInfoRecordAdapter records = new MediaInfoRecordAdapter(FlowManager.getDatabase());
    /**
     * getMediaEntries hands out this live list, not a copy; setMediaEntries replaces it as a
     * whole.
     */
    private List<MediaEntry> mediaEntries = new ArrayList<>();

    public static GalleryManager getInstance() {
        return INSTANCE;
    }

    public List<MediaEntry> getMediaEntries() {
        return mediaEntries;
    }

    public void setMediaEntries(List<MediaEntry> entries) {
        mediaEntries = entries;
    }

    /**
     * Registers a saved file on an io thread, then calls back there with its MediaInfo, to which the
     * analysis of a photo (face or scene) and the file's source have been added.
     */
    public void addMedia(MediaInfo mediaInfo, Action1<MediaInfo> callback) {
        // saveMedia runs on an io thread. If it throws, the stack trace is printed and the
        // callback is never called.
        Observable.fromCallable(() -> saveMedia(mediaInfo))
                .subscribeOn(Schedulers.io())
                .subscribe(callback, Throwable::printStackTrace);
    }

    private MediaInfo saveMedia(MediaInfo info) {
        // The MediaInfo passed on to the callback is the one returned here, not the argument.
        MediaInfo mediaInfo = MediaUtils.createMediaInfo(FlowManager.getContext(), info);
        File file = new File(mediaInfo.path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // MediaStore keeps DATE_ADDED in seconds: a lastModified of 1500000000123 ms is stored as
        // 1500000000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        // Type 2 is video and type 3 is gif; any other type is registered as jpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                mediaInfo.type == 2 ? "video/mp4" : mediaInfo.type == 3 ? "image/gif" : "image/jpeg");
        if (mediaInfo.type == 2) {
            values.put(MediaStore.Video.VideoColumns.DURATION, mediaInfo.videoDuration);
        }
        // Only type 2 goes to the video table, so gifs are inserted among the images.
        FlowManager.getContext().getContentResolver().insert(contentUri(mediaInfo.type), values);

        MediaInfoRecord record = findRecord(mediaInfo.path);
        MediaInfoRecord saved = new MediaInfoRecord(mediaInfo);
        // Reusing the id of the row found for this path makes save() replace that row instead of
        // adding a second one for the same file.
        if (record != null) {
            saved.id = record.id;
        }
        saved.save();
        return mediaInfo;
    }

    private static Uri contentUri(int type) {
        return type == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private static MediaInfoRecord findRecord(String path) {
        return SQLite.select().from(MediaInfoRecord.class).where(MediaInfoRecordAdapter.pathColumn.eq(path)).querySingle();
    }

    /**
     * Removes the file, its MediaStore row and its record.
     */
    public void deleteMedia(String path, int type) {
        // The delete result is ignored; the MediaStore row and the record are removed even if the
        // file stays.
        new File(path).delete();
        FlowManager.getContext().getContentResolver()
                .delete(contentUri(type), MediaStore.MediaColumns.DATA + "=?", new String[] {path});
        MediaInfoRecord record = findRecord(path);
        if (record != null) {
            record.delete();
        }
    }

    /**
     * The newest photo or video of the album, or null when it is empty.
     */
    public String getLatestMediaPath() {
        String latest = null;
        // Starting below zero lets the first row found win even when its DATE_ADDED is 0.
        long latestDate = -1;
        // Only photos (1) and videos (2) are queried, each limited to the bucket of the app's own
        // folder.
        for (int type = 1; type <= 2; type++) {
            try (Cursor cursor = FlowManager.getContext().getContentResolver().query(contentUri(type),
                    new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED},
                    MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
                    new String[] {type == 2 ? MediaUtils.getVideoDirHash() : MediaUtils.getPhotoDirHash()},
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                // Rows come newest first, so the first row is that type's latest. On a tie the
                // photo is kept because the test is strict.
                if (cursor != null && cursor.moveToFirst() && cursor.getLong(1) > latestDate) {
                    latest = cursor.getString(0);
                    latestDate = cursor.getLong(1);
                }
            }
        }
        return latest;
    }

    /**
     * The record saved with the file, else a MediaInfo read from the file itself.
     */
    public MediaInfo loadMediaInfo(Context context, String path, int type) {
        MediaInfoRecord record = findRecord(path);
        MediaInfo mediaInfo = record == null ? null : record.toMediaInfo();
        // Covers both a missing record and a record whose toMediaInfo gives null.
        if (mediaInfo == null) {
            mediaInfo = new MediaInfo();
            mediaInfo.type = type;
            mediaInfo.path = path;
            // Files without a record always get mediaSource 1.
            mediaInfo.mediaSource = 1;
            // Types other than 1, 2 and 3 get only their type and path.
            if (type == 1 || type == 3) {
                MediaUtils.readImageSize(context, mediaInfo, path);
            } else if (type == 2) {
                MediaUtils.readVideoMetadata(mediaInfo, path);
            }
        }
        return mediaInfo;
    }
}
