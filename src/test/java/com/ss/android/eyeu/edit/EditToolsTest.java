/*
 * Robolectric UI tests that drive the editor's crop, painter and text tools on a generated photo
 * and check both the on-screen result and the JPEG that save writes. Each test first calls open,
 * which writes a 300x400 image into the photo directory, registers it with the gallery and
 * launches EditActivity with it as the "media_info" extra. The tests then click buttons reached
 * through tool() and use await, which advances the main looper in small steps until the expected
 * view, layer or bitmap appears. Colours are compared with a tolerance because JPEG compression
 * shifts channel values. Every helper reads the activity field that open sets, so open must run
 * first.
 */
package com.ss.android.eyeu.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.edit.medialib.illustrator.view.PainterView;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The crop, painter and text tools, each opened from EditActivity on a photo red above, blue below. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditToolsTest {

    /**
     * Set by open and read by every helper; it stays null until open has run.
     */
    private EditActivity activity;

    private EditActivity open() throws Exception {
        // Registers the media provider under the MediaStore authority so content resolver calls
        // made while saving and listing media reach it inside Robolectric.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = CameraFileUtils.getPhotoDir();
        // The result of mkdirs is ignored, because the directory may already exist from an earlier
        // test.
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Rows 0 to 199 become red and rows 200 to 399 stay blue; the crop test's rotation check
        // depends on this top and bottom split.
        new Canvas(bitmap).drawRect(0, 0, 300, 200, paint(Color.RED));
        File file = new File(dir, "eyeu_tools.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // At quality 95 colours stay close to pure red and blue but not exact, which is why
            // checks go through near.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Clears the shared entry list held by the gallery manager so entries left by an earlier
        // test in the same process do not mix with this photo.
        GalleryManager.getInstance().getMediaEntries().clear();
        // The 300 and 400 passed here match the bitmap that was just written.
        MediaInfo info = EditActivityTest.addMedia(file, 1, 300, 400, null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("media_info", info);
        // setup drives the activity through create, start and resume before it is read.
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Waits until the crop entry is visible and the first page holds a bitmap, so that later
        // tool clicks act on a loaded photo.
        await(() -> activity.findViewById(R.id.item_crop).getVisibility() == View.VISIBLE && photo() != null);
        return activity;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Returns the bitmap shown on page 0, or null while that page is unbound or its drawable is
     * not a BitmapDrawable; callers compare the reference to detect when it is replaced.
     */
    private Bitmap photo() {
        EditPagerAdapter.PhotoViewHolder holder = ((EditPagerAdapter) ((EditViewPager) activity
                .findViewById(R.id.pager)).getAdapter()).getPhotoHolder(0);
        return holder == null || !(holder.photoView.getDrawable() instanceof BitmapDrawable) ? null
                : ((BitmapDrawable) holder.photoView.getDrawable()).getBitmap();
    }

    /** Lets time pass on the main looper (animations run) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds, each advancing 20 ms of looper time, which is about 6 s
        // simulated, and the short real sleep gives background threads time to finish; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The open tool's view with the given id, not the editor's own view of that id. */
    private View tool(int id) {
        // Returns null while no tool is inflated in the container, which is what several await
        // conditions test for.
        return activity.findViewById(R.id.fragment_container).findViewById(id);
    }

    /**
     * Returns the bitmap of the overlay image with that id, or null until a BitmapDrawable has
     * been set on it.
     */
    private Bitmap layer(int id) {
        ImageView image = activity.findViewById(id);
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /**
     * Each RGB channel must lie within 39 of the target and alpha is not checked here; for example
     * a JPEG pixel of (250, 8, 3) counts as red.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Saves the edit and reads back the new JPEG. */
    private Bitmap save() throws Exception {
        // The latest path before the click is the baseline, and the save counts as finished once
        // the gallery reports a different latest path, which is then decoded.
        String before = GalleryManager.getInstance().getLatestMediaPath();
        activity.findViewById(R.id.tv_save).performClick();
        await(() -> !before.equals(GalleryManager.getInstance().getLatestMediaPath()));
        return BitmapFactory.decodeFile(GalleryManager.getInstance().getLatestMediaPath());
    }

    /**
     * Samples every second pixel in both directions, so a 300x400 bitmap gives 150x200 = 30000
     * samples, and a sample counts only when its colour is near and its alpha is above 200, so
     * transparent parts of a layer never count.
     */
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                count += near(bitmap.getPixel(x, y), color) && Color.alpha(bitmap.getPixel(x, y)) > 200 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void cropToSquareAndRotateThenSave() throws Exception {
        open();
        Bitmap before = photo();
        activity.findViewById(R.id.item_crop).performClick();
        await(() -> tool(R.id.iv_apply) != null && tool(R.id.crop_view).isShown());
        // Chooses the 1:1 aspect; the assertions below expect a square result.
        tool(R.id.item_1_1).performClick();
        tool(R.id.iv_rotate).performClick();
        // Idles one second of looper time so the rotation can settle before apply reads the crop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tool(R.id.iv_apply).performClick();
        // Compares by reference: a new bitmap object and a removed crop view together mean the
        // crop has been applied.
        await(() -> photo() != before && tool(R.id.crop_view) == null);

        // red was above: turned a quarter clockwise it is on the right
        Bitmap result = photo();
        assertEquals(result.getWidth(), result.getHeight());
        int side = result.getWidth();
        // With side 300, say, the samples at (60, 60) and (240, 240) lie in the left and right
        // halves, so they should be blue and red.
        assertTrue(near(result.getPixel(side / 5, side / 5), Color.BLUE));
        assertTrue(near(result.getPixel(side * 4 / 5, side * 4 / 5), Color.RED));

        Bitmap saved = save();
        assertEquals(saved.getWidth(), saved.getHeight());
        assertTrue(near(saved.getPixel(saved.getWidth() / 5, saved.getHeight() / 5), Color.BLUE));
        // Takes the top-right sample this time, which shows the right half is red at every height
        // and not only at the bottom.
        assertTrue(near(saved.getPixel(saved.getWidth() * 4 / 5, saved.getHeight() / 5), Color.RED));
    }

    /**
     * Draws a horizontal line at height y from a quarter to three quarters of the width, using
     * DOWN, two MOVEs and UP 10 ms apart; at width 400 the x values are 100, 200 and 300.
     */
    private void stroke(View view, float y) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 4, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 3 / 4, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * 3 / 4, y, 0));
    }

    @Test
    public void twoStrokesOneUndoGiveOneStrokeLayerThenSaveAndReopen() throws Exception {
        open();
        activity.findViewById(R.id.item_graffiti).performClick();
        await(() -> tool(R.id.painter_view) != null && tool(R.id.painter_view).isShown());
        View painter = tool(R.id.painter_view);
        // The rows h/3 and 2h/3 are later read as pixel rows of the layer bitmap, so the checks
        // read the layer in painter-view coordinates.
        float h = painter.getHeight();
        stroke(painter, h / 3);
        stroke(painter, h * 2 / 3);
        // Undo removes the second stroke, at 2h/3, so only the first stroke should reach the
        // layer.
        tool(R.id.iv_undo).performClick();
        tool(R.id.iv_apply).performClick();
        await(() -> layer(R.id.iv_painter) != null);

        Bitmap layer = layer(R.id.iv_painter);
        // No colour is picked in this test, so the stroke is expected in edit_color_2.
        int color = activity.getResources().getColor(R.color.edit_color_2);
        assertTrue(near(layer.getPixel(layer.getWidth() / 2, (int) (h / 3)), color));
        // Alpha 0 on the undone row shows the layer stays transparent wherever no stroke remains.
        assertEquals(0, Color.alpha(layer.getPixel(layer.getWidth() / 2, (int) (h * 2 / 3))));

        // a stroke drawn after the apply is dropped by back
        await(() -> !painter.isShown());
        activity.findViewById(R.id.item_graffiti).performClick();
        await(painter::isShown);
        stroke(painter, h / 2);
        tool(R.id.iv_back).performClick();
        // Back drops the stroke drawn after apply and leaves the one record kept from before.
        assertEquals(1, ((PainterView) painter).getStrokeRecordCount());
        await(() -> !painter.isShown());
        // The decoded JPEG is opaque, so it passes count's alpha check, and over 20 samples in the
        // stroke colour show the applied stroke was burned into the saved file.
        assertTrue(count(save(), color) > 20);

        // after the save the painter opens again, empty
        activity.findViewById(R.id.item_graffiti).performClick();
        await(() -> tool(R.id.painter_view).isShown());
        // Once saved, the painter starts with no stroke records.
        assertEquals(0, ((PainterView) tool(R.id.painter_view)).getStrokeRecordCount());
    }

    @Test
    public void textWithColourGivesLayerOfThatColourThenSave() throws Exception {
        open();
        activity.findViewById(R.id.item_text).performClick();
        await(() -> tool(R.id.et_text) != null && tool(R.id.et_text).isShown());
        ((EditText) tool(R.id.et_text)).setText("Hello");
        ViewGroup colors = (ViewGroup) tool(R.id.layout_color_select);
        // Child index 5 is the sixth swatch, which the check below pairs with edit_color_6.
        colors.getChildAt(5).performClick();
        tool(R.id.iv_apply).performClick();
        await(() -> layer(R.id.iv_text) != null);

        Bitmap layer = layer(R.id.iv_text);
        int color = activity.getResources().getColor(R.color.edit_color_6);
        // The rendered "Hello" must cover more than 20 of the sampled pixels in the chosen colour.
        assertTrue(count(layer, color) > 20);
        assertTrue(count(save(), color) > 20);
    }

    @Test
    public void sizePickerAttachedAgainStillDrawsAndSizesTheStroke() throws Exception {
        open();
        activity.findViewById(R.id.item_graffiti).performClick();
        await(() -> tool(R.id.painter_view) != null && tool(R.id.painter_view).isShown());
        View picker = tool(R.id.size_picker);
        ViewGroup parent = (ViewGroup) picker.getParent();
        int index = parent.indexOfChild(picker);
        // Removing the picker and adding it back at the same index makes it detach and attach
        // again; the test then checks that it still reacts to touches.
        parent.removeView(picker);
        parent.addView(picker, index);
        // Waits for a new layout, since height is 0 until the reattached view has been measured.
        await(() -> picker.isShown() && picker.getHeight() > 0);

        // the knob dragged to the top gives the largest stroke, 16 dp
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f;
        // Presses at the vertical middle, drags to y = 0 at the top, and releases there.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, picker.getHeight() / 2f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 0, 0));
        // The expected width is 16 dp converted to pixels and rounded, for example 16 px at
        // density 1.0 and 32 px at density 2.0.
        assertEquals(Math.round(16 * activity.getResources().getDisplayMetrics().density),
                tool(R.id.indicator).getLayoutParams().width);
    }
}
