/*
 * Drives the settings screens through Robolectric in three tests. The first checks that the help
 * item starts SettingHelpActivity. The second sends feedback with an attached picture to the local
 * BackendServer and reads back both the posted form and the stored image. The third checks the
 * rating prompt's use-count threshold and that its like button opens the store listing.
 * BackendServer.FEEDBACK is static and AppSettings is a singleton, so state left by one test stays
 * visible to the next.
 */
package com.ss.android.eyeu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.widget.ScorePopupWindow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsScreenOpensHelp() {
        SimpleSettingsActivity settings = Robolectric.buildActivity(SimpleSettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_help).performClick();
        // getNextStartedActivity returns the intent that the click started, without actually
        // launching that activity.
        assertEquals(SettingHelpActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackWithPictureUploadsItAndPostsItsUrl() throws Exception {
        // This sets the system property RetrofitUtils.BACKEND_PROPERTY to the local server's URL.
        // Calling it again is harmless because the server is created only once.
        BackendServer.start();
        SettingHelpActivity help = Robolectric.buildActivity(SettingHelpActivity.class).setup().get();
        ((EditText) help.findViewById(R.id.feedback_description)).setText("The flash stays on");
        ((EditText) help.findViewById(R.id.feedback_email)).setText("user@mail.example");
        help.findViewById(R.id.feedback_pick).performClick();
        // The pick button starts an activity for result. The test takes that intent so it can
        // answer it below the way a picker would.
        Intent pick = shadowOf(help).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("picture", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK with a file URI to a 40 by 30 JPEG, which is the picture the feedback
        // should upload.
        shadowOf(help).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        help.findViewById(R.id.feedback_send).performClick();
        // Polls up to 500 times with a 10 ms sleep, about five seconds in all. Each pass idles the
        // main looper so that callbacks posted by the network work can run. The loop stops as soon
        // as the activity is finishing.
        for (int i = 0; i < 500 && !help.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(help.isFinishing());
        // Takes the last entry because FEEDBACK keeps every post made during the run.
        Map<String, List<String>> feedback = BackendServer.FEEDBACK.get(BackendServer.FEEDBACK.size() - 1);
        assertEquals("The flash stays on", feedback.get("description").get(0));
        assertEquals("user@mail.example", feedback.get("email").get(0));
        String imageUrl = feedback.get("image_list").get(0);
        // image_list holds the URL returned by the upload. Fetching it back shows the image was
        // stored, and ImageIO.read returns null for bytes it cannot decode, so assertNotNull
        // checks that the bytes form a readable image.
        try (Response stored = new OkHttpClient().newCall(new Request.Builder().url(imageUrl).build()).execute()) {
            assertEquals(200, stored.code());
            assertNotNull(ImageIO.read(new ByteArrayInputStream(stored.body().bytes())));
        }
    }

    @Test
    public void ratingPromptFromTheThirdUseLikeOpensTheStoreOnce() {
        AppSettings settings = AppSettings.getInstance();
        // Two uses are below the threshold and three are enough, so the prompt starts at the third
        // use.
        settings.setAppUsedNum(2);
        assertFalse(settings.shouldShowScoreWindow());
        settings.setAppUsedNum(3);
        assertTrue(settings.shouldShowScoreWindow());

        Activity activity = Robolectric.buildActivity(SimpleSettingsActivity.class).setup().get();
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store.example";
        storeApp.activityInfo.name = "store.example.Details";
        // Registers an activity for the market intent so that the package manager can resolve it;
        // otherwise the store intent has no target.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, storeApp);
        ScorePopupWindow prompt = new ScorePopupWindow(activity);
        prompt.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        prompt.getContentView().findViewById(R.id.iv_like).performClick();

        assertFalse(prompt.isShowing());
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // The use count is not reset here, so this false result comes from what the like click
        // recorded.
        assertFalse(settings.shouldShowScoreWindow());
    }
}
