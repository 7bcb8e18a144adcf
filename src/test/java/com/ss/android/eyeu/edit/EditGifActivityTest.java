/*
 * Exercises the GIF editor activity: saving with text, sharing, switching speeds and asking before
 * discarding. The tests that write frames first swap RxJava's io scheduler for
 * Schedulers.immediate, so io-thread work runs on the calling thread, then write numbered PNG
 * frames into the recorder's frame directory before the activity opens. Saved GIFs are found by
 * querying MediaStore for the image/gif MIME type, and both saved and shared GIFs are decoded with
 * Glide's StandardGifDecoder to check frame count, delay, frame order and text pixels. The @After
 * hook resets RxJavaHooks so a swapped scheduler never carries into the next test.
 */
package com.ss.android.eyeu.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.GifRecorder;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes PNG writing and the pixel reads on decoded frames work on real pixel
 * data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditGifActivityTest {

    @After
    public void resetRx() {
        RxJavaHooks.reset();
    }

    /** Lets background work (Glide, the save task) post back to the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 400 rounds of a 25 ms sleep followed by a looper idle, about ten seconds, so work
        // posted from other threads during the sleep runs in the same round.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void fastGifWithTextIsSavedOnceWithItsFramesInNumberOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File frames = new File(CameraFileUtils.getGifImagesDir(app));
        // Twelve frames whose red channel is i * 20, from 20 for 1.png to 240 for 12.png, all
        // within 0..255.
        Bitmap frame = Bitmap.createBitmap(GifRecorder.SCALED_FRAME_SIZE, GifRecorder.SCALED_FRAME_SIZE,
                Bitmap.Config.ARGB_8888);
        for (int i = 1; i <= 12; i++) {
            frame.eraseColor(Color.rgb(i * 20, 0, 0));
            // With twelve files, sorting by name would put 10.png, 11.png and 12.png before 2.png;
            // the per-frame red check below catches that order.
            try (FileOutputStream out = new FileOutputStream(new File(frames, i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        String[] gifs = new String[2];
        // Mode 0 builds the GIF passed as FAST_GIF_PATH and mode 1 the one passed as
        // NORMAL_GIF_PATH, each from one blank frame.
        for (int mode = 0; mode < 2; mode++) {
            gifs[mode] = new File(app.getCacheDir(), "gif" + mode + ".gif").getPath();
            GifRecorder recorder = new GifRecorder(null, mode, gifs[mode]);
            recorder.addFrame(Bitmap.createBitmap(GifRecorder.GIF_FRAME_SIZE, GifRecorder.GIF_FRAME_SIZE,
                    Bitmap.Config.ARGB_8888));
            recorder.finishEncoding();
        }
        MediaInfo info = new MediaInfo();
        info.type = 3;
        Intent intent = new Intent(app, EditGifActivity.class).putExtra("FAST_GIF_PATH", gifs[0])
                .putExtra("NORMAL_GIF_PATH", gifs[1]).putExtra("media_param", info);
        EditGifActivity activity = Robolectric.buildActivity(EditGifActivity.class, intent).setup().get();
        // the centred speed's GIF shows as the editor opens
        ImageView gif = activity.findViewById(R.id.gif_simpleDraweeView);
        await(() -> gif.getDrawable() != null);
        ((EditText) activity.findViewById(R.id.tv_text_add)).setText("Hi there");
        // Saving twice, each time with a success toast, while the query below expects one GIF row,
        // checks that the second tap adds no second copy.
        for (int save = 0; save < 2; save++) {
            ShadowToast.reset();
            activity.findViewById(R.id.iv_save).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.success_saved_to_gallery), ShadowToast.getTextOfLatestToast());
        }

        String path;
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns.MIME_TYPE + " = ?",
                new String[] {"image/gif"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        assertTrue(new File(path).getName().startsWith("eyeu_single_"));
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(Files.readAllBytes(new File(path).toPath()));
        // Twelve frames means the GIF was built from the PNG frames, not from the single frame in
        // the recorder's GIFs.
        assertEquals(12, decoder.getFrameCount());
        boolean textShown = false;
        for (int i = 0; i < 12; i++) {
            // The decoder must be advanced before getNextFrame returns the frame at that index.
            decoder.advance();
            Bitmap gifFrame = decoder.getNextFrame();
            assertEquals(100, decoder.getDelay(i));
            // Red at (8,8) must be within 9 of (i + 1) * 20, so frame index 4 expects 100; the
            // margin allows for the GIF palette.
            assertEquals((i + 1) * 20, Color.red(gifFrame.getPixel(8, 8)), 9);
            // The text needs to show in at least one frame, not in every one.
            textShown |= textShown(gifFrame);
        }
        assertTrue(textShown);
    }

    @Test
    public void shareBuildsTheGifAndHandsItToTheChooserWhenNoShareAppIsInstalled() throws Exception {
        EditGifActivity activity = openWithBlankFrames(1);

        Intent started = share(activity);
        // Accepts either a chooser wrapping the send intent or the send intent started directly.
        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri gif = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(gif.getPath()).getName().startsWith("eyeu_single_"));
        assertTrue(new File(gif.getPath()).length() > 0);
    }

    /** Taps the speed at this position of the list and lets the list scroll it to the centre. */
    private static void pickSpeed(RecyclerView speeds, int position) throws InterruptedException {
        await(() -> speeds.findViewHolderForAdapterPosition(position) != null);
        speeds.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Advancing the looper clock by a second lets the scroll that centres the tapped speed
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The recorder's frames, blank, and the GIF editor opened on them. */
    private static EditGifActivity openWithBlankFrames(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // A new ARGB_8888 bitmap starts out fully transparent, so every frame written is blank.
        Bitmap frame = Bitmap.createBitmap(GifRecorder.SCALED_FRAME_SIZE, GifRecorder.SCALED_FRAME_SIZE,
                Bitmap.Config.ARGB_8888);
        for (int i = 1; i <= count; i++) {
            // Frames are named 1.png up to count.png, as the GIF editor reads them.
            try (FileOutputStream out = new FileOutputStream(new File(CameraFileUtils.getGifImagesDir(app), i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        MediaInfo info = new MediaInfo();
        info.type = 3;
        return Robolectric.buildActivity(EditGifActivity.class,
                new Intent(app, EditGifActivity.class).putExtra("media_param", info)).setup().get();
    }

    /** Taps share and waits for the activity it starts. */
    private static Intent share(EditGifActivity activity) throws InterruptedException {
        activity.findViewById(R.id.iv_share).performClick();
        Intent started = null;
        // If nothing starts within 400 rounds the method returns null and the caller's next call
        // on it fails.
        for (int i = 0; i < 400 && started == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /** True where a row across the middle of the frame shows the green text. */
    private static boolean textShown(Bitmap frame) {
        boolean shown = false;
        for (int x = 0; x < frame.getWidth(); x++) {
            shown |= Color.green(frame.getPixel(x, frame.getHeight() / 2)) > 200;
        }
        return shown;
    }

    /** Taps share and reads the GIF handed to the chooser. */
    private static StandardGifDecoder shareGif(EditGifActivity activity) throws Exception {
        Intent started = share(activity);
        // Assumes the started intent is a chooser, reading the stream Uri from the send intent
        // inside it.
        Uri gif = ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        decoder.read(Files.readAllBytes(new File(gif.getPath()).toPath()));
        return decoder;
    }

    @Test
    public void eachSpeedSharesItsOwnGifWithTheCurrentText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EditGifActivity activity = openWithBlankFrames(2);
        RecyclerView speeds = activity.findViewById(R.id.rv_speed_chooser);
        // saved at the fast speed (position 0), then at the normal one (position 1): two GIFs in the album
        for (int speed = 0; speed < 2; speed++) {
            // Each speed is centred before its save, so each save comes from a different speed.
            pickSpeed(speeds, speed);
            ShadowToast.reset();
            activity.findViewById(R.id.iv_save).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
        }
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.MIME_TYPE + " = ?", new String[] {"image/gif"}, null)) {
            assertEquals(2, cursor.getCount());
        }

        // back at the fast speed, share hands over the fast GIF (100 ms frames)
        pickSpeed(speeds, 0);
        // A 100 ms delay on the first frame identifies the fast GIF.
        assertEquals(100, shareGif(activity).getDelay(0));

        // text typed at the normal speed is in the fast GIF shared next
        pickSpeed(speeds, 1);
        ((EditText) activity.findViewById(R.id.tv_text_add)).setText("Hi there");
        pickSpeed(speeds, 0);
        // Only the first frame is decoded; the text must already show on it.
        StandardGifDecoder decoder = shareGif(activity);
        decoder.advance();
        assertTrue(textShown(decoder.getNextFrame()));
    }

    @Test
    public void backBeforeSavingAsksToDiscard() {
        Application app = RuntimeEnvironment.getApplication();
        MediaInfo info = new MediaInfo();
        info.type = 3;
        EditGifActivity activity = Robolectric.buildActivity(EditGifActivity.class,
                new Intent(app, EditGifActivity.class).putExtra("media_param", info)).setup().get();
        EditText text = activity.findViewById(R.id.tv_text_add);
        // Focus and text are set so the first back press has something to clear.
        text.requestFocus();
        text.setText("Hi");

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press only drops the text field's focus and shows no dialog.
        assertTrue(!text.hasFocus() && ShadowDialog.getLatestDialog() == null);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The second press shows the discard dialog and leaves the activity open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
    }
}
