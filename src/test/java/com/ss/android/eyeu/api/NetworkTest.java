/*
 * Runs the app's server-facing work inside a Robolectric application against the local
 * BackendServer, driving the main looper by hand through await. The tests cover three cases: the
 * face-detect policy fetched at startup, the art filter list with its preset icons and image
 * prefetch, and a sticker file-list request that receives HTTP 500. setUp starts the backend and
 * fetches the application and the AppSettings singleton before each test. Any test that points the
 * backend property elsewhere restores nothing itself, so later tests rely on setUp's fresh start.
 */
package com.ss.android.eyeu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import backend.BackendServer;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.AppActivity;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.CloudFileDao;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.model.CloudFile;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs that talk to the servers, run against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private Context context;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        context = RuntimeEnvironment.getApplication();
        settings = AppSettings.getInstance();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private static void await(BooleanSupplier done, long millis) throws InterruptedException {
        // Each round idles the main looper and sleeps 10 ms; the loop ends on the condition or the
        // deadline without failing, so callers assert afterwards.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void configUpdateStoresTheFaceDetectPolicy() throws Exception {
        // -1 stands for no stored policy; checking it first shows the later value came from the
        // fetch.
        assertEquals(-1, settings.getFaceDetectPolicy());
        // AppLog's config update, posted at start, fetches the settings.
        await(() -> settings.getFaceDetectPolicy() != -1, 10000);
        assertEquals(1, settings.getFaceDetectPolicy());
    }

    @Test
    public void artFilterStylesMapPresetIconsAndPrefetchTheOthers() throws Exception {
        settings.loadArtFilters();
        // Prefetched images are written to this cache directory; the test expects exactly two
        // files ending in .0 there.
        File glideCache = new File(context.getCacheDir(), "image_manager_disk_cache");
        // list() returns null until the directory exists, hence the null check before filtering.
        BooleanSupplier prefetched = () -> glideCache.list() != null && glideCache.list((dir, name) -> name.endsWith(".0")).length == 2;
        await(() -> settings.hasArtFilters() && prefetched.getAsBoolean(), 10000);

        List<ArtFilter> filters = settings.getArtFilters();
        assertEquals(4, filters.size());
        // A style with a preset icon holds a mipmap resource id in url, while the one at index 2
        // keeps a String url.
        assertEquals(R.mipmap.filter_thumbnail_babyfish, filters.get(0).url);
        assertEquals("mono", filters.get(2).style_name);
        assertTrue(filters.get(2).url instanceof String);
        assertTrue(prefetched.getAsBoolean());
    }

    @Test
    public void aServerErrorKeepsThePreviousCatalogue() throws Exception {
        CloudFile previous = new CloudFile();
        previous.path = "fx_sticker/old";
        // Every field is filled, with empty strings where unused, before the row is saved.
        previous.type = previous.md5 = previous.url = previous.tag = previous.icon = previous.content = "fx_sticker";
        previous.action_type = previous.sticker_icon = previous.bg_icon = previous.down_grade_url = previous.down_grade_md5 = "";
        CloudFileDao dao = DatabaseManager.getInstance().getDao(CloudFileDao.class);
        dao.save(Collections.singletonList(previous));
        AtomicInteger updates = new AtomicInteger();
        // Counts sticker-list notifications; none may arrive after the failed request.
        settings.setStickerListener(updates::incrementAndGet);
        AtomicInteger hits = new AtomicInteger();
        // Loopback server on a free port that counts requests to the file list path and answers
        // each with status 500 and no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/eyeu/file/list/", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        System.setProperty(RetrofitUtils.BACKEND_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            // Starting the activity issues the file list request against the server above.
            Robolectric.buildActivity(AppActivity.class).setup();
            await(() -> hits.get() > 0, 10000);
            // A condition that never holds turns await into a plain 300 ms run of the looper,
            // giving any retry a chance to register in hits.
            await(() -> false, 300);
        } finally {
            failing.stop(0);
        }

        // A single hit shows no retry was made during the waits above; the stored row, the delay
        // time and the listener count are all unchanged.
        assertEquals(1, hits.get());
        assertEquals(Collections.singletonList(previous), dao.getStickers());
        assertEquals(0, settings.getApiFileListDelayTime());
        assertEquals(0, updates.get());
    }
}
