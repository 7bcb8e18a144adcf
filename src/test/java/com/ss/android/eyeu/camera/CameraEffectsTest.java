/*
 * Drives MainActivity's camera screen under Robolectric with legacy graphics and checks that
 * effects chosen in the UI reach the RenderManager behind the fragment's CameraRenderer. The
 * effects covered are built-in and cloud stickers, beauty and filter strengths, and scene-based
 * filter lists. Helpers reach the fragment, renderer and render manager through reflection, and
 * every wait goes through CameraScreenTest.runUntil, which advances the main looper in 16 ms steps
 * and fails after 20 s. openStickerPanel and tapItem wait for lists to load and lay out before
 * clicking. setUp registers the media provider and reopens ButterKnife's click gate; tearDown
 * calls report on the scene classifier.
 */
package com.ss.android.eyeu.camera;

import static com.ss.android.eyeu.camera.CameraScreenTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.bytedance.cv.cvlibrary.SceneClassfication;
import com.bytedance.effectsdk.render.RenderManager;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.effect.Sticker;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.FilterIntentService;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.database.table.StickerHistoryDao;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.view.DoubleSeekBar;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import butterknife.internal.DebouncingOnClickListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CameraEffectsTest {

    @Before
    public void setUp() {
        // Registers MediaProvider under the media store authority so media queries made by the
        // screen resolve in the test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // ButterKnife lets one click through per main-looper turn; a click at the end of an earlier
        // test leaves it shut, since its re-opening post went to that test's looper
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        SceneClassfication.instance().report(); // the classifier outlives the test's screen
    }

    private static NewUICameraFragment fragment(MainActivity activity) {
        // The camera fragment sits in the activity's content view, so it is found by
        // android.R.id.content.
        return (NewUICameraFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static CameraRenderer renderer(MainActivity activity) {
        // The renderer is read from the fragment's private camera field.
        return ReflectionHelpers.getField(fragment(activity), "camera");
    }

    private static RenderManager renderManager(MainActivity activity) {
        return ReflectionHelpers.getField(renderer(activity), "renderManager");
    }

    /** Starts the camera screen and waits for its first frame, so effects reach the renderer. */
    private static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CameraRenderer renderer = renderer(activity);
        // The private flag is read again each round; runUntil fails the test if no frame is
        // rendered within 20 s.
        runUntil(() -> ReflectionHelpers.<Boolean>getField(renderer, "firstFrameRendered"));
        return activity;
    }

    /** Taps the item of a horizontal list whose adapter position is given, once it is laid out. */
    private static void tapItem(MainActivity activity, int listId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition stays null until the item is bound and laid out, so the
        // click waits for that.
        runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Closes the beauty panel the screen opens with and, once the sticker list is loaded, opens the sticker panel. */
    private static void openStickerPanel(MainActivity activity, int categories) throws InterruptedException {
        NewUICameraFragment fragment = fragment(activity);
        // Both conditions are needed: a finished task alone could leave the category adapter short
        // of the expected count.
        runUntil(() -> fragment.stickerLoadTask.getStatus() == AsyncTask.Status.FINISHED
                && fragment.stickerClassifyAdapter.getItemCount() == categories);
        activity.onBackPressed();
        activity.findViewById(R.id.iv_mask).performClick();
    }

    @Test
    public void builtInStickerIsUnzippedAppliedAndRecordedByAShot() throws Exception {
        System.clearProperty(RetrofitUtils.BACKEND_PROPERTY); // no cloud list: the five built-ins
        MainActivity activity = start();
        RenderManager renderManager = renderManager(activity);

        // With no cloud list there is a single category.
        openStickerPanel(activity, 1);
        tapItem(activity, R.id.rv_mask, 1);

        // The sticker is read back from the adapter at the tapped position.
        Sticker sticker = (Sticker) fragment(activity).maskAdapter.getStickers().get(1);
        assertEquals("xiangsushuiguo", sticker.name);
        // The render manager's sticker directory becoming the sticker's local directory shows it
        // was applied; the list check then shows the unzipped files are present.
        runUntil(() -> sticker.localDir.equals(renderManager.stickerDir));
        assertTrue(new File(sticker.localDir).list().length > 0);
        assertEquals(Sticker.DOWNLOAD_SUCCESS, AppSettings.getInstance().getStickerStatus(sticker));

        // a shot with it puts it in the history
        activity.findViewById(R.id.recordButton).performClick();
        // The shot is handled asynchronously, so the history table is polled until its first entry
        // is this sticker.
        StickerHistoryDao history = DatabaseManager.getInstance().getDao(StickerHistoryDao.class);
        runUntil(() -> !history.getHistory().isEmpty() && sticker.name.equals(history.getHistory().get(0).name));
    }

    @Test
    public void cloudStickerIsDownloadedCheckedAppliedAndItsStatusStored() throws Exception {
        // Starting the backend supplies the cloud sticker list with the four categories noted
        // below.
        BackendServer.start();
        MainActivity activity = start();
        RenderManager renderManager = renderManager(activity);

        // hot: bunny; new: glasses; cute: bunny; funny: glasses
        openStickerPanel(activity, 4);
        // Category 1 is new, whose sticker is glasses; the wait below covers its download before
        // it is applied.
        tapItem(activity, R.id.rv_classify, 1);

        runUntil(() -> renderManager.stickerDir.endsWith("glasses"));
        Sticker sticker = (Sticker) fragment(activity).maskAdapter.getStickers().get(1);
        assertEquals("glasses", sticker.name);
        assertEquals(sticker.localDir, renderManager.stickerDir);
        assertTrue(new File(sticker.localDir).list().length > 0);
        CloudFileDao dao = DatabaseManager.getInstance().getDao(CloudFileDao.class);
        // The download status is written to the CloudFileDao asynchronously, so it is polled.
        runUntil(() -> dao.getDownloadStatus(sticker) == Sticker.DOWNLOAD_SUCCESS);
    }

    @Test
    public void beautyValueAndFilterStrengthReachTheRendererAndResetRestoresTheDefault() throws Exception {
        MainActivity activity = start();
        RenderManager renderManager = renderManager(activity);

        // Progress 70 on the intensity bar arrives at the renderer as 0.7f, and reset brings
        // beautySmooth back to 0.5f.
        tapItem(activity, R.id.rv_beauty_classify, 1);
        ((DoubleSeekBar) activity.findViewById(R.id.intensity_seek_bar)).setProgress(70);
        runUntil(() -> renderManager.beautySmooth == 0.7f);
        activity.findViewById(R.id.iv_reset).performClick();
        runUntil(() -> renderManager.beautySmooth == 0.5f);

        // Category 0 brings up the filter list; filter item 3 is expected to load the path of
        // MOOD_FILTER_NAMES[2].
        tapItem(activity, R.id.rv_beauty_classify, 0);
        tapItem(activity, R.id.rv_filter, 3);
        ((DoubleSeekBar) activity.findViewById(R.id.filter_seek_bar)).setProgress(30);
        // Both the path and the 0.3f strength from progress 30 are awaited together, so the second
        // setting is not missed.
        String path = CameraFileUtils.filterEffectMap.get(FilterManager.MOOD_FILTER_NAMES[2]).path;
        runUntil(() -> path.equals(renderManager.filterDir) && renderManager.filterIntensity == 0.3f);
    }

    @Test
    public void sceneSeenTwiceSwapsTheFilterList() throws Exception {
        MainActivity activity = start();
        // the scene filters come from the service that the asset install starts
        EyeUApplication app = EyeUApplication.getInstance();
        // Waits for the application's init before reading the service intent it started.
        app.waitForInit();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the service is built from the captured
        // intent and its start command is run here.
        Robolectric.buildService(FilterIntentService.class, service).create().startCommand(0, 1);
        runUntil(() -> CameraFileUtils.filterEffectMap.containsKey(FilterManager.FOOD_FILTER_NAMES[0]));

        SceneClassfication.instance().report(1); // food, seen by the front camera the screen opens with
        FilterAdapter filters = fragment(activity).filterAdapter;
        // The scene change arrives asynchronously; once it does, item 1 holds the first food
        // filter and the scene bar is visible.
        runUntil(() -> filters.getScene() == Scene.FOOD);
        assertEquals(FilterManager.FOOD_FILTER_NAMES[0], ((FilterAdapter.FilterItem) filters.getItems().get(1)).name);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_scene).getVisibility());

        // The reverse button switches cameras; waiting for the rear camera makes the indoor report
        // below arrive while it is in use.
        activity.findViewById(R.id.iv_reverse).performClick();
        runUntil(() -> !renderer(activity).isFrontFacing());
        SceneClassfication.instance().report(2); // indoor, seen by the rear camera
        runUntil(() -> filters.getScene() == Scene.INDOOR);
        assertEquals(FilterManager.INDOOR_FILTER_NAMES[0], ((FilterAdapter.FilterItem) filters.getItems().get(1)).name);
    }
}
