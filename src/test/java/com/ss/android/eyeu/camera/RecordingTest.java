/*
 * Drives the camera screen under Robolectric with real background threads. Each test opens
 * MainActivity and uses startOnTab to wait for a live preview and switch to a media tab. It then
 * taps the record button once to start and again to stop. The GL thread, the camera frame thread
 * and the encoders run on real threads while the main looper stays paused, so every wait goes
 * through runUntil, which advances the looper and sleeps in turn. Fragment state such as
 * videoEncoder, gifRecorder, mediaMode and isRecording is read by reflection, so renaming those
 * fields breaks these tests.
 */
package com.ss.android.eyeu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.edit.EditGifActivity;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {

    @Before
    public void setUp() {
        // Gives the MediaStore authority a provider, so the gallery writes that follow a finished
        // recording have somewhere to go.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Lets the GL thread, the camera, the encoders and the main looper run until the condition holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, because the work being waited on runs on real threads
        // and not on the paused looper clock.
        long end = System.currentTimeMillis() + 60000;
        // The last result is kept and asserted instead of being evaluated again. If the condition
        // holds on the first check, the loop body never runs.
        boolean held;
        while (!(held = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            // Each pass advances the paused main looper by 16 ms, which runs due main-thread tasks
            // such as the record timer. The real 16 ms sleep then lets the GL, camera and encoder
            // threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
        assertTrue("timed out", held);
    }

    /** Starts the camera screen, waits for the preview and taps the media tab until the button takes its type. */
    private static Object startOnTab(ActivityController<MainActivity> controller, int textRes, int mediaMode)
            throws InterruptedException {
        // setup() takes the activity through create, start and resume. The fragment is looked up
        // in the content container.
        MainActivity activity = controller.setup().get();
        Object fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        CameraRenderer renderer = ReflectionHelpers.getField(fragment, "camera");
        // The preview counts as live only once the renderer knows its shoot width and has drawn a
        // first frame.
        runUntil(() -> renderer.getShootVideoWidth() > 0
                && ReflectionHelpers.<Boolean>getField(renderer, "firstFrameRendered"));
        activity.onBackPressed();
        String label = activity.getString(textRes);
        RecyclerView tabs = activity.findViewById(R.id.rv_feature_selector);
        // Matching tabs are clicked again on every pass, because the selector's children may not
        // be laid out yet. The wait ends when the fragment's mediaMode equals the requested value.
        // Every child is cast to TextView.
        runUntil(() -> {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (label.contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                    tabs.getChildAt(i).performClick();
                }
            }
            return ReflectionHelpers.<Integer>getField(fragment, "mediaMode") == mediaMode;
        });
        // the record button takes the tab's type once the preview's mode animation ends
        runUntil(() -> ReflectionHelpers.<Integer>getField(activity.findViewById(R.id.recordButton), "buttonType")
                == mediaMode);
        return fragment;
    }

    @Test
    public void videoRecordingSavesAnMp4ToThePhotoDirAndTheGallery() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Uses mode 0 on the recorder tab.
        Object fragment = startOnTab(controller, R.string.take_recorder, 0);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.recordButton).performClick();
        TextView timer = activity.findViewById(R.id.tv_recorder_time);
        // Requires at least three encoded frames and the timer reading "00:01", so the recording
        // has run for at least one timer tick.
        runUntil(() -> {
            AVRecorder recorder = ReflectionHelpers.getField(fragment, "videoEncoder");
            return recorder != null && recorder.getInputFrameCount() >= 3 && "00:01".contentEquals(timer.getText());
        });

        // The second tap on the same button stops the recording.
        activity.findViewById(R.id.recordButton).performClick();
        // the timer stops with the recording
        assertFalse(ReflectionHelpers.<Handler>getField(fragment, "mainHandler")
                .hasCallbacks(ReflectionHelpers.getField(fragment, "recordTimerRunnable")));
        // Only an entry ending in .mp4 counts, so an earlier photo entry at the head of the
        // gallery does not end the wait.
        runUntil(() -> {
            String latest = GalleryManager.getInstance().getLatestMediaPath();
            return latest != null && latest.endsWith(".mp4");
        });
        // Waits for the most recently shown dialog to close before the file is read.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        File video = new File(GalleryManager.getInstance().getLatestMediaPath());
        assertEquals(CameraFileUtils.getVideoDir(), video.getParentFile());
        assertTrue(video.getName().startsWith("eyeu_single_") && video.length() > 0);
    }

    @Test
    public void gifRecordingOpensTheGifEditorWithANormalAndAFast240pxGif() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The GIF tab uses mode 2.
        Object fragment = startOnTab(controller, R.string.take_GIF, 2);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.recordButton).performClick();
        // Stops only after the recorder has captured at least two frames.
        runUntil(() -> {
            GifRecorder recorder = ReflectionHelpers.getField(fragment, "gifRecorder");
            return recorder != null && ReflectionHelpers.<Integer>getField(recorder, "frameIndex") >= 2;
        });

        activity.findViewById(R.id.recordButton).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the poll drops intents for
        // other activities until the GIF editor's intent shows up. The one-element array carries
        // that intent out of the lambda.
        runUntil(() -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null && started[0].getComponent() != null
                    && EditGifActivity.class.getName().equals(started[0].getComponent().getClassName());
        });
        Intent intent = started[0];
        // The MediaInfo passed to the editor must have type 3.
        assertEquals(3, ((MediaInfo) intent.getSerializableExtra("media_param")).type);
        for (String key : new String[] {"NORMAL_GIF_PATH", "FAST_GIF_PATH"}) {
            // A fresh decoder is built for each file, backed by a pool adapter that keeps no
            // bitmaps.
            StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
            decoder.read(Files.readAllBytes(new File(intent.getStringExtra(key)).toPath()));
            assertTrue(decoder.getFrameCount() > 3);
            assertEquals(GifRecorder.GIF_FRAME_SIZE, decoder.getWidth());
            assertEquals(GifRecorder.GIF_FRAME_SIZE, decoder.getHeight());
        }
    }

    @Test
    public void pausingDuringAGifRecordingReleasesTheRecorder() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        Object fragment = startOnTab(controller, R.string.take_GIF, 2);
        controller.get().findViewById(R.id.recordButton).performClick();
        runUntil(() -> {
            GifRecorder recorder = ReflectionHelpers.getField(fragment, "gifRecorder");
            return recorder != null && ReflectionHelpers.<Integer>getField(recorder, "frameIndex") >= 1;
        });

        // Pauses the activity while the GIF recorder is still capturing frames.
        controller.pause();
        // The fragment must drop its recorder reference, and must also clear isRecording.
        runUntil(() -> ReflectionHelpers.getField(fragment, "gifRecorder") == null);
        assertFalse(ReflectionHelpers.<Boolean>getField(fragment, "isRecording"));
    }
}
