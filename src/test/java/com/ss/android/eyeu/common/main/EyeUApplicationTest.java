/*
 * Tests application startup. The first test checks that init installs music, stickers, emoji,
 * beauty and mood filter assets and registers one filter effect per mood name. It then runs the
 * scene filter service that init started and expects the map to reach 10 + 7 × 8 = 66 entries.
 * Finally it starts a second application on the same base context and checks that an already
 * installed model file is left alone. The second test checks that an install referrer broadcast is
 * logged as an install event with ref_ parameters.
 */
package com.ss.android.eyeu.common.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.eyeu.camera.FilterManager;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.FilterIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EyeUApplicationTest {

    @Test
    public void startInstallsAssetsAndFiltersOnceAndWaitForInitReturns() throws Exception {
        EyeUApplication app = (EyeUApplication) RuntimeEnvironment.getApplication();
        assertSame(app, EyeUApplication.getInstance());
        // Blocks until the application's startup work has finished, so the asset checks that
        // follow see the installed files.
        app.waitForInit();

        assertTrue(new File(CameraFileUtils.getMusicDir(), "Pluto.mp3").isFile());
        assertTrue(new File(CameraFileUtils.getStickerDir("xiha.png")).isFile());
        assertTrue(new File(CameraFileUtils.getEmojiDir("food"), "food.png").isFile());
        assertTrue(new File(CameraFileUtils.getZipUnpackDir("beauty", "Beauty_12"), "Beauty_12").isDirectory());
        assertTrue(new File(CameraFileUtils.getZipUnpackDir("filter", "mood.zip"), "Young").isDirectory());
        assertEquals(FilterManager.MOOD_FILTER_NAMES.length, CameraFileUtils.filterEffectMap.size());

        // the scene filters come from the service that the asset install starts
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FilterIntentService.class.getName(), started.getComponent().getClassName());
        // The service is created and started by hand, because Robolectric only records the start
        // request.
        Robolectric.buildService(FilterIntentService.class, started).create().startCommand(0, 1);
        // Polls for up to 10 seconds, since the service adds the scene filters on another thread.
        for (int i = 0; i < 200 && CameraFileUtils.filterEffectMap.size() < 10 + 7 * 8; i++) {
            Thread.sleep(50);
        }
        assertEquals(10 + 7 * 8, CameraFileUtils.filterEffectMap.size());
        assertTrue(CameraFileUtils.filterEffectMap.get("Starry Sky").data.toString().endsWith("NIGHT_SCAPE.png"));

        // a second start of the process finds the assets installed and does not copy them again
        File model = new File(CameraFileUtils.getSensetimeDir(), "face_track.model");
        // Overwrites the installed model with a marker. If a second start copies the assets again,
        // this content is replaced and the final check fails.
        try (FileWriter w = new FileWriter(model)) {
            w.write("kept");
        }
        EyeUApplication second = new EyeUApplication();
        // attachBaseContext is protected, so reflection attaches the new application to the first
        // one's base context before onCreate.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(second, app.getBaseContext());
        second.onCreate();
        second.waitForInit();
        assertEquals("kept", new String(Files.readAllBytes(model.toPath())));
    }

    @Test
    public void installReferrerIsLoggedWithRefParams() throws Exception {
        AppLogNewUtils.events.clear();
        // The referrer value is URL-encoded. The assertions below expect its utm_source and
        // utm_medium values, store and banner, to come back decoded under ref_-prefixed keys.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore%26utm_medium%3Dbanner"));
        // Idling the main looper delivers the broadcast to its receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the last logged event, which must be the install event.
        JSONObject event = AppLogNewUtils.events.get(AppLogNewUtils.events.size() - 1);
        assertEquals("install", event.getString("event"));
        assertEquals("store", event.getJSONObject("params").getString("ref_utm_source"));
        assertEquals("banner", event.getJSONObject("params").getString("ref_utm_medium"));
        assertNotNull(event.getJSONObject("params").getString("face_detect"));
    }
}
