/*
 * Drives the editor activity under Robolectric with a MediaProvider-backed MediaStore and the
 * GalleryManager singleton's entry list, covering paging, saving a sticker photo, deleting it,
 * sharing, recreation with a tool open and teardown during a save. Every test first clears the
 * singleton's entry list and seeds it through addMedia, so the pages the activity shows are
 * exactly the files added in that test, in that order. No scheduler drives the background work;
 * await polls a condition while idling the main looper and sleeping, so io-thread results and
 * Glide loads can post back between checks.
 */
package com.ss.android.eyeu.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.media.MediaProvider;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.gallery.MediaEntry;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes Bitmap compress, decode and getPixel work on real pixels, which the
 * colour checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /** Adds the file, dated a day back, to MediaStore and to the album's entry list. */
    static MediaInfo addMedia(File file, int type, int width, int height, String scene) throws Exception {
        file.setLastModified(System.currentTimeMillis() - 86400000L);
        MediaInfo info = new MediaInfo();
        info.scene = scene;
        info.type = type;
        info.path = file.getAbsolutePath();
        info.originalPath = info.path;
        info.mediaSource = 2;
        info.width = width;
        info.height = height;
        // The latch is counted down by GalleryManager's save callback, so the MediaStore row
        // exists before the test goes on; after ten seconds the assertion fails instead of the
        // test hanging.
        CountDownLatch saved = new CountDownLatch(1);
        GalleryManager.getInstance().addMedia(info, media -> saved.countDown());
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        MediaEntry entry = new MediaEntry();
        entry.type = type;
        entry.path = info.path;
        // Appending the entry is a separate step from the MediaStore insert, so both the album
        // query and the shared entry list see the file.
        GalleryManager.getInstance().getMediaEntries().add(entry);
        return info;
    }

    /**
     * Writes a 300x400 JPEG at quality 95 in one solid colour, the same size the tests pass to
     * addMedia.
     */
    private static File photo(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Idles the main looper until the condition holds; io-thread work and Glide finish meanwhile. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a looper idle plus a 25 ms sleep, about five seconds, before the
        // final assertion decides.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Three album items are opened on the video at position 2; paging to a photo, placing the
     * first emoji and saving must add a fourth page shown at index 0, and deleting it must bring
     * the count back to three.
     */
    @Test
    public void stickerSavedAsNewPhotoFirstThenDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers MediaProvider under MediaStore's authority so inserts and queries reach a
        // content provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = CameraFileUtils.getPhotoDir();
        dir.mkdirs();
        GalleryManager.getInstance().getMediaEntries().clear();
        addMedia(photo(dir, "eyeu_a.jpg", Color.BLUE), 1, 300, 400, null);
        addMedia(photo(dir, "eyeu_b.jpg", Color.BLUE), 1, 300, 400, null);
        File videoFile = new File(dir, "eyeu_c.mp4");
        // An empty file is enough for the video page, since addMedia is given 720x1280 directly
        // and no frame is decoded.
        new FileOutputStream(videoFile).close();
        MediaInfo video = addMedia(videoFile, 2, 720, 1280, null);

        Intent intent = new Intent(app, EditActivity.class);
        intent.putExtra("media_info", video);
        // Position 2 is the video, the third entry appended after the two photos.
        intent.putExtra("position", 2);
        ActivityController<EditActivity> controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        EditActivity activity = controller.get();
        EditViewPager pager = activity.findViewById(R.id.pager);
        await(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2);

        // page to a photo: the bottom bar offers the photo tools
        pager.setCurrentItem(1);
        await(() -> activity.findViewById(R.id.layout_bottom_bar).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.item_crop).getVisibility() == View.VISIBLE);

        // pick the first local emoji
        activity.findViewById(R.id.item_sticker).performClick();
        await(() -> activity.findViewById(R.id.rv_stickers) != null);
        RecyclerView stickers = activity.findViewById(R.id.rv_stickers);
        await(() -> stickers.getAdapter().getItemCount() > 1 && stickers.findViewHolderForAdapterPosition(1) != null);
        // Decoded before the tap, as the reference for the saved photo's centre pixel.
        Bitmap emoji = BitmapFactory.decodeFile(
                new File(CameraFileUtils.getEmojiDir("none")).listFiles()[0].getAbsolutePath());
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
        View save = activity.findViewById(R.id.tv_save);
        // a frame lays the new sticker out before a user can tap save; an emoji Glide still holds
        // in memory (from an earlier editor) is added inside the click, before any frame
        ViewGroup emojiLayer = activity.findViewById(R.id.emoji_sticker);
        await(() -> save.getVisibility() == View.VISIBLE
                && emojiLayer.getChildCount() == 1 && emojiLayer.getChildAt(0).getWidth() > 0);

        save.performClick();
        // The pager growing from three pages to four is the sign the save has finished.
        await(() -> pager.getAdapter().getCount() == 4);
        String saved = GalleryManager.getInstance().getLatestMediaPath();
        // The saved name must be eyeu_, eight digits, an underscore, six digits and .jpg.
        assertTrue(saved.matches(".*/eyeu_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(0, pager.getCurrentItem());
        Bitmap result = BitmapFactory.decodeFile(saved);
        View layer = activity.findViewById(R.id.edit_layer);
        // The output takes the edit layer's size, not the 300x400 of the source file.
        assertEquals(layer.getWidth(), result.getWidth());
        assertEquals(layer.getHeight(), result.getHeight());
        int center = result.getPixel(result.getWidth() / 2, result.getHeight() / 2);
        int expected = emoji.getPixel(emoji.getWidth() / 2, emoji.getHeight() / 2);
        // Red and green are compared within 24 levels each to allow for JPEG loss; blue is left
        // out of this check.
        assertTrue(Math.abs(Color.red(center) - Color.red(expected)) < 24
                && Math.abs(Color.green(center) - Color.green(expected)) < 24);
        // The corner pixel at (2,2) must still be the blue photo under the sticker, so blue above
        // 200.
        assertTrue(Color.blue(result.getPixel(2, 2)) > 200);

        // delete the new photo after the confirm dialog
        activity.findViewById(R.id.iv_delete).performClick();
        // The delete tap shows a confirm dialog; its ok button performs the delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        await(() -> pager.getAdapter().getCount() == 3);
        assertFalse(new File(saved).exists());
    }

    /** The editor's intent for a blue photo of its own in the album. */
    private static Intent photoIntent(String name) throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = CameraFileUtils.getPhotoDir();
        dir.mkdirs();
        // Clearing first makes this photo the only page, so the intent needs no position extra.
        GalleryManager.getInstance().getMediaEntries().clear();
        MediaInfo info = addMedia(photo(dir, name, Color.BLUE), 1, 300, 400, null);
        return new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("media_info", info);
    }

    /**
     * With io work never run, share must build its intent from what the editor already has, the
     * photo file's Uri.
     */
    @Test
    public void shareTappedWhileThePageStillLoadsSharesThePhoto() throws Exception {
        Intent intent = photoIntent("eyeu_share.jpg");
        // the page's media info is still on the io scheduler when share is tapped
        RxJavaHooks.setOnIOScheduler(scheduler -> new TestScheduler());
        try {
            EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
            activity.findViewById(R.id.iv_share).performClick();
            // The started activity is a chooser; the send intent is inside it under EXTRA_INTENT.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Uri.fromFile(new File(CameraFileUtils.getPhotoDir(), "eyeu_share.jpg")),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            // Reset in finally so a failed assertion does not leave the TestScheduler in place for
            // later tests.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void editorRecreatedWithAToolOpenComesBackWithoutIt() throws Exception {
        // Each pair is a bottom-bar item and a view that only that tool's fragment holds, looked
        // up inside the fragment container.
        for (int[] tool : new int[][] {{R.id.item_crop, R.id.crop_view}, {R.id.item_text, R.id.et_text},
                {R.id.item_graffiti, R.id.painter_view}, {R.id.item_art_filter, R.id.rv_filter}}) {
            ActivityController<EditActivity> controller =
                    Robolectric.buildActivity(EditActivity.class, photoIntent("eyeu_tool" + tool[0] + ".jpg")).setup();
            EditActivity activity = controller.get();
            await(() -> activity.findViewById(tool[0]).getVisibility() == View.VISIBLE);
            activity.findViewById(tool[0]).performClick();
            await(() -> activity.findViewById(R.id.fragment_container).findViewById(tool[1]) != null);

            // the system recreates the editor, and with it the tool's fragment, which was never set up
            EditActivity recreated = controller.recreate().get();
            // Idling lets the recreated activity's posted work run before checking that no tool
            // view came back.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(recreated.findViewById(R.id.fragment_container).findViewById(tool[1]));
            await(() -> recreated.findViewById(tool[0]).getVisibility() == View.VISIBLE);
            recreated.findViewById(tool[0]).performClick();
            await(() -> recreated.findViewById(R.id.fragment_container).findViewById(tool[1]) != null);
            // Each round's activity is torn down before the next one is built.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void editorDestroyedWhileSavingKeepsThePhotoWithoutACrash() throws Exception {
        ActivityController<EditActivity> controller =
                Robolectric.buildActivity(EditActivity.class, photoIntent("eyeu_leave.jpg")).setup();
        EditActivity activity = controller.get();
        await(() -> activity.findViewById(R.id.item_sticker).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.item_sticker).performClick();
        await(() -> activity.findViewById(R.id.rv_stickers) != null);
        RecyclerView stickers = activity.findViewById(R.id.rv_stickers);
        await(() -> stickers.getAdapter().getItemCount() > 1 && stickers.findViewHolderForAdapterPosition(1) != null);
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> activity.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);

        // the new photo is being written on the io thread when the editor goes, before its callbacks run
        File dir = CameraFileUtils.getPhotoDir();
        // Counts the photo directory before the save, so the loop below can tell when the new file
        // appears.
        int before = dir.list().length;
        activity.findViewById(R.id.tv_save).performClick();
        // Waits up to 400 rounds of 10 ms for the file count to change, so the destroy lands while
        // the write is under way.
        for (int i = 0; i < 400 && dir.list().length == before; i++) {
            Thread.sleep(10);
        }
        controller.pause().stop().destroy();
        List<Throwable> errors = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        // Exceptions that reach the thread's uncaught handler while the looper idles are collected
        // instead of ending the test; the old handler is put back in finally.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> errors.add(error));
        try {
            // Waits for GalleryManager to report a file with the saved-photo naming, then idles
            // twenty more rounds so late callbacks get their chance to run.
            await(() -> GalleryManager.getInstance().getLatestMediaPath().matches(".*/eyeu_\\d{8}_\\d{6}\\.jpg"));
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list prints the collected throwables when any were caught.
        assertEquals(new ArrayList<Throwable>(), errors);
    }
}
