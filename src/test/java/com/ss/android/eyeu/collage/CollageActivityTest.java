/*
 * Tests the collage screen. The first test writes three solid-colour JPEGs, registers them in the
 * gallery and launches the collage screen through CollageLauncher from a plain activity. It then
 * picks the second template, changes the ratio and confirms. It checks that the editor opens with
 * a saved 1080×1440 collage that heads the gallery, and that each template cell shows its photo's
 * colour at its centre. The second test checks that a single photo gets no collage view and that
 * confirming starts nothing.
 */
package com.ss.android.eyeu.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.edit.EditActivity;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.media.CollageLauncher;
import com.ss.android.eyeu.model.CollageTemplate;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /**
     * Undoes the immediate io scheduler hook so it does not carry into other tests.
     */
    @After
    public void resetRx() {
        RxJavaHooks.reset();
    }

    @Test
    public void picksTemplateAndRatioThenSavesTheCollageAndOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The album registers the collage on the io scheduler; run it in place.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        String[] paths = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each photo is 400×300 and filled with one colour, so any pixel inside its cell
            // identifies it.
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            File file = new File(CameraFileUtils.getPhotoDir(), "eyeu_photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            // Sets the photos' modification time one day back, older than the collage the test
            // later expects at the head of the gallery.
            file.setLastModified(System.currentTimeMillis() - 86400000L);
            paths[i] = file.getPath();
            MediaInfo info = new MediaInfo();
            info.type = 1;
            info.path = paths[i];
            // The callback ignores the result, and registration runs in place because of the io
            // hook above.
            GalleryManager.getInstance().addMedia(info, added -> { });
        }

        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        CollageLauncher.launchCollage(album, paths);
        // The collage intent is taken from the album activity's started activities and used to
        // build CollageActivity, so the test exercises the real intent extras.
        Intent intent = shadowOf(album).getNextStartedActivity();
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView picker = activity.findViewById(R.id.templateRecyclerView);
        // Child 1 is the second template, the same index the check below reads from the loaded
        // templates.
        picker.getChildAt(1).performClick();
        // The ratio toggle must end on 3:4, which matches the threeToFour templates loaded below
        // and the 1080×1440 output.
        activity.findViewById(R.id.ll_ratioChange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ok_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        MediaInfo saved = (MediaInfo) editor.getSerializableExtra("media_info");
        // Confirming must also finish the collage screen.
        assertTrue(activity.isFinishing());
        assertTrue(new File(saved.path).getName().startsWith("eyeu_collage_"));
        assertEquals(saved.path, GalleryManager.getInstance().getLatestMediaPath());
        assertEquals(saved.path, GalleryManager.getInstance().getMediaEntries().get(0).path);
        Bitmap collage = BitmapFactory.decodeFile(saved.path);
        assertEquals(1080, collage.getWidth());
        assertEquals(1440, collage.getHeight());
        CollageTemplate template = CollageTemplateLoader.getInstance(app)
                .loadTemplates(CollageConstant.RatioType.threeToFour, 3).get(1);
        for (int i = 0; i < 3; i++) {
            float[] cell = template.cells[i];
            // (cell[0] + cell[2]) * 540 is the midpoint of those two fractions scaled to the 1080
            // width, and likewise 720 for the 1440 height. For example, fractions 0 and 0.5 give x
            // = 270.
            int pixel = collage.getPixel((int) ((cell[0] + cell[2]) * 540), (int) ((cell[1] + cell[3]) * 720));
            // A tolerance of 8 per channel absorbs JPEG's lossy compression.
            assertEquals(Color.red(colors[i]), Color.red(pixel), 8);
            assertEquals(Color.green(colors[i]), Color.green(pixel), 8);
            assertEquals(Color.blue(colors[i]), Color.blue(pixel), 8);
        }
    }

    @Test
    public void oneSinglePhotoHasNoTemplateSoNothingIsExported() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putExtra("media_info", new String[] {"one.jpg"});
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.collageView).getVisibility());
        activity.findViewById(R.id.ok_action).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
