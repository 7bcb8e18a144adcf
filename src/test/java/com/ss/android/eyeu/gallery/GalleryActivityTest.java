/*
 * Robolectric tests of GalleryActivity that check sort order, opening an item in the editor,
 * returning from it, deleting, and sharing. setUp registers the media provider, saves two photos
 * and a video with rising timestamps, starts the activity and waits until the grid shows three
 * cells. Each test reads the order from the gallery manager's entry list, taps or long-taps grid
 * cells, and inspects either the files on disk or the intents recorded on the application's
 * shadow. await advances the main looper in 10 ms steps until the grid or the entry list reaches
 * the expected state.
 */
package com.ss.android.eyeu.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.edit.EditActivity;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * These fields are set again in setUp before each test.
     */
    private Application app;
    private MediaInfo photo1, video, photo2;
    private ActivityController<GalleryActivity> controller;
    private GalleryActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The timestamps rise from photo1 through video to photo2, so newest first should be
        // photo2, video, photo1, which is the order the tests assert.
        photo1 = GalleryManagerTest.save(CameraFileUtils.getPhotoDir(), "eyeu_a.jpg", 1, 1_000_000_000_000L);
        video = GalleryManagerTest.save(CameraFileUtils.getVideoDir(), "eyeu_b.mp4", 2, 1_000_000_100_000L);
        photo2 = GalleryManagerTest.save(CameraFileUtils.getPhotoDir(), "eyeu_c.jpg", 1, 1_000_000_200_000L);
        controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.gallery_recycler_view);
        // Three cells mean all three saved items are listed before any test starts.
        await(() -> grid.getChildCount() == 3);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of 10 ms looper time, then fails through the assert if the
        // condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads the manager's list at that position, which the tests treat as the grid's order.
     */
    private String pathAt(int position) {
        return GalleryManager.getInstance().getMediaEntries().get(position).path;
    }

    @Test
    public void showsNewestFirstAndOpensTheTappedItemInTheEditor() {
        assertEquals(photo2.path, pathAt(0));
        assertEquals(video.path, pathAt(1));
        assertEquals(photo1.path, pathAt(2));

        // Cell 1 is the video, given newest-first order.
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        MediaInfo info = (MediaInfo) intent.getSerializableExtra("media_info");
        assertEquals(video.path, info.path);
        // The expected filter name is the file name with "filter_" in front of it.
        assertEquals("filter_eyeu_b.mp4", info.filterName);
    }

    @Test
    public void listsEveryItemOnceWhenComingBackFromTheEditor() throws Exception {
        grid.getChildAt(0).performClick();
        // Stops the activity and brings it back to resumed, as after returning from the editor;
        // the entry count must still be 3 and not duplicated.
        controller.pause().stop().restart().start().resume();
        await(() -> GalleryManager.getInstance().getMediaEntries().size() == 3 && grid.getChildCount() == 3);
        assertEquals(photo2.path, pathAt(0));
        assertEquals(video.path, pathAt(1));
        assertEquals(photo1.path, pathAt(2));
    }

    @Test
    public void deletesTheSelectedItemAndItsFile() throws Exception {
        // A long tap on cell 0 selects photo2, then delete asks for confirmation in a dialog,
        // which btn_ok accepts.
        grid.getChildAt(0).performLongClick();
        activity.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> grid.getChildCount() == 2);
        assertFalse(new File(photo2.path).exists());
        // With photo2 removed, the video moves up to the first position.
        assertEquals(video.path, pathAt(0));
    }

    @Test
    public void sharesTwoSelectedItemsThroughTheChooser() {
        // A long tap selects cell 0 (photo2), then a plain tap on cell 2 adds photo1 and leaves
        // the video unselected.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(2).performClick();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URIs are expected in the order the items were selected, photo2 first and then
        // photo1.
        assertEquals(Uri.fromFile(new File(photo2.path)), uris.get(0));
        assertEquals(Uri.fromFile(new File(photo1.path)), uris.get(1));
    }
}
