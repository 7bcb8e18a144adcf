/*
 * Drives the media edit screen: it copies the gallery's entries into its own list, hands them to
 * the screen and turns UI events into Action1 handlers that open and close tools or apply their
 * results. Deletion and saving run on the io scheduler behind a loading dialog and report back on
 * the main thread, where saved media is inserted at the front of the list and shown. Video
 * playback is tracked with flags so lifecycle pauses, exports and manual play or pause do not
 * start or stop the player twice. onDestroy drops the activity, screen and list, and late
 * callbacks check the activity before touching the UI.
 */
package com.ss.android.eyeu.edit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.article.common.utility.ToastUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BasePresenter;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.edit.medialib.illustrator.util.BitmapIO;
import com.ss.android.eyeu.edit.music.MusicItem;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.gallery.MediaEntry;
import com.ss.android.eyeu.media.DialogUtils;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;

public class EditPresenter extends BasePresenter {
    private FragmentActivity activity;
    private EditScreen screen;
    private List<MediaEntry> mediaItems;
    /**
     * paused follows the host lifecycle, exporting covers a running video save, and playbackActive
     * records whether this presenter last started playback; startVideo and resumeVideo refuse to
     * play while any of them is set.
     */
    private boolean paused = false;
    private boolean exporting = false;
    private boolean playbackActive = false;
    /**
     * The page last started through startVideo; pauseVideo keeps it so resumeVideo can restart the
     * same page.
     */
    private EditPagerAdapter.VideoViewHolder videoHolder;

    public EditPresenter(FragmentActivity activity, EditScreen screen, int startPos) {
        // A separate copy of the gallery's list, so this presenter can add and remove items
        // without changing the gallery's list object.
        mediaItems = new LinkedList<>();
        this.activity = activity;
        this.screen = screen;
        List<MediaEntry> all = GalleryManager.getInstance().getMediaEntries();
        // When the gallery returns null the list stays empty and the screen is given nothing.
        if (all != null) {
            mediaItems.addAll(all);
            this.screen.setMediaList(mediaItems, startPos);
        }
    }

    public Action1<Void> closeAction() {
        return v -> {
            screen.hideNeighborPages();
            activity.finish();
        };
    }

    public Action1<Pair<Integer, Uri>> shareAction() {
        return pair -> {
            screen.sharePhoto(activity, pair.first, pair.second);
        };
    }

    /**
     * The pair holds the media to delete and its current index; the callable deletes it, removes
     * it from the list and returns the index to show next, or -1 when the list is empty.
     */
    public Action1<Pair<MediaInfo, Integer>> deleteAction() {
        return pair -> {
            Dialog dialog = DialogUtils.showLoadingDialog(activity);
            Observable.fromCallable(new Func0<Integer>() {
                @Override
                public Integer call() {
                    return removeAndComputeIndex();
                }

                public Integer removeAndComputeIndex() {
                    // Example with 5 items: deleting index 4 (the last) leaves 4 and shows index
                    // 3; deleting index 2 leaves 4 and shows index 2, now the following item. A
                    // non-last index is always below the new length, so the modulo leaves it
                    // unchanged. With a null media the index is returned unchanged and nothing is
                    // deleted.
                    int ret = pair.second;
                    if (pair.first != null) {
                        GalleryManager.getInstance().deleteMedia(pair.first.path, pair.first.type);
                        boolean isLast = pair.second == mediaItems.size() - 1;
                        mediaItems.remove(mediaItems.get(pair.second));
                        int length = mediaItems.size();
                        if (length == 0) {
                            return -1;
                        } else if (isLast) {
                            ret = length - 1;
                        } else {
                            ret = ret % length;
                        }
                    }
                    return ret;
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(current -> {
                        DialogUtils.dismissDialog(dialog);
                        // An empty list, which is when current is -1, closes the editor instead of
                        // showing a page.
                        if (mediaItems != null && mediaItems.size() > 0) {
                            screen.setMediaList(mediaItems, current);
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }, throwable -> {
                        // On failure the dialog is closed and nothing else happens; the list and
                        // screen are left as they were.
                        DialogUtils.dismissDialog(dialog);
                    });
        };
    }

    public Action1<Void> openStickerAction() {
        return v -> {
            screen.openSticker();
        };
    }

    public Action1<Void> openTextAction() {
        return v -> {
            screen.openText();
        };
    }

    public Action1<Void> openMusicAction() {
        return v -> {
            screen.openMusic();
        };
    }

    public Action1<Bitmap> applyTextAction() {
        return bitmap -> {
            screen.setTextImage(bitmap);
            screen.closeText();
        };
    }

    public Action1<Void> closeTextAction() {
        return v -> {
            screen.closeText();
        };
    }

    public Action1<Void> openPainterAction() {
        return v -> {
            screen.openPainter();
        };
    }

    public Action1<Bitmap> applyPainterAction() {
        return bitmap -> {
            screen.setPainterImage(bitmap);
            screen.closePainter();
        };
    }

    public Action1<Void> openArtFilterAction() {
        return v -> {
            screen.openArtFilter();
        };
    }

    public Action1<Void> closeArtFilterAction() {
        return v -> {
            screen.closeArtFilter();
        };
    }

    /**
     * A null result means nothing was applied, and the art filter panel is closed in either case.
     */
    public Action1<Bitmap> applyArtFilterAction() {
        return bmp -> {
            if (bmp != null) {
                screen.setHasArtFilter(true);
                screen.showBitmap(bmp);
                screen.resetToSaveMode();
            }
            screen.closeArtFilter();
        };
    }

    public Action1<Void> closePainterAction() {
        return v -> {
            screen.closePainter();
        };
    }

    public Action1<Void> openCropAction() {
        return v -> {
            screen.openCrop();
        };
    }

    public Action1<Bitmap> applyCropAction() {
        return bmp -> {
            if (bmp != null) {
                screen.showBitmap(bmp);
                screen.applyCropResult(bmp);
            }
            screen.closeCrop();
        };
    }

    public Action1<Void> closeCropAction() {
        return v -> {
            screen.closeCrop();
        };
    }

    /**
     * Renders the edit layer into a JPEG in the photo directory, named from the current time down
     * to the second, then registers it with the gallery and shows it as the first page.
     */
    public Action1<MediaInfo> saveImageAction() {
        return mediaInfo -> {
            Dialog dialog = DialogUtils.showLoadingDialog(activity);
            Observable.fromCallable(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    return savePhoto();
                }

                public File savePhoto() throws Exception {
                    // -1 is passed because images have no measured export time; the video path
                    // passes the elapsed milliseconds instead.
                    screen.logSave(-1);
                    File photoDir = CameraFileUtils.getPhotoDir();
                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File imageFile = new File(photoDir, "eyeu_" + time + ".jpg");
                    // captureEditLayer runs on the io thread here, so the screen must allow
                    // capturing off the main thread.
                    Bitmap bmp = screen.captureEditLayer();
                    BitmapIO.saveAsJpeg(bmp, imageFile.getAbsolutePath());
                    return imageFile;
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        // The saved media is a clone of the edited one with both paths pointing at
                        // the new file, so the source entry is left untouched.
                        MediaInfo newMedia = mediaInfo.clone();
                        newMedia.path = file.getAbsolutePath();
                        newMedia.originalPath = file.getAbsolutePath();
                        GalleryManager.getInstance().addMedia(newMedia, savedMedia -> {
                            // addMedia may call back on any thread, so the UI work is posted again
                            // to the main thread.
                            Observable.just(newMedia)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(media -> {
                                        DialogUtils.dismissDialog(dialog);
                                        // The editor was closed during the save: the file is in
                                        // the album, and there is no screen left to show it.
                                        if (activity == null) {
                                            return;
                                        }
                                        ToastUtils.showToast(activity, activity.getString(R.string.success_saved_to_gallery));
                                        MediaEntry item = new MediaEntry();
                                        item.type = newMedia.type;
                                        item.path = newMedia.path;
                                        // Inserted at index 0 and shown at 0, so the new file
                                        // becomes the current page.
                                        mediaItems.add(0, item);
                                        screen.setMediaList(mediaItems, 0);
                                        screen.resetState();
                                    });
                        });
                    }, throwable -> {
                        DialogUtils.dismissDialog(dialog);
                        Logger.e("EditPresenter", Log.getStackTraceString(throwable));
                    });
        };
    }

    /**
     * Exports the video with the edit layer as a watermark, adding music when one is chosen,
     * through FFmpegHelper on the io thread. Playback is paused first and exporting blocks any
     * restart until the export ends.
     */
    public Action1<Pair<MediaInfo, MusicItem>> saveVideoAction() {
        return pair -> {
            MediaInfo mediaInfo = pair.first;
            MusicItem musicItem = pair.second;
            Dialog dialog = DialogUtils.showLoadingDialog(activity);
            exporting = true;
            pauseVideo();
            Observable.fromCallable(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    return saveVideo();
                }

                public File saveVideo() throws Exception {
                    File videoDir = CameraFileUtils.getPhotoDir();
                    String time = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File fileVideo = new File(videoDir, "eyeu_" + time + ".mp4");
                    Bitmap bitmap = screen.captureEditLayer();
                    // The captured layer is also written as a PNG to a fixed path on external
                    // storage before the command is built.
                    BitmapIO.saveAsPng(bitmap, "/sdcard/DCIM/watermark.png");
                    long start = System.currentTimeMillis();
                    FFmpegHelper ffmpeg = FFmpegHelper.getInstance();
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(mediaInfo.path);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    retriever.release();
                    Pair<Integer, Integer> size;
                    // Sizes come from the file's metadata when present, otherwise from the
                    // MediaInfo; a non-numeric metadata value makes parseInt throw, which ends in
                    // the error branch.
                    if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                        Logger.i("EditPresenter", "cannot find width");
                        size = new Pair<>(mediaInfo.width, mediaInfo.height);
                    } else {
                        Logger.i("EditPresenter", "find width");
                        size = new Pair<>(Integer.parseInt(width), Integer.parseInt(height));
                    }
                    String[] command;
                    // When the video size and the captured layer size differ and a rotation is
                    // recorded, the layer is rotated back to the stored frame orientation.
                    // Example: rotation 90 rotates the bitmap by 270.
                    if (size.first != bitmap.getWidth() || size.second != bitmap.getHeight()) {
                        if (!TextUtils.isEmpty(rotation)) {
                            bitmap = BitmapIO.rotate(bitmap, 360 - Integer.valueOf(rotation));
                        }
                    }
                    // Downloaded music is read from the music directory by its name; other music
                    // uses its local path.
                    if (musicItem != null) {
                        String musicPath;
                        if (musicItem.downloaded) {
                            musicPath = CameraFileUtils.getMusicFilePath(musicItem.name);
                        } else {
                            musicPath = musicItem.localPath;
                        }
                        command = ffmpeg.buildOverlayCommands(mediaInfo, musicPath, bitmap, size, fileVideo.getAbsolutePath());
                    } else {
                        command = ffmpeg.buildWatermarkCommands(mediaInfo.path, bitmap, size, fileVideo.getAbsolutePath());
                    }
                    FFmpegHelper.TranscodeResult result = ffmpeg.transcode(command);
                    if (!result.success) {
                        // A failed transcode is raised as an exception so the subscriber's error
                        // branch closes the dialog and shows the failure toast.
                        throw new Exception("transcode failed", result.error);
                    }
                    long elapsed = System.currentTimeMillis() - start;
                    screen.logSave(elapsed);
                    return fileVideo;
                }
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        // exporting is cleared on success and on failure, but neither branch
                        // restarts playback.
                        exporting = false;
                        MediaInfo newMediaInfo = mediaInfo.clone();
                        newMediaInfo.path = file.getAbsolutePath();
                        newMediaInfo.originalPath = file.getAbsolutePath();
                        GalleryManager.getInstance().addMedia(newMediaInfo, savedMedia -> {
                            Observable.just(newMediaInfo)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(media -> {
                                        DialogUtils.dismissDialog(dialog);
                                        if (activity == null) {
                                            return;
                                        }
                                        ToastUtils.showToast(activity, activity.getString(R.string.success_saved_to_gallery));
                                        MediaEntry item = new MediaEntry();
                                        item.type = newMediaInfo.type;
                                        item.path = newMediaInfo.path;
                                        mediaItems.add(0, item);
                                        screen.setMediaList(mediaItems, 0);
                                        screen.resetState();
                                    });
                        });
                    }, throwable -> {
                        DialogUtils.dismissDialog(dialog);
                        exporting = false;
                        if (activity != null) {
                            ToastUtils.showToast(activity, activity.getString(R.string.edit_video_failed));
                        }
                        Logger.e("EditPresenter", Log.getStackTraceString(throwable));
                    });
        };
    }

    /**
     * Starts playback only when the host is resumed, no export is running and nothing is already
     * playing; the holder is remembered for pause and resume.
     */
    public void startVideo(EditPagerAdapter.VideoViewHolder holder, boolean manual) {
        if (!paused && !exporting && !playbackActive) {
            playbackActive = true;
            screen.playVideoPage(holder, manual);
            this.videoHolder = holder;
        }
    }

    /**
     * Acts only when playback is active, then forgets the holder, so a later onResume will not
     * restart it.
     */
    public void stopVideo(EditPagerAdapter.VideoViewHolder holder, boolean manual) {
        if (playbackActive) {
            playbackActive = false;
            screen.pauseVideoPage(holder, manual);
            videoHolder = null;
        }
    }

    /**
     * Unlike stopVideo, this keeps videoHolder so resumeVideo can restart the same page after a
     * lifecycle pause or export.
     */
    private void pauseVideo() {
        if (videoHolder != null && playbackActive) {
            playbackActive = false;
            screen.pauseVideoPage(videoHolder, false, false);
        }
    }

    /**
     * Restarts only a page paused by pauseVideo, and only when no lifecycle pause or export is
     * blocking playback.
     */
    private void resumeVideo() {
        if (videoHolder != null && !paused && !exporting && !playbackActive) {
            playbackActive = true;
            screen.playVideoPage(videoHolder, false, false);
        }
    }

    @Override
    public void onResume() {
        paused = false;
        resumeVideo();
    }

    /**
     * paused is set before pauseVideo so any startVideo call in between is refused.
     */
    @Override
    public void onPause() {
        paused = true;
        pauseVideo();
    }

    @Override
    public void onDestroy() {
        // References are dropped so the presenter no longer holds the activity; save and delete
        // callbacks that arrive afterwards find activity null and only close their dialog.
        activity = null;
        screen = null;
        mediaItems = null;
    }
}
