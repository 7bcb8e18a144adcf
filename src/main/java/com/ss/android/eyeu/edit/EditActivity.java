/*
 * Hosts the editing screen for one media item: it reads the MediaInfo and position passed through
 * start(), builds an EditScreen for the views and an EditPresenter for the logic, and connects
 * each screen subject to the matching presenter action with subscribe. The screen also receives
 * the presenter as its video controller. Back presses are left to the screen, finishing first
 * releases the screen's fragments, and destruction empties the shared ImageCache.
 */
package com.ss.android.eyeu.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.MvpActivity;
import com.ss.android.eyeu.edit.cache.ImageCache;
import com.ss.android.eyeu.edit.medialib.illustrator.config.IllustratorLifecycle;
import com.ss.android.eyeu.model.MediaInfo;

public class EditActivity extends MvpActivity<EditPresenter, EditScreen> {

    private MediaInfo mediaInfo;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Must run before the screen and presenter are built, since they take mediaInfo and
        // position.
        parseIntent();
        screen = new EditScreen(this, mediaInfo);
        presenter = new EditPresenter(this, screen, position);
        // This call needs the presenter, and the presenter needs the screen, hence this order.
        screen.setVideoController(presenter);

        // Each line is the only route for that event.
        subscribe(screen.backSubject,presenter.closeAction());
        subscribe(screen.cropClickSubject,presenter.openCropAction());
        subscribe(screen.cropResultSubject,presenter.applyCropAction());
        subscribe(screen.cropSubject,presenter.closeCropAction());
        subscribe(screen.textClickSubject,presenter.openTextAction());
        subscribe(screen.textResultSubject,presenter.applyTextAction());
        subscribe(screen.textSubject,presenter.closeTextAction());
        subscribe(screen.graffitiClickSubject,presenter.openPainterAction());
        subscribe(screen.painterResultSubject,presenter.applyPainterAction());
        subscribe(screen.painterSubject,presenter.closePainterAction());
        subscribe(screen.stickerClickSubject, presenter.openStickerAction());
        subscribe(screen.musicClickSubject,presenter.openMusicAction());
        subscribe(screen.saveImageSubject,presenter.saveImageAction());
        subscribe(screen.shareSubject,presenter.shareAction());
        subscribe(screen.saveVideoSubject,presenter.saveVideoAction());
        subscribe(screen.deleteSubject,presenter.deleteAction());
        subscribe(screen.artFilterClickSubject,presenter.openArtFilterAction());
        subscribe(screen.artFilterSubject,presenter.closeArtFilterAction());
        subscribe(screen.artFilterResultSubject,presenter.applyArtFilterAction());
    }

    @Override
    protected void onResume() {
        super.onResume();
        IllustratorLifecycle.onActivityResumed(this);
    }

    /**
     * Without a media_info extra both fields keep their defaults, null and 0, and position is read
     * only when media_info is present.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("media_info")) {
            mediaInfo = (MediaInfo) intent.getSerializableExtra("media_info");
            position =  intent.getIntExtra("position",0);
        }
    }

    /**
     * The extra keys written here are the ones parseIntent reads back.
     */
    public static void start(Context context, MediaInfo mediaInfo, int position) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("media_info", mediaInfo);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }
    @Override
    protected void onDestroy() {
        // Empties the shared image cache when this screen is destroyed.
        ImageCache.getInstance().clearCache();
        super.onDestroy();

    }

    @Override
    public void finish() {
        screen.releaseFragments();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never finishes the activity by itself; the screen decides
        // what a back press does.
        screen.handleBack();
    }
}
