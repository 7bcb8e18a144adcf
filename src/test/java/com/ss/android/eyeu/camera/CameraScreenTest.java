/*
 * Exercises MainActivity's camera screen end to end under Robolectric with native graphics. It
 * covers shooting a photo and checking its size, watermark and gallery badge, stopping and
 * restarting the preview, the aspect and camera switches, the settings and gallery buttons, the
 * compare gesture, tap focus with front flash, the rate prompt, a denied camera permission and
 * back handling. runUntil, shared with CameraEffectsTest, is how the tests wait for asynchronous
 * work: it advances the main looper 16 ms at a time while sleeping as long, so the GL and camera
 * threads can progress, and it asserts the condition after at most 20 s. Private state of the
 * fragment, renderer and camera proxy is read through ReflectionHelpers.
 */
package com.ss.android.eyeu.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bytedance.effectsdk.render.RenderManager;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.gallery.GalleryManager;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Lets the GL thread, the camera and the main looper run until the condition holds (at most 20 s). */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock by 16 ms so delayed posts become due, while the real
            // sleep gives other threads the same time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(16);
        }
        // The condition is checked once more, so a timeout fails with the message instead of
        // returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static MainActivity startWithPreview() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraRenderer renderer = renderer(activity);
        // A positive shoot width means the preview size is known, which the photo size checks
        // compare against.
        runUntil(() -> renderer.getShootVideoWidth() > 0
                && ReflectionHelpers.<Boolean>getField(renderer, "firstFrameRendered"));
        return activity;
    }

    private static CameraRenderer renderer(MainActivity activity) {
        Object fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return ReflectionHelpers.getField(fragment, "camera");
    }

    /** Taps the shutter and waits until the new photo in the photo folder is written. */
    private static File shoot(MainActivity activity) throws InterruptedException {
        File[] before = CameraFileUtils.getPhotoDir().listFiles();
        // listFiles returns null when the folder does not exist yet, counted as zero files.
        int count = before == null ? 0 : before.length;
        activity.findViewById(R.id.recordButton).performClick();
        // A one-element array lets the lambda hand the newest file back out.
        File[] newest = new File[1];
        runUntil(() -> {
            File[] files = CameraFileUtils.getPhotoDir().listFiles();
            // Keeps waiting until the folder holds more files than before the tap.
            if (files == null || files.length <= count) {
                return false;
            }
            for (File file : files) {
                // Keeps the most recently modified file, carried across rounds.
                if (newest[0] == null || file.lastModified() > newest[0].lastModified()) {
                    newest[0] = file;
                }
            }
            // Returns true only once the file decodes, so a file still being written is not taken.
            return BitmapFactory.decodeFile(newest[0].getPath()) != null;
        });
        return newest[0];
    }

    @Test
    public void photoTapSavesWatermarkedJpegOfThePreviewAspectAndShowsItOnTheGalleryButton() throws Exception {
        MainActivity activity = startWithPreview();
        CameraRenderer renderer = renderer(activity);

        File photo = shoot(activity);

        assertTrue(photo.getName().startsWith("eyeu_single_") && photo.getName().endsWith(".jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // The saved photo must have exactly the renderer's shoot width and height.
        assertEquals(renderer.getShootVideoWidth(), bitmap.getWidth());
        assertEquals(renderer.getShootVideoHeight(), bitmap.getHeight());
        // the host reads back a blank frame; the watermark is the light mark in the bottom-right corner
        int mark = bitmap.getPixel(bitmap.getWidth() * 9 / 10, bitmap.getHeight() - bitmap.getHeight() / 40);
        int middle = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Only the low byte of the ARGB int, the blue channel, is compared: above 0x80 at the
        // mark, below 0x20 in the middle.
        assertTrue((mark & 0xff) > 0x80);
        assertTrue((middle & 0xff) < 0x20);
        // The gallery's latest path and the red-dot badge update asynchronously; the badge then
        // reads 1 for the one new photo.
        runUntil(() -> photo.getPath().equals(GalleryManager.getInstance().getLatestMediaPath()));
        TextView unread = activity.findViewById(R.id.gallery_red_dot);
        runUntil(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());
    }

    @Test
    public void previewStopsOnPauseAndStartsAgainOnResume() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // cameraManager holds the CameraProxy, whose getCamera is null while no camera is open.
        CameraProxy camera = ReflectionHelpers.getField(renderer(controller.get()), "cameraManager");
        runUntil(() -> camera.getCamera() != null);
        controller.pause();
        // The camera is already released when pause returns, so no wait is needed here, whereas
        // reopening on resume is awaited.
        assertNull(camera.getCamera());
        controller.resume();
        runUntil(() -> camera.getCamera() != null);
    }

    @Test
    public void aspectSwitchCropsTheNextPhotoAndCameraSwitchOpensTheRearCamera() throws Exception {
        MainActivity activity = startWithPreview();
        // The more menu holds the preview size switch.
        activity.findViewById(R.id.iv_more).performClick();
        activity.findViewById(R.id.ll_change_preview_size).performClick();
        // The preview frame moving up, to a negative translation, shows the aspect change has been
        // laid out.
        runUntil(() -> activity.findViewById(R.id.fl_preview).getTranslationY() < 0);
        // the white shelter frames the preview at the photo's 3:4 (the host's display has no navigation bar)
        View shelter = activity.findViewById(R.id.iv_bottom_shelter);
        // Integer arithmetic: a 720-wide shelter is expected at y = 720 / 3 * 4 = 960.
        runUntil(() -> shelter.getY() == shelter.getWidth() / 3 * 4);

        Bitmap bitmap = BitmapFactory.decodeFile(shoot(activity).getPath());
        // For example, a 720-wide photo must be 960 high.
        assertEquals(bitmap.getWidth() * 4 / 3, bitmap.getHeight());

        CameraRenderer renderer = renderer(activity);
        // The screen opens with the front camera.
        assertTrue(renderer.isFrontFacing());
        activity.findViewById(R.id.iv_reverse).performClick();
        runUntil(() -> !renderer.isFrontFacing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void settingsAndGalleryButtonsOpenTheirScreens() {
        // as on a phone, an activity the manifest does not declare fails to start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.iv_more).performClick();
        activity.findViewById(R.id.ll_setting).performClick();
        // getNextStartedActivity removes the intent it returns, so the gallery check below sees
        // only the gallery's intent.
        assertEquals(com.ss.android.eyeu.setting.SimpleSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.gallery).performClick();
        assertEquals(com.ss.android.eyeu.gallery.GalleryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void holdingCompareDropsTheEffectsUntilReleased() throws Exception {
        MainActivity activity = startWithPreview();
        RenderManager effects = ReflectionHelpers.getField(renderer(activity), "renderManager");
        // Waits until a beauty effect is loaded, so an empty beautyDir during the press is a real
        // change.
        runUntil(() -> !effects.beautyDir.isEmpty());
        View compare = activity.findViewById(R.id.iv_contrast);
        // While the press at (1, 1) is held beautyDir is empty; ACTION_UP restores it.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        runUntil(() -> effects.beautyDir.isEmpty());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        runUntil(() -> !effects.beautyDir.isEmpty());
    }

    @Test
    public void tapFocusesTheCameraThereAndFrontFlashBrightensTheScreenForTheShot() throws Exception {
        MainActivity activity = startWithPreview();
        // Closes the beauty panel the screen opens with before the preview is tapped.
        activity.onBackPressed();
        View preview = activity.findViewById(R.id.gl_surface);
        // Down at time 0 and up at 50 ms at the same point form a tap at (100, 100).
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        CameraProxy camera = ReflectionHelpers.getField(renderer(activity), "cameraManager");
        // Focus areas appear on the camera parameters once the tap is handled, and the focus mode
        // is then auto.
        runUntil(() -> camera.getCamera().getParameters().getFocusAreas() != null);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getCamera().getParameters().getFocusMode());

        activity.findViewById(R.id.iv_more).performClick();
        // Turns on flash from the more menu; with the front camera the shutter tap sets full
        // screen brightness.
        activity.findViewById(R.id.ll_flash).performClick();
        activity.findViewById(R.id.recordButton).performClick();
        // Brightness is 1 right after the tap and is then awaited to leave 1 once the shot
        // completes.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        runUntil(() -> activity.getWindow().getAttributes().screenBrightness != 1f);
    }

    @Test
    public void ratePromptFollowsAShotOnTheThirdUse() throws Exception {
        // Two full setup-and-destroy runs count as the first two uses, making the next start the
        // third.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        MainActivity activity = startWithPreview();
        shoot(activity);
        // praisePopup is null until created, so the null check guards the isShowing call.
        runUntil(() -> ReflectionHelpers.getField(fragment(activity), "praisePopup") != null
                && ReflectionHelpers.<android.widget.PopupWindow>getField(fragment(activity), "praisePopup").isShowing());
    }

    @Test
    public void cameraDeniedWithDontAskAgainShowsTheSettingsDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reuses the request code the screen asked with so the result reaches its handler.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[] {android.Manifest.permission.CAMERA},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        // The dialog is shown through the main looper, hence the idle before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesTheOpenPanelFirstThenLeaves() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View beautyPanel = activity.findViewById(R.id.ll_beauty_panel);
        assertEquals(View.VISIBLE, beautyPanel.getVisibility());

        // The first back only hides the panel; the second finishes the activity.
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, beautyPanel.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the fragment as Object because its fields are only read reflectively.
     */
    private static Object fragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Closes the beauty panel the screen opens with and taps a media tab until it is centred. */
    private static RecordButton selectTab(MainActivity activity, int textRes, int mediaMode) throws InterruptedException {
        activity.onBackPressed();
        String label = activity.getString(textRes);
        android.support.v7.widget.RecyclerView tabs = activity.findViewById(R.id.rv_feature_selector);
        // Each round clicks every laid-out tab whose text equals the label, then checks the
        // fragment's mediaMode; clicking repeats until the mode matches or 20 s pass.
        runUntil(() -> {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                TextView tab = (TextView) tabs.getChildAt(i);
                if (label.contentEquals(tab.getText())) {
                    tab.performClick();
                }
            }
            return ReflectionHelpers.<Integer>getField(fragment(activity), "mediaMode") == mediaMode;
        });
        return activity.findViewById(R.id.recordButton);
    }
}
