/*
 * Runs the editor against the BackendServer started before each test and against ffmpeg and
 * ffprobe on the host, covering video playback and share, scene-based cloud emojis, art filter
 * styles, cloud and bundled music tracks, and video saving. Robolectric decodes no media, so
 * describe probes each generated file with ffprobe and registers its duration, size and first
 * frame with ShadowMediaMetadataRetriever; saved videos are probed again to check their streams
 * and length. open and openMusicOnWifi store the activity (and the controller) in fields that
 * tool, adapter and addText read, so those helpers only work after one of them. Tests with cloud
 * content first fetch settings through AppSettings and wait for the database rows before opening
 * the editor.
 */
package com.ss.android.eyeu.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import backend.BackendServer;
import com.android.providers.media.MediaProvider;
import com.bytedance.article.common.utility.Md5Utils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.database.DatabaseManager;
import com.ss.android.eyeu.common.database.table.EmojiCloudFileDao;
import com.ss.android.eyeu.common.database.table.MusicCloudFileDao;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.edit.medialib.illustrator.view.StickersFrameLayout;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The editor's jobs on a video, and those that go through the stand-in backend or the machine's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditNetworkTest {

    /**
     * Set by open and openMusicOnWifi; every helper that finds views goes through it.
     */
    private EditActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts the server, registers MediaProvider and empties the shared gallery
        // entry list before adding its own media.
        BackendServer.start();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        CameraFileUtils.getPhotoDir().mkdirs();
        GalleryManager.getInstance().getMediaEntries().clear();
    }

    private static String run(String... command) throws Exception {
        // stderr is discarded, and stdout is read to the end before waitFor so a full pipe cannot
        // stall the process; a nonzero exit fails the test.
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, process.waitFor());
        return out;
    }

    /** Tells the host's media retriever (Robolectric decodes no media) what ffprobe reads in the file. */
    private static void describe(File file) throws Exception {
        String path = file.getAbsolutePath();
        // ffprobe prints the duration in seconds, e.g. 2.000000, which becomes 2000 ms for the
        // retriever.
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));
        // Size comes back as width,height, e.g. 320,240; it is empty when the file has no video
        // stream, so an audio track gets only its duration.
        String size = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", path);
        if (!size.isEmpty()) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size.split(",")[0]);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size.split(",")[1]);
            // Glide reads the cover through a file descriptor
            File frame = new File(file.getParent(), "frame.png");
            run("ffmpeg", "-y", "-i", path, "-frames:v", "1", frame.getAbsolutePath());
            // The transform maps any file descriptor to this path, so the file described last is
            // the one fd reads resolve to.
            DataSource.setFileDescriptorTransform((fd, offset) -> path);
            // Time -1 registers the frame the retriever returns when no specific time is asked
            // for.
            ShadowMediaMetadataRetriever.addFrame(path, -1, BitmapFactory.decodeFile(frame.getAbsolutePath()));
        }
    }

    /** A two-second 320x240 video without sound, in the album. */
    private static MediaInfo video() throws Exception {
        File file = new File(CameraFileUtils.getPhotoDir(), "eyeu_clip.mp4");
        // ffmpeg's lavfi testsrc gives 320x240 at 10 fps for 2 seconds, encoded as mpeg4 with no
        // audio; -y overwrites a clip left from an earlier call.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-t", "2", "-c:v", "mpeg4",
                file.getAbsolutePath());
        describe(file);
        return EditActivityTest.addMedia(file, 2, 320, 240, null);
    }

    /** A white 300x400 photo in the album. */
    private static MediaInfo photo(String scene) throws Exception {
        // The scene is stored on the MediaInfo by addMedia and read back by the emoji test.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(CameraFileUtils.getPhotoDir(), "eyeu_white.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return EditActivityTest.addMedia(file, 1, 300, 400, scene);
    }

    private EditActivity open(MediaInfo info) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("media_info", info);
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The bottom bar turning visible is the point at which the editor is treated as ready.
        await(() -> activity.findViewById(R.id.layout_bottom_bar).getVisibility() == View.VISIBLE);
        return activity;
    }

    private EditPagerAdapter adapter() {
        return (EditPagerAdapter) ((EditViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    /** Lets time pass on the main looper (animations run, io-thread and HTTP work finish) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each advancing the looper clock 20 ms and sleeping 10 ms, so about ten
        // seconds of looper time for timed and animated work.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The open tool's view with the given id, not the editor's own view of that id. */
    private View tool(int id) {
        // Searching inside the fragment container first keeps an id shared with the editor's own
        // layout from matching the wrong view.
        return activity.findViewById(R.id.fragment_container).findViewById(id);
    }

    private static Bitmap bitmap(ImageView view) {
        // Returns null while the view is missing or holds no BitmapDrawable, so awaits can poll
        // before an image loads.
        return view != null && view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static boolean near(int pixel, int color) {
        // Each of red, green and blue must be within 11 levels; alpha is ignored.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 12 && Math.abs(Color.green(pixel) - Color.green(color)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 12;
    }

    private static int center(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The newest video in the album. */
    private static String latestVideo() {
        // Sorted by DATE_ADDED descending, the first row is the newest video; an empty table fails
        // the assertion.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    private static void wifi() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Setting mTypeName makes getTypeName report WIFI as well as the type constant.
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private void addText() throws Exception {
        activity.findViewById(R.id.item_text).performClick();
        await(() -> tool(R.id.et_text) != null && tool(R.id.et_text).isShown());
        ((EditText) tool(R.id.et_text)).setText("Hello");
        tool(R.id.iv_apply).performClick();
        // The text layer counts as applied once iv_text holds a bitmap.
        await(() -> bitmap(activity.findViewById(R.id.iv_text)) != null);
    }

    @Test
    public void videoPagePlaysAndPausesOnTapAndIsShared() throws Exception {
        MediaInfo video = video();
        open(video);
        EditPagerAdapter.VideoViewHolder holder = adapter().getVideoHolder(0);
        await(() -> holder.prepared);

        holder.itemView.performClick();
        assertTrue(holder.playing);
        assertEquals(View.INVISIBLE, holder.playButton.getVisibility());
        assertFalse(activity.findViewById(R.id.pager).isEnabled());
        holder.itemView.performClick();
        assertFalse(holder.playing);
        assertEquals(View.VISIBLE, holder.playButton.getVisibility());
        assertTrue(activity.findViewById(R.id.pager).isEnabled());

        // no share app is installed: the popup hands the video straight to the chooser
        activity.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(video.path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void cloudEmojisOfTheSceneAreRecommendedAndPickedFromTheServer() throws Exception {
        // The two emojis must be in the database before the editor opens, so the sticker panel
        // sees them.
        AppSettings.getInstance().fetchEmojiAndMusicConfig();
        EmojiCloudFileDao dao = DatabaseManager.getInstance().getDao(EmojiCloudFileDao.class);
        await(() -> dao.getEmojis().size() == 2);
        open(photo("MAN"));

        activity.findViewById(R.id.item_sticker).performClick();
        await(() -> tool(R.id.rv_stickers) != null);
        RecyclerView stickers = (RecyclerView) tool(R.id.rv_stickers);
        // recommended: the heart tagged MAN; all: both
        await(() -> stickers.getAdapter().getItemCount() == 5 && stickers.findViewHolderForAdapterPosition(1) != null);
        stickers.findViewHolderForAdapterPosition(1).itemView.performClick();
        StickersFrameLayout layer = activity.findViewById(R.id.emoji_sticker);
        await(() -> layer.getChildCount() == 1);

        // Draws the sticker layer into a bitmap of its own size and compares its centre with the
        // centre of the heart image from the server's data.
        Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(drawn));
        Bitmap heart = BitmapFactory.decodeFile(new File(BackendServer.DATA, "emoji/heart.png").getAbsolutePath());
        assertTrue(near(center(drawn), center(heart)));
    }

    @Test
    public void artFilterShowsTheServersStyleAndKeepsEachStyleInItsOwnCache() throws Exception {
        AppSettings.getInstance().loadArtFilters();
        await(() -> AppSettings.getInstance().hasArtFilters());
        open(photo(null));
        await(() -> adapter().getPhotoHolder(0) != null && bitmap(adapter().getPhotoHolder(0).photoView) != null);
        activity.findViewById(R.id.item_art_filter).performClick();
        // the first style is fetched once the panel is in
        await(() -> tool(R.id.iv_art_filter) != null && bitmap((ImageView) tool(R.id.iv_art_filter)) != null);
        ImageView preview = (ImageView) tool(R.id.iv_art_filter);
        // The expected colour is the style name's hashCode with 0x404040 ORed in, which sets bit 6
        // of red, green and blue, so each is at least 64.
        int ruby = "babyfish".hashCode() | 0x404040;
        int gold = "fire".hashCode() | 0x404040;
        assertTrue(near(center(bitmap(preview)), ruby));

        RecyclerView filters = (RecyclerView) tool(R.id.rv_filter);
        // Choosing gold at position 2 and then ruby at position 1 again must bring ruby back, not
        // gold.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> near(center(bitmap(preview)), gold));
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> near(center(bitmap(preview)), ruby));

        // Applying moves the previewed style onto the photo page itself.
        tool(R.id.iv_apply).performClick();
        await(() -> {
            Bitmap page = bitmap(adapter().getPhotoHolder(0).photoView);
            return page != null && near(center(page), ruby);
        });
    }

    /** The settings' cloud track (Breeze) is in the database. */
    private static void awaitCloudTrack() throws InterruptedException {
        AppSettings.getInstance().fetchEmojiAndMusicConfig();
        MusicCloudFileDao dao = DatabaseManager.getInstance().getDao(MusicCloudFileDao.class);
        // One track row in the database marks the settings fetch as finished.
        await(() -> dao.getMusics().size() == 1);
    }

    /** Opens the music panel on a video offline, then goes on Wi-Fi, where the cloud list replaces the bundled tracks. */
    private RecyclerView openMusicOfflineThenOnWifi() throws Exception {
        awaitCloudTrack();
        open(video());
        activity.findViewById(R.id.item_music).performClick();
        await(() -> tool(R.id.rv_music) != null);
        RecyclerView tracks = (RecyclerView) tool(R.id.rv_music);
        // Four rows offline; after the broadcast the cloud list brings the count down to two.
        await(() -> tracks.getAdapter().getItemCount() == 4);
        wifi();
        // Broadcasting CONNECTIVITY_ACTION after the shadow network change lets receivers react to
        // the new network.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> tracks.getAdapter().getItemCount() == 2);
        return tracks;
    }

    @Test
    public void downloadedTrackIsChosenAndSavedWithATextLayerIntoAnMp4() throws Exception {
        RecyclerView tracks = openMusicOfflineThenOnWifi();

        File track = new File(CameraFileUtils.getMusicFilePath("Breeze"));
        String md5 = Md5Utils.fileMd5(new File(BackendServer.DATA, "music/Breeze.mp3"));
        // The download counts as done only when the file's MD5 equals that of the server's copy.
        await(() -> track.isFile() && md5.equals(Md5Utils.fileMd5(track)));
        describe(track);
        await(() -> {
            RecyclerView.ViewHolder row = tracks.findViewHolderForAdapterPosition(1);
            if (row != null) {
                // tapped where the user sees it, so the editor's bottom bar must not lie over the row
                int[] at = new int[2];
                row.itemView.getLocationInWindow(at);
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    // Touches are sent at the row's centre in window coordinates, so a view lying
                    // over the row would take them instead.
                    activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                            at[0] + row.itemView.getWidth() / 2, at[1] + row.itemView.getHeight() / 2, 0));
                }
            }
            return row != null && row.itemView.findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE;
        });
        // Choosing row 1 must leave row 0 unchecked.
        assertEquals(View.INVISIBLE, tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_checked).getVisibility());
        tool(R.id.iv_back).performClick();

        addText();
        activity.findViewById(R.id.tv_save).performClick();
        // The newest video stops being the source clip once the save has been inserted.
        await(() -> !latestVideo().endsWith("eyeu_clip.mp4"));
        String saved = latestVideo();
        assertTrue(saved.matches(".*/eyeu_\\d{8}_\\d{6}\\.mp4"));
        // ffprobe lists one codec type per line; the source clip had no sound, so the audio stream
        // must come from the chosen track.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", saved));
    }

    @Test
    public void aVideoOfOverAMinuteIsSavedWithABundledTrack() throws Exception {
        File file = new File(CameraFileUtils.getPhotoDir(), "eyeu_long.mp4");
        // testsrc at 160x120 and 2 fps for 75 seconds keeps the clip small while running past a
        // minute.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=2", "-t", "75", "-c:v", "mpeg4",
                file.getAbsolutePath());
        describe(file);
        open(EditActivityTest.addMedia(file, 2, 160, 120, null));
        activity.findViewById(R.id.item_music).performClick();
        await(() -> tool(R.id.rv_music) != null);
        RecyclerView tracks = (RecyclerView) tool(R.id.rv_music);
        // the bundled tracks are copied out of the assets as the app starts
        File track = new File(CameraFileUtils.getMusicFilePath("Anemone"));
        // Waits for the bundled track file to be non-empty and for row 1 to be bound before
        // describing and choosing it.
        await(() -> track.length() > 0 && tracks.findViewHolderForAdapterPosition(1) != null);
        describe(track);
        tracks.findViewHolderForAdapterPosition(1).itemView.performClick();
        tool(R.id.iv_back).performClick();

        activity.findViewById(R.id.tv_save).performClick();
        // The wait also ends on the failure toast, so a failed save shows up as the name assertion
        // below rather than a timeout.
        await(() -> !latestVideo().endsWith("eyeu_long.mp4")
                || activity.getString(R.string.edit_video_failed).equals(ShadowToast.getTextOfLatestToast()));
        String saved = latestVideo();
        assertTrue(saved.matches(".*/eyeu_\\d{8}_\\d{6}\\.mp4"));
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", saved);
        // The saved video must last 75 seconds within one second, the full length of the source.
        assertEquals(75, Double.parseDouble(seconds), 1);
    }

    @Test
    public void aFailedTranscodeIsNotReportedAsSaved() throws Exception {
        MediaInfo video = video();
        open(video);
        addText();
        // ffmpeg cannot read the emptied clip
        new FileOutputStream(video.path).close();

        activity.findViewById(R.id.tv_save).performClick();
        await(() -> activity.getString(R.string.edit_video_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast must come with no new video in the album.
        assertTrue(latestVideo().endsWith("eyeu_clip.mp4"));
    }

    /** Runs the main looper through a second and a half of io-thread and HTTP work, for results that must not show. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms looper time plus a 20 ms sleep, about a second of each, with
        // nothing awaited.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void artFilterShowsOnlyTheStyleChosenLast() throws Exception {
        AppSettings.getInstance().loadArtFilters();
        await(() -> AppSettings.getInstance().hasArtFilters());
        open(photo(null));
        await(() -> adapter().getPhotoHolder(0) != null && bitmap(adapter().getPhotoHolder(0).photoView) != null);
        activity.findViewById(R.id.item_art_filter).performClick();
        await(() -> tool(R.id.iv_art_filter) != null && bitmap((ImageView) tool(R.id.iv_art_filter)) != null);
        ImageView preview = (ImageView) tool(R.id.iv_art_filter);
        RecyclerView filters = (RecyclerView) tool(R.id.rv_filter);

        // gold comes from the server after ruby is read back from the cache
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        filters.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // After settling, ruby, the style chosen last, must show even though gold was asked for
        // first.
        assertTrue(near(center(bitmap(preview)), "babyfish".hashCode() | 0x404040));
        // the original chosen while mono loads shows no style
        filters.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Choosing position 0 right after position 3 must leave the preview hidden once the late
        // style arrives.
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(View.INVISIBLE, preview.getVisibility());
    }

    private static boolean checked(RecyclerView tracks, int row) {
        RecyclerView.ViewHolder holder = tracks.findViewHolderForAdapterPosition(row);
        return holder != null && holder.itemView.findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE;
    }

    /** Taps the row until its track is downloaded and chosen. */
    private static void choose(RecyclerView tracks, int row) throws InterruptedException {
        await(() -> {
            // Taps only while the row is bound and not yet checked, since the first tap may just
            // start the download.
            if (!checked(tracks, row) && tracks.findViewHolderForAdapterPosition(row) != null) {
                tracks.findViewHolderForAdapterPosition(row).itemView.performClick();
            }
            return checked(tracks, row);
        });
    }

    @Test
    public void trackChosenAfterAnOfflineStartStaysChosenWhenShownAgainAndWhenItsListIsAttachedAgain() throws Exception {
        RecyclerView tracks = openMusicOfflineThenOnWifi();
        choose(tracks, 1);

        // closed and shown again twice (the first show is skipped as the opening load's)
        for (int i = 0; i < 2; i++) {
            tool(R.id.iv_back).performClick();
            await(() -> !tracks.isShown());
            activity.findViewById(R.id.item_music).performClick();
            await(tracks::isShown);
        }
        settle();
        assertTrue(checked(tracks, 1));

        RecyclerView.Adapter<?> adapter = tracks.getAdapter();
        // Detaching and attaching the same adapter makes the list bind its rows again, which must
        // keep row 1 checked.
        tracks.setAdapter(null);
        tracks.setAdapter(adapter);
        await(() -> checked(tracks, 1));
    }

    /**
     * Set by openMusicOnWifi so tests can pause and resume the editor.
     */
    private ActivityController<EditActivity> controller;

    /**
     * Opens the music panel on Wi-Fi over the playing video once Breeze is downloaded. The panel's
     * player runs as on a device: a call in the wrong state is an error.
     */
    private MediaPlayer openMusicOnWifi(ShadowMediaPlayer.MediaInfo breeze) throws Exception {
        awaitCloudTrack();
        File track = new File(CameraFileUtils.getMusicFilePath("Breeze"));
        // Registers the given track info for the Breeze file's data source, so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), breeze);
        wifi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("media_info", video());
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        await(() -> adapter().getVideoHolder(0) != null && adapter().getVideoHolder(0).prepared);
        activity.findViewById(R.id.item_music).performClick();
        await(() -> tool(R.id.rv_music) != null && ((RecyclerView) tool(R.id.rv_music)).getAdapter().getItemCount() == 2);
        String md5 = Md5Utils.fileMd5(new File(BackendServer.DATA, "music/Breeze.mp3"));
        await(() -> track.isFile() && md5.equals(Md5Utils.fileMd5(track)));
        describe(track);
        // The music fragment's player is read from its mediaPlayer field by reflection.
        MediaPlayer player = ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "mediaPlayer");
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        return player;
    }

    private void saveVideo() throws InterruptedException {
        tool(R.id.iv_back).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        // The success toast marks the save as finished.
        await(() -> activity.getString(R.string.success_saved_to_gallery).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trackChosenAgainAfterAPlaybackErrorPlays() throws Exception {
        // the track stops 300 ms in with a decoding error
        ShadowMediaPlayer.MediaInfo breeze = new ShadowMediaPlayer.MediaInfo(2000, 0);
        breeze.scheduleErrorAtOffset(300, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        MediaPlayer player = openMusicOnWifi(breeze);
        RecyclerView tracks = (RecyclerView) tool(R.id.rv_music);
        choose(tracks, 1);
        // 400 ms of looper time passes the error scheduled at 300 ms, putting the player into
        // ERROR.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowMediaPlayer.State.ERROR, shadowOf(player).getState());

        tracks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing none and then the track again must have the player playing after the error.
        tracks.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void trackPausedForASaveStaysStoppedWhenTheEditorComesBack() throws Exception {
        // A 600000 ms track cannot end on its own during the test.
        MediaPlayer player = openMusicOnWifi(new ShadowMediaPlayer.MediaInfo(600000, 0));
        choose((RecyclerView) tool(R.id.rv_music), 1);
        saveVideo();
        controller.pause().resume();
        // After the save and a pause and resume, the player must be back in IDLE, not restarted.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
    }

    @Test
    public void trackPlayingWithoutTheVideoStopsWithTheSave() throws Exception {
        MediaPlayer player = openMusicOnWifi(new ShadowMediaPlayer.MediaInfo(600000, 0));
        RecyclerView tracks = (RecyclerView) tool(R.id.rv_music);
        // "none" pauses the video; the track chosen again plays on its own
        choose(tracks, 1);
        // Choosing none and then the track again leaves the track playing on its own, the case
        // this save must stop.
        choose(tracks, 0);
        choose(tracks, 1);
        saveVideo();
        assertFalse(player.isPlaying());
    }
}
