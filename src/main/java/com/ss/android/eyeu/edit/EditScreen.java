/*
 * Runs the editing screen for a pager of media pages: a top bar, a bottom tool bar, and an overlay
 * layer for stickers, text and drawing over the current page. Each button click is published on an
 * RxJava PublishSubject for a presenter to consume, and the presenter calls back the public open,
 * close, apply and log methods. The open methods show tool fragments in fragment_container behind
 * EditAnimation transitions, and the is*Mode flags keep at most one panel open at a time. The has*
 * flags record which edits exist, and updateSaveState switches between save mode (save button,
 * pager locked) and browse mode (share and delete). The MediaInfo of the current page loads
 * asynchronously, and captureEditLayer flattens everything into the bitmap that gets saved.
 */
package com.ss.android.eyeu.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bytedance.common.utility.LogHelper;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.ToastUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseScreen;
import com.ss.android.eyeu.common.util.DialogFactory;
import com.ss.android.eyeu.common.main.AppSettings;
import com.ss.android.eyeu.edit.animation.EditAnimation;
import com.ss.android.eyeu.edit.animation.TransitionListener;
import com.ss.android.eyeu.edit.artfilter.ArtFilterFragment;
import com.ss.android.eyeu.edit.artfilter.model.ArtFilter;
import com.ss.android.eyeu.edit.crop.CropFragment;
import com.ss.android.eyeu.edit.medialib.illustrator.stickers.AbsSticker;
import com.ss.android.eyeu.edit.medialib.illustrator.stickers.LayerFrameLayout;
import com.ss.android.eyeu.edit.medialib.illustrator.stickers.StickerImage;
import com.ss.android.eyeu.edit.medialib.illustrator.util.BitmapIO;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;
import com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils;
import com.ss.android.eyeu.edit.painter.PainterFragment;
import com.ss.android.eyeu.edit.sticker.StickerFragment;
import com.ss.android.eyeu.edit.text.TextFragment;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.gallery.MediaEntry;
import com.ss.android.eyeu.image.ImageLoader;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.rx.SubscriptionManager;
import com.ss.android.eyeu.share.SharePopupView;
import com.ss.android.eyeu.analytics.ExtendedEventLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class EditScreen extends BaseScreen {
    /**
     * Inflated from mSharePopupStub the first time sharePhoto runs with a network, and null before
     * that, which is why handleBack checks it for null.
     */
    private SharePopupView sharePopupView;

    /**
     * Emits once when the user leaves: at once outside save mode, or only after the discard dialog
     * is confirmed inside it.
     */
    PublishSubject<Void> backSubject = PublishSubject.create();
    /**
     * Carries the media type and a file Uri built from media.path of the page shown when share was
     * tapped.
     */
    PublishSubject<Pair<Integer, Uri>> shareSubject = PublishSubject.create();
    /**
     * Carries the MediaInfo and currentPage as read when the dialog's delete button is pressed,
     * not when the dialog opened.
     */
    PublishSubject<Pair<MediaInfo, Integer>> deleteSubject = PublishSubject.create();


    //ActionBar Subject
    PublishSubject<Void> filterClickSubject = PublishSubject.create();
    /**
     * The click subjects are typed Void and always emit null, so subscribers get only the signal
     * and should not read the value.
     */
    PublishSubject<Void> stickerClickSubject = PublishSubject.create();
    PublishSubject<Void> textClickSubject = PublishSubject.create();
    PublishSubject<Void> musicClickSubject = PublishSubject.create();
    PublishSubject<Void> graffitiClickSubject = PublishSubject.create();
    PublishSubject<Void> cropClickSubject = PublishSubject.create();
    /**
     * Passed to each new CropFragment through setup, so the cropped bitmap comes back on this
     * subject to whoever handles applyCropResult.
     */
    PublishSubject<Bitmap> cropResultSubject = PublishSubject.create();


    //Crop Subject
    PublishSubject<Void> cropSubject = PublishSubject.create();

    //Graffiti Subject
    PublishSubject<Bitmap> painterResultSubject = PublishSubject.create();
    /**
     * Both painter subjects go to PainterFragment.setup on the first open only; the fragment is
     * then reused, so later sessions emit on the same subjects.
     */
    PublishSubject<Void> painterSubject = PublishSubject.create();

    //Text Subject
    PublishSubject<Bitmap> textResultSubject = PublishSubject.create();
    /**
     * Handed to TextFragment.setup on the first text open and kept for the life of that fragment
     * instance.
     */
    PublishSubject<Void> textSubject = PublishSubject.create();

    //Save Image Subject
    PublishSubject<MediaInfo> saveImageSubject = PublishSubject.create();

    /**
     * The second element is the selected music only when it has a non-empty localPath; otherwise
     * it is null and the video is saved without music.
     */
    PublishSubject<Pair<MediaInfo, com.ss.android.eyeu.edit.music.MusicItem>> saveVideoSubject = PublishSubject.create();

    //ArtFilter
    PublishSubject<Void> artFilterSubject = PublishSubject.create();
    /**
     * Both art filter subjects go to ArtFilterFragment.init when the panel is first created in
     * openArtFilter.
     */
    PublishSubject<Bitmap> artFilterResultSubject = PublishSubject.create();
    PublishSubject<Void> artFilterClickSubject = PublishSubject.create();
    /**
     * Read from resources on the first openSticker and used as the square size each sticker icon
     * is loaded at.
     */
    private int stickerSize;

    /**
     * The tool fragments are created lazily on first open and afterwards only shown and hidden,
     * except cropFragment, which is removed and nulled on every closeCrop; releaseFragments nulls
     * them all.
     */
    private ArtFilterFragment artFilterFragment;
    private CropFragment cropFragment;
    private StickerFragment stickerFragment;
    private PainterFragment painterFragment;
    private TextFragment textFragment;
    private com.ss.android.eyeu.edit.music.MusicFragment musicFragment;

    /**
     * The has* flags record which kinds of edit are currently applied; updateSaveState ORs them to
     * choose save mode, and buildLogParams reports each one as a "true" or "false" string.
     */
    public boolean hasEmoji;
    public boolean hasMusic;
    public boolean hasText;
    public boolean hasGraffiti;
    public boolean hasRotation;
    public boolean hasArtFilter;

    @BindView(R.id.layout_content)
    FrameLayout mContentLayout;

    @BindView(R.id.layout_edit)
    FrameLayout mEditLayout;

    /**
     * Sized by applyLayerLayout to the media aspect ratio and centred; captureEditLayer draws it
     * into the bitmap that is saved or handed to crop and art filter.
     */
    @BindView(R.id.edit_layer)
    View mEditLayer;

    @BindView(R.id.layout_top)
    View mTopLayout;

    @BindView(R.id.layout_bottom_bar)
    View mBottomLayout;

    @BindView(R.id.pager)
    EditViewPager mPager;

    @BindView(R.id.emoji_sticker)
    com.ss.android.eyeu.edit.medialib.illustrator.view.StickersFrameLayout mEmojiLayout;

    @BindView(R.id.iv_back)
    View mBackView;

    @BindView(R.id.iv_share)
    View mShareView;

    @BindView(R.id.iv_delete)
    View mDeleteView;

    @BindView(R.id.item_filter)
    View mFilterView;

    @BindView(R.id.item_art_filter)
    View mArtFilterView;

    @BindView(R.id.item_sticker)
    View mStickerView;

    @BindView(R.id.item_text)
    View mTextView;

    @BindView(R.id.item_music)
    View mMusicView;

    @BindView(R.id.item_graffiti)
    View mPainterView;

    @BindView(R.id.tv_save)
    View mSaveView;

    @BindView(R.id.item_crop)
    View mCropView;

    @BindView(R.id.iv_text)
    ImageView mTextImage;

    /**
     * mTextImage, mPainterImage and mEmojiImage show flattened bitmaps of each overlay while a
     * panel covers or replaces the live layer.
     */
    @BindView(R.id.iv_painter)
    ImageView mPainterImage;

    @BindView(R.id.iv_emoji)
    ImageView mEmojiImage;

    @BindView(R.id.share_popup_stub)
    ViewStub mSharePopupStub;

    private FragmentActivity activity;
    private SubscriptionManager subscriptions;

    /**
     * True while text or painter editing has shrunk the content area; while set, chrome toggling
     * and the pager's own video play and pause events are ignored.
     */
    private boolean isEditing = false;
    /**
     * Updated only when a chrome animation ends, or at once by playVideoPage and pauseVideoPage
     * when they run animated.
     */
    private boolean isTopVisible = true;
    /**
     * Set for the 200 ms of a chrome fade so a second tap cannot start a competing animation.
     */
    private boolean isAnimating = false;

    /**
     * Null from setMediaList until loadMediaAt finishes; code that reads it straight after a page
     * change calls ensureMediaLoaded first.
     */
    private MediaInfo media;
    private List<MediaEntry> mediaList;
    private EditPagerAdapter pagerAdapter;
    /**
     * Set through setVideoController and used without a null check by the pager's play and pause
     * events, so it must be set before the pager can emit those; destroy clears it.
     */
    private EditPresenter playbackController;

    private int screenWidth;
    private int screenHeight;
    private int contentWidth;
    private int contentHeight;
    /**
     * Width divided by height of the current media; computeFitSize divides by it, and the
     * constructor overwrites this starting value from the MediaInfo it receives.
     */
    private float aspectRatio = 0.5625f;

    private com.ss.android.eyeu.edit.music.MusicItem selectedMusic;
    /**
     * Position 1 is treated as no music: buildLogParams logs "none" for it and the music selected
     * listener sets hasMusic false for it; clearEdits resets it to 1.
     */
    private int musicPosition = 1;
    /**
     * 120 dp in pixels, e.g. 360 px at density 3, taken off the screen height when text or painter
     * editing shrinks the content.
     */
    private int bottomBarHeight;
    private boolean isSaveMode = false;
    /**
     * Set by a sticker's delete listener so that the click which deleted the sticker does not also
     * toggle the chrome; the next toggleChrome call consumes and clears it.
     */
    private boolean skipToggle = false;

    /**
     * Index of the shown page, kept in step with the pager by onPageSelected and setMediaList and
     * used for every holder lookup.
     */
    private int currentPage = 0;

    /**
     * At most one of the mode flags is meant to be true: each open method except openCrop returns
     * early when another one is set, and handleBack routes to the close path of whichever is set.
     */
    private boolean isTextMode = false;
    private boolean isMusicMode = false;
    private boolean isStickerMode = false;
    private boolean isPainterMode = false;
    private boolean isCropMode = false;
    private boolean isArtFilterMode = false;

    /**
     * Backdrop colour for the edit area while the text, painter or art filter panel is open; each
     * close resets it to 0.
     */
    private int cropBackgroundColor;

    /**
     * One pair per placed sticker: the item and its position in the picker. A delete calls remove,
     * which drops the first equal pair, so two identical stickers at the same position still lower
     * the count by exactly one.
     */
    private List<Pair<com.ss.android.eyeu.edit.sticker.StickerItem, Integer>> stickers = new LinkedList<>();
    /**
     * The last volume applied to the video player, replayed by playVideoPage on every start and
     * reset to 1 by clearEdits.
     */
    private float volume = 1.0f;

    /**
     * The layout must already be set on the activity, since ButterKnife binds from its decor view;
     * the media list starts empty, so the pager shows nothing until setMediaList.
     */
    public EditScreen(FragmentActivity activity, MediaInfo mediaInfo) {
        this.activity = activity;
        this.mediaList = new ArrayList<>();
        this.media = mediaInfo;
        this.subscriptions = new SubscriptionManager();
        this.screenWidth = ScreenUtils.screenWidth;
        this.screenHeight = ScreenUtils.screenHeight;
        this.bottomBarHeight = DimenUtils.dp2px(activity, 120);
        // Seeds the aspect ratio from the MediaInfo passed in before any page has loaded its own
        // MediaInfo.
        updateAspectRatio(mediaInfo.width, mediaInfo.height);
        cropBackgroundColor = activity.getResources().getColor(R.color.editor_crop_bg);
        // Must come before setupViews, which wires listeners onto the bound views and would meet
        // null fields otherwise.
        ButterKnife.bind(this, activity.getWindow().getDecorView());
        setupViews();
    }


    /**
     * Needed before any video page plays, because the pager play and pause events, restoreLayout,
     * resumeVideo and pauseVideo all call into this controller.
     */
    public void setVideoController(EditPresenter controller) {
        this.playbackController = controller;
    }

    /**
     * Every subscription goes through the SubscriptionManager so that destroy can cancel them all
     * with one unsubscribeAll call.
     */
    private <T> void bindSubscription(Observable<T> observable, Action1<? super T> next) {
        subscriptions.subscribe(observable, next);
    }

    /*****************基础布局********************/
    private void setupViews() {
        pagerAdapter = new EditPagerAdapter(mediaList);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // setMediaList sets currentPage before it calls setCurrentItem, so when that call
                // selects the same index this guard skips it and the page is loaded only once, by
                // the explicit loadMediaAt.
                if (currentPage != position) {
                    currentPage = position;
                    loadMediaAt(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // A tap on any page toggles the top and bottom bars, unless toggleChrome is blocked by
        // editing, an animation or skipToggle.
        bindSubscription(pagerAdapter.tapSubject, v -> toggleChrome());
        bindSubscription(pagerAdapter.videoPlaySubject, c -> {
            // While text or painter editing is active, playback is driven by resumeVideo and
            // pauseVideo instead of the pager's own events.
            if (!isEditing) {
                playbackController.startVideo(c, true);
            }
        });
        bindSubscription(pagerAdapter.videoPauseSubject, c -> {
            if (!isEditing) {
                playbackController.stopVideo(c, true);
            }
        });

        // Stickers take no touches in browse mode; enterSaveMode makes them touchable and
        // exitSaveMode reverses it.
        mEmojiLayout.setTouchable(false);

        mBackView.setOnClickListener(view -> confirmDiscard());
        mShareView.setOnClickListener(view -> {
            // media may still be null while loadMediaAt is running, so it is loaded synchronously
            // before its type and path are read.
            ensureMediaLoaded();
            ExtendedEventLogger.logEventWithParams("editing_click_share_button", media.toAppLogParams());
            mEmojiLayout.deselectAll();
            shareSubject.onNext(new Pair<>(media.type, Uri.fromFile(
                new File(media.path))));
        });
        mDeleteView.setOnClickListener(view -> {
            ensureMediaLoaded();
            mEmojiLayout.deselectAll();
            // Type 3 picks the GIF message, type 2 the video message, and any other type the photo
            // message.
            int confirmMsg =
                media.type == 3 ? R.string.gallery_confirm_to_delete_this_gif :
                    media.type == 2 ? R.string.gallery_confirm_to_delete_this_video :
                        R.string.gallery_confirm_to_delete_this_photo;
            DialogFactory.createCustomDialog(activity)
                .setMessage(confirmMsg)
                .setTitle("")
                .setNegativeButton(R.string.cancel,
                    (dialog, which) -> {
                })
                .setPositiveButton(R.string.delete,
                    (dialog, which) -> {
                        ExtendedEventLogger.logEvent("editing_click_delete_button");
                        deleteSubject.onNext(new Pair<>(media, currentPage));
                    }).show();
        });
        mFilterView.setOnClickListener(view -> {
            mEmojiLayout.deselectAll();
            filterClickSubject.onNext(null);
        });

        mStickerView.setOnClickListener(view -> {
            ExtendedEventLogger.logEvent("editing_click_emoji_button");
            mEmojiLayout.deselectAll();
            stickerClickSubject.onNext(null);
        });
        mTextView.setOnClickListener(view -> {
            ExtendedEventLogger.logEvent("editing_click_text_button");
            mEmojiLayout.deselectAll();
            textClickSubject.onNext(null);
        });
        mMusicView.setOnClickListener(view -> {
            ExtendedEventLogger.logEvent("editing_click_music_button");
            mEmojiLayout.deselectAll();
            musicClickSubject.onNext(null);
        });
        mPainterView.setOnClickListener(view -> {
            ExtendedEventLogger.logEvent("editing_click_graffiti_button");
            mEmojiLayout.deselectAll();
            graffitiClickSubject.onNext(null);
        });
        mCropView.setOnClickListener(view -> {
            ExtendedEventLogger.logEvent("editing_click_rotate_button");
            mEmojiLayout.deselectAll();
            cropClickSubject.onNext(null);
        });

        mArtFilterView.setOnClickListener(view -> {
            if (media != null) {
                // The param is the string "true" only when the media is a person and its sticker
                // name is empty or "none"; the event is skipped while media is still null.
                ExtendedEventLogger.logEventWithStringParam("editing_click_art_button", "comic_mode", "" +
                    (media.isPerson && (TextUtils.isEmpty(media.stickerName) || media.stickerName.equals("none"))));
            }
            mEmojiLayout.deselectAll();
            artFilterClickSubject.onNext(null);
        });

        mEmojiLayout.setTouchEventListener(new LayerFrameLayout.TouchListener() {
            @Override
            public void onTouch() {}

            @Override
            public void onClick() {
                // When stickers are touchable in save mode they cover the page, so a plain click
                // on this layer stands in for a page tap.
                toggleChrome();
            }
        });

        mSaveView.setOnClickListener(view -> {
            mEmojiLayout.deselectAll();
            // Type 1 goes to the image save subject; every other type goes to the video save path,
            // with or without music.
            if (media.type == 1) {
                saveImageSubject.onNext(media);
            } else {
                if (selectedMusic != null && !TextUtils.isEmpty(selectedMusic.localPath)) {
                    saveVideoSubject.onNext(new Pair<>(media, selectedMusic));
                } else {
                    saveVideoSubject.onNext(new Pair<>(media, null));
                }
            }
        });

        // Hands the three views to the shared EditAnimation instance, whose hide, hideWithMargin
        // and show calls are used by the open and close methods.
        EditAnimation.getInstance().setViews(mTopLayout, mBottomLayout, mEditLayout);
    }

    /**
     * Builds the shared params with delta as save_time, logs one event per text colour, graffiti
     * colour, sticker and chosen art filter, adds text_number to the shared params, and logs the
     * save click event last so that it carries them.
     */
    public void logSave(long delta) {
        JSONObject params = buildLogParams(delta);
        if (textFragment != null && hasText) {
            Pair<Integer, Set<Integer>> pair = textFragment.collectTextInfo();
            try {
                params.put("text_number", pair.first);
            } catch (JSONException ignored) {}

            for (Integer color : pair.second) {
                ExtendedEventLogger.logEventWithIntParam("editing_save_text", "text_color", color);
            }
        }

        if (painterFragment != null && hasGraffiti) {
            Set<Integer> colors = painterFragment.collectUsedColors();
            if (colors != null) {
                for (int color : colors) {
                    ExtendedEventLogger.logEventWithIntParam("editing_save_graffiti", "graffiti_color", color);
                }
            }
        }

        if (hasEmoji) {
            List<JSONObject> emojiParams = buildEmojiParams();
            if (emojiParams != null) {
                for (JSONObject param : emojiParams) {
                    ExtendedEventLogger.logEventWithParams("editing_save_emoji", param);
                }
            }
        }

        if (artFilterFragment != null && hasArtFilter) {
            String selectedName = artFilterFragment.getSelectedFilterName();
            if (!TextUtils.isEmpty(selectedName)) {
                ExtendedEventLogger.logEventWithStringParam("editing_save_art", "art_filter_name", selectedName);
            }
        }

        ExtendedEventLogger.logEventWithParams("editing_click_save_button", params);
    }

    /**
     * Works like logSave with cancel event names, but passes -1 so save_time is left out;
     * confirmDiscard calls it only when a save-mode discard is confirmed.
     */
    public void logCancel() {
        JSONObject params = buildLogParams(-1);
        if (textFragment != null && hasText) {
            Pair<Integer, Set<Integer>> pair = textFragment.collectTextInfo();
            try {
                params.put("text_number", pair.first);
            } catch (JSONException ignored) {}

            for (Integer color : pair.second) {
                ExtendedEventLogger.logEventWithIntParam("editing_cancel_text", "text_color", color);
            }
        }

        if (painterFragment != null && hasGraffiti) {
            Set<Integer> colors = painterFragment.collectUsedColors();
            if (colors != null) {
                for (int color : colors) {
                    ExtendedEventLogger.logEventWithIntParam("editing_cancel_graffiti", "graffiti_color", color);
                }
            }
        }

        if (hasEmoji) {
            List<JSONObject> emojiParams = buildEmojiParams();
            if (emojiParams != null) {
                for (JSONObject param : emojiParams) {
                    ExtendedEventLogger.logEventWithParams("editing_cancel_emoji", param);
                }
            }
        }

        if (artFilterFragment != null && hasArtFilter) {
            String selectedName = artFilterFragment.getSelectedFilterName();
            if (!TextUtils.isEmpty(selectedName)) {
                ExtendedEventLogger.logEventWithStringParam("editing_cancel_art", "art_filter_name", selectedName);
            }
        }

        ExtendedEventLogger.logEventWithParams("editing_click_cancel_button", params);
    }

    /**
     * A delta of -1 means no save time. The music name needs selectedMusic to be non-null whenever
     * musicPosition is not 1; the selected listener sets both together and clearEdits resets both
     * together. A JSONException stops further fields from being added, and the params built so far
     * are still returned.
     */
    private JSONObject buildLogParams(long delta) {
        JSONObject params = media.toAppLogParams();
        try {
            params.put("music_name", musicPosition == 1 ? "none" : selectedMusic.name);
            params.put("music_position", musicPosition);
            if (delta != -1) {
                params.put("save_time", delta);
            }
            params.put("graffiti", "" + hasGraffiti);
            params.put("text", "" + hasText);
            params.put("music", "" + hasMusic);
            params.put("emoji", "" + hasEmoji);
            params.put("emoji_number", mEmojiLayout.getChildCount());
            params.put("art", "" + hasArtFilter);
            params.put("rotate", "" + hasRotation);
        } catch (JSONException e) {
            com.bytedance.article.common.utility.Logger.e("EditScreen", Log.getStackTraceString(e));
        }

        return params;
    }

    /**
     * The tag is "all" when the picked position is past the sticker fragment's recommendedCount,
     * and "recommend" otherwise. This needs stickerFragment to exist whenever the sticker list is
     * non-empty, which holds because stickers are only added through that fragment.
     */
    private List<JSONObject> buildEmojiParams() {
        // With recommendedCount 10, a sticker picked at position 12 is tagged "all" and one at
        // position 10 is tagged "recommend", because the comparison is strictly greater.
        int count = stickers.size();
        List<JSONObject> params = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JSONObject param = new JSONObject();
            Pair<com.ss.android.eyeu.edit.sticker.StickerItem, Integer> stickerInfo = stickers.get(i);
            try {
                param.put("emoji_name", stickerInfo.first.path);
                param.put("emoji_tag", stickerInfo.second > stickerFragment.recommendedCount ? "all" : "recommend");
                param.put("emoji_position", stickerInfo.second);
            } catch (JSONException e) {
                LogHelper.e("EditScreen", Log.getStackTraceString(e));
            }
            params.add(param);
        }
        return params;
    }

    /***************ArtFilter******************/
    public void openArtFilter() {
        // A 160 dp margin is used here, against 120 dp for text and painter. The current stickers
        // are flattened into mEmojiImage so they stay visible while the live layer is hidden. A
        // panel that already exists gets a fresh capture of the layer before the animation starts.
        if (isCropMode || isTextMode || isMusicMode || isStickerMode || isPainterMode) {
            return;
        }

        // Returns null when there are no stickers, which clears mEmojiImage instead of leaving an
        // older snapshot in it.
        Bitmap bitmap = captureEmojiLayer();
        mEmojiImage.setImageBitmap(bitmap);
        int margin = DimenUtils.dp2px(activity, 160);
        if (artFilterFragment != null) {
            // The third argument is 0 when a filter is already applied and 1 otherwise.
            artFilterFragment.showSelection(captureEditLayer(false), media, hasArtFilter ? 0 : 1);
        }
        EditAnimation.getInstance().hideWithMargin(margin, new TransitionListener() {
            @Override
            public void onOpenStart() {
                mEmojiImage.setVisibility(View.VISIBLE);
                mEmojiLayout.setVisibility(View.INVISIBLE);
                isArtFilterMode = true;
                mPager.setEnabled(false);

                // Paging and taps stay locked until onCloseComplete and, in save mode, until save
                // mode ends.
                pagerAdapter.setTapEnabled(false);
            }

            @Override
            public void onOpenEnd() {
                if (artFilterFragment == null) {
                    List<ArtFilter> filters = new ArrayList<>();
                    // The list starts with the original image entry built from media.path,
                    // followed by the remote filters when the settings have any and the preset
                    // list otherwise.
                    filters.add(new ArtFilter(media.path,
                        activity.getString(R.string.original_image), ""));
                    if (AppSettings.getInstance().hasArtFilters()) {
                        filters.addAll(AppSettings.getInstance().getArtFilters());
                    } else {
                        filters.addAll(ArtFilter.getPreset());
                    }

                    // Marks the first entry after the original as selected, so the list needs at
                    // least one filter besides the original or get(1) throws.
                    filters.get(1).selected = true;
                    FragmentManager manager = activity.getSupportFragmentManager();
                    artFilterFragment
                        = new ArtFilterFragment();
                    artFilterFragment.init(artFilterSubject, artFilterResultSubject, filters, captureEditLayer(false), media);
                    manager.beginTransaction().add(R.id.fragment_container, artFilterFragment).show(artFilterFragment).commit();
                } else {
                    activity.getSupportFragmentManager().beginTransaction().show(artFilterFragment).commit();
                }
                mEditLayout.setBackgroundColor(cropBackgroundColor);
            }

            @Override
            public void onOpenComplete() {

            }
        });
    }

    /**
     * Animates the art filter panel out, then hides its fragment. artFilterFragment must already
     * exist. Paging, taps and zoom are only restored when no edit is pending, because save mode
     * keeps them locked.
     */
    public void closeArtFilter() {
        artFilterFragment.animateOut(new TransitionListener() {
            @Override
            public void onCloseStart() {
                // With no filter applied, the flattened sticker snapshot is shown during the close
                // animation so the stickers do not flicker.
                if (!hasArtFilter) {
                    mEmojiImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCloseEnd() {
                try {
                    activity.getSupportFragmentManager().beginTransaction().hide(artFilterFragment).commit();
                } catch (Throwable t) {
                    LogHelper.e("EditScreen", Log.getStackTraceString(t));
                }
                isArtFilterMode = false;
                mEditLayout.setBackgroundColor(0);
                if (artFilterFragment != null) {
                    // Gives the panel a null capture and null media while it is hidden, and resets
                    // its selection from hasArtFilter.
                    artFilterFragment.showSelection(null, null, hasArtFilter ? 0 : 1);
                }
            }

            @Override
            public void onCloseComplete() {
                // Swaps the flattened sticker snapshot back for the live, editable sticker layer.
                mEmojiImage.setVisibility(View.INVISIBLE);
                mEmojiLayout.setVisibility(View.VISIBLE);
                if (!isSaveMode) {
                    enableImageZoom();
                    mPager.setEnabled(true);

                    pagerAdapter.setTapEnabled(true);
                }
            }
        });
    }

    /**
     * Outside save mode there is nothing to lose, so back is emitted at once and no cancel event
     * is logged; in save mode the keep button does nothing.
     */
    private void confirmDiscard() {
        mEmojiLayout.deselectAll();
        if (isSaveMode) {
            DialogFactory.createCustomDialog(activity)
                .setMessage(R.string.discard_edit)
                .setNegativeButton(R.string.keep_shot,
                    (dialog, which) -> {})
                .setPositiveButton(R.string.discard_shot,
                    (dialog, which) -> {
                        logCancel();
                        backSubject.onNext(null);
                    }).show();
        } else {
            backSubject.onNext(null);
        }
    }

    //捕获渲染后的图片
    private Bitmap captureEmojiLayer() {
        // Draws the sticker layer at its laid-out size, so it needs a layout pass first, since
        // createBitmap rejects a zero width or height; it returns null when there are no stickers.
        Bitmap bitmap = null;
        if (hasEmoji) {
            bitmap = Bitmap.createBitmap(mEmojiLayout.getWidth(), mEmojiLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            mEmojiLayout.draw(canvas);
        }
        return bitmap;
    }

    /*********************页面管理**********************/
    public void setMediaList(List<MediaEntry> list, int focusPosition) {
        // A null or empty list is ignored, and the previous list, page and media stay as they
        // were.
        if (list != null && !list.isEmpty()) {
            // a copy: the presenter changes its list off the main thread
            mediaList = new ArrayList<>(list);
            pagerAdapter.setMediaItems(mediaList);
            // Cleared so that nothing reads the previous page's MediaInfo before loadMediaAt
            // delivers the new one.
            media = null;
            currentPage = focusPosition;
            mPager.setCurrentItem(currentPage, false);
            loadMediaAt(currentPage);
        }
    }

    /**
     * Shorthand that passes true for showCoverImage.
     */
    public void playVideoPage(EditPagerAdapter.VideoViewHolder holder, boolean animated) {
        playVideoPage(holder, animated, true);
    }

    public void playVideoPage(EditPagerAdapter.VideoViewHolder holder, boolean animated,
        boolean showCoverImage) {
        // An animated start hides both bars at once and records that they are hidden, so the next
        // tap shows them again.
        if (animated) {
            this.mTopLayout.setVisibility(View.INVISIBLE);
            this.mBottomLayout.setVisibility(View.INVISIBLE);
            isTopVisible = false;
        }
        if (showCoverImage) {
            holder.playButton.setVisibility(View.INVISIBLE);
        }
        holder.videoView.setVisibility(View.VISIBLE);
        holder.videoView.start();

        // Reapplies the stored volume on each start so that a level chosen in the music panel
        // carries over to the new playback.
        setVideoVolume(volume);

        holder.playing = true;
        // Paging is locked while a video plays, and pauseVideoPage unlocks it; background music
        // resumes and pauses together with the video.
        this.mPager.setEnabled(false);
        if (musicFragment != null) {
            musicFragment.resumeMusic();
        }
    }

    /**
     * Shorthand that passes true for showPlayIcon.
     */
    public void pauseVideoPage(EditPagerAdapter.VideoViewHolder holder, boolean animated) {
        pauseVideoPage(holder, animated, true);
    }

    public void pauseVideoPage(EditPagerAdapter.VideoViewHolder holder, boolean animated,
        boolean showPlayIcon) {
        if (animated) {
            // animateChrome can leave a bar at alpha 0, so alpha is restored here as well as
            // visibility; otherwise a VISIBLE bar would stay invisible.
            if (this.mTopLayout.getAlpha() == 0f) {
                this.mTopLayout.setAlpha(1f);
            }

            // The bottom bar is brought back only for mediaSource 2, matching updateBottomBar,
            // which hides it for type 2 media from any other source.
            if (media != null && media.mediaSource == 2) {
                if (this.mBottomLayout.getAlpha() == 0f) {
                    this.mBottomLayout.setAlpha(1f);
                }
                this.mBottomLayout.setVisibility(View.VISIBLE);
            }
            this.mTopLayout.setVisibility(View.VISIBLE);
            isTopVisible = true;
        }
        if (showPlayIcon) {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        holder.videoView.pause();
        holder.coverImage.setVisibility(View.VISIBLE);
        holder.videoView.setVisibility(View.INVISIBLE);
        holder.playing = false;
        this.mPager.setEnabled(true);
        if (musicFragment != null) {
            musicFragment.pauseMusic();
        }
    }

    /**
     * Type 3 media, and type 2 media whose mediaSource is not 2, get no bottom bar. Type 1 shows
     * crop and art filter and hides music, type 2 shows only music, a null info changes nothing,
     * and other types keep whatever items were shown before.
     */
    private void updateBottomBar(MediaInfo info) {
        if (info != null) {
            if (info.type == 3 || (info.type == 2 && info.mediaSource != 2)) {
                mBottomLayout.setVisibility(View.INVISIBLE);
            } else {
                mBottomLayout.setVisibility(View.VISIBLE);
                if (info.type == 1) {
                    mMusicView.setVisibility(View.GONE);
                    mCropView.setVisibility(View.VISIBLE);
                    mArtFilterView.setVisibility(View.VISIBLE);
                } else if (info.type == 2) {
                    mMusicView.setVisibility(View.VISIBLE);
                    mCropView.setVisibility(View.GONE);
                    mArtFilterView.setVisibility(View.GONE);
                }
            }

        }
    }

    private void toggleChrome() {
        if (skipToggle) {
            skipToggle = false;
            return;
        }

        // Taps are dropped while editing or while a fade is running instead of being queued.
        if (isEditing || isAnimating) {
            return;
        } else {
            animateChrome(!isTopVisible);
        }
    }

    /**
     * Loads the MediaInfo on a background scheduler, then sets media and the aspect ratio and
     * applies the layout and bottom bar on the observed scheduler, the UI thread that reads them.
     * Until then media is null (setMediaList resets it), and ensureMediaLoaded loads it at once.
     */
    private void loadMediaAt(int index) {
        // The entry is read at the time this runs on the IO scheduler, and a null MediaInfo emits
        // nothing to the subscriber, so media stays null and ensureMediaLoaded loads it on demand
        // later.
        Observable.just(index)
            .map(new Func1<Integer, MediaInfo>() {
                @Override
                public MediaInfo call(Integer pos) {
                    MediaEntry entry = mediaList.get(pos);
                    MediaInfo info = GalleryManager.getInstance().
                        loadMediaInfo(activity, entry.path, entry.type);
                    if (info != null) {
                        LogHelper.d("EditScreen", "mediaInfo --> " + info.toAppLogParams());

                        return info;
                    }
                    return null;
                }
            })
            .subscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(info -> {
                if (info != null) {
                    media = info;
                    updateAspectRatio(media.width, media.height);
                    applyLayerLayout();
                    updateBottomBar(media);
                }
            }, e -> {
                LogHelper.e("EditScreen", Log.getStackTraceString(e));
            });
    }

    private void updateAspectRatio(int width, int height) {
        // For example a 1080 x 1920 medium gives 0.5625, which computeFitSize then uses to derive
        // the fitted height from the width.
        float ratio = (float)width / (float)height;
        try {
            aspectRatio = ratio;
        } catch (Throwable t) {
            aspectRatio = 0.5625f;
        }
    }

    private void animateChrome(boolean show) {
        // The listeners below read media.type on every frame, so media must be loaded before the
        // animation starts.
        ensureMediaLoaded();
        ValueAnimator animator = ValueAnimator.ofFloat(show ? 0 : 1, show ? 1 : 0)
            .setDuration(200);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            mTopLayout.setAlpha(value);
            // The bottom bar is left alone for type 3 media, since updateBottomBar keeps it hidden
            // for that type.
            if (media.type != 3) {
                mBottomLayout.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
                // Visibility turns on when a fade-in starts and off only after a fade-out ends, so
                // the bars stay drawn while their alpha changes.
                if (show) {
                    mTopLayout.setVisibility(View.VISIBLE);
                    if (media.type != 3) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
                if (!show) {
                    mTopLayout.setVisibility(View.INVISIBLE);
                    if (media.type != 3) {
                        mBottomLayout.setVisibility(View.INVISIBLE);
                    }
                }
                isTopVisible = show;
            }
        });
        animator.start();
    }

    /**
     * setContentSize only computes contentWidth and contentHeight, so callers must follow with
     * applyContentSize, as closeText and closePainter do. In browse mode a video page that is not
     * playing is handed to stopVideo without animation.
     */
    private void restoreLayout() {
        setContentSize(screenWidth, screenHeight);
        mTopLayout.setVisibility(View.VISIBLE);
        isEditing = false;
        if (!isSaveMode && media != null && media.type == 2) {
            EditPagerAdapter.VideoViewHolder holder = pagerAdapter.getVideoHolder(currentPage);
            if (holder != null && !holder.playing) {
                playbackController.stopVideo(holder, false);
            }
        }
    }

    private void enterInlineEdit() {
        ensureMediaLoaded();
        // The content area is fitted into the screen minus the bottom bar; for videos the new size
        // is applied later, in the panel's onOpenComplete.
        setContentSize(screenWidth, screenHeight - bottomBarHeight);
        disableImageZoom();
        isEditing = true;
    }

    private void disableImageZoom() {
        if (media != null && media.type == 1) {
            EditPagerAdapter.PhotoViewHolder holder = pagerAdapter.getPhotoHolder(currentPage);
            if (holder != null) {
                // Scale returns to 1 before zoom is turned off, so the photo sits at its base size
                // under the overlay being drawn or placed.
                holder.photoView.setScale(1);
                holder.photoView.setZoomable(false);
            }
        }
    }

    private void enableImageZoom() {
        if (media != null && media.type == 1) {
            EditPagerAdapter.PhotoViewHolder holder = pagerAdapter.getPhotoHolder(currentPage);
            if (holder != null) {
                holder.photoView.setZoomable(true);
            }
        }
    }

    private void resumeVideo() {
        if (media != null && media.type == 2) {
            EditPagerAdapter.VideoViewHolder holder = pagerAdapter.getVideoHolder(currentPage);
            // Only a prepared, paused video with a video view is started; in any other state the
            // call does nothing.
            if (holder != null && holder.prepared && !holder.playing && holder.videoView != null) {
                playbackController.startVideo(holder, false);
            }
        }
    }

    private void pauseVideo() {
        if (media != null && media.type == 2) {
            EditPagerAdapter.VideoViewHolder holder = pagerAdapter.getVideoHolder(currentPage);
            if (holder != null && holder.playing && holder.videoView != null) {
                playbackController.stopVideo(holder, false);
            }
        }
    }

    /**
     * Fits the aspect ratio into the bounds. With ratio 0.5625, width 1080 and height 1560, the
     * fitted height 1080 / 0.5625 rounds to 1920, which is 360 over, so the width becomes 1560 x
     * 0.5625 + 0.5 = 878 and the result is (878, 1560). An overshoot of 2 px or less keeps the
     * full width and only clamps the height, which absorbs rounding; ratio 1.0 at width 1080 fits
     * as (1080, 1080).
     */
    private Pair<Integer, Integer> computeFitSize(int maxWidth, int maxHeight) {
        LogHelper.d("EditScreen", "maxWidth:\t" + maxWidth);
        LogHelper.d("EditScreen", "maxHeight:\t" + maxHeight);

        int targetHeight;
        int targetWidth;

        int fitHeight = (int)((maxWidth / aspectRatio) + 0.5f);
        LogHelper.d("EditScreen", "calculate\t" + fitHeight);
        if (fitHeight - maxHeight > 0) {
            if (fitHeight - maxHeight > 2) {
                targetWidth = (int) ((maxHeight * aspectRatio) + 0.5f);
            } else {
                targetWidth = maxWidth;
            }
            targetHeight = maxHeight;
        } else {
            targetWidth = maxWidth;
            targetHeight = fitHeight;
        }

        LogHelper.d("EditScreen", "targetWidth\t" + targetWidth);
        LogHelper.d("EditScreen", "targetHeight\t" + targetHeight);
        return new Pair<>(targetWidth, targetHeight);
    }

    private void applyLayerLayout() {
        // Fits the layer into the full screen and centres it; a dimension equal to the screen
        // becomes MATCH_PARENT, so (1080, 1080) on a 1080-wide screen gives a MATCH_PARENT width
        // and a 1080 px height.
        Pair<Integer, Integer> size = computeFitSize(screenWidth, screenHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mEditLayer.getLayoutParams();
        params.width = size.first;
        params.height = size.second;
        params.gravity = Gravity.CENTER;

        if (params.width == screenWidth) {
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        if (params.height == screenHeight) {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        mEditLayer.setLayoutParams(params);
    }

    /**
     * Only stores the fitted size in contentWidth and contentHeight, with MATCH_PARENT (-1) for a
     * dimension that fills its bound; text and painter setup receive these values as they stand,
     * so they may get -1 instead of a pixel count.
     */
    private void setContentSize(int maxWidth, int maxHeight) {
        Pair<Integer, Integer> size = computeFitSize(maxWidth, maxHeight);
        this.contentWidth = size.first;
        this.contentHeight = size.second;

        if (contentWidth == maxWidth) {
            contentWidth = FrameLayout.LayoutParams.MATCH_PARENT;
        }

        if (contentHeight == maxHeight) {
            contentHeight = FrameLayout.LayoutParams.MATCH_PARENT;
        }

    }

    /**
     * Replaces the shown photo with the given bitmap at scale 1 with zoom off; it does nothing
     * when the adapter has no photo holder for the current page.
     */
    public void showBitmap(Bitmap bitmap) {
        EditPagerAdapter.PhotoViewHolder holder = pagerAdapter.getPhotoHolder(currentPage);
        if (holder != null) {
            holder.photoView.setScale(1);
            holder.photoView.setZoomable(false);
            holder.photoView.setImageBitmap(bitmap);
        }
    }

    /******************编辑模块管理*****************/
    public void openCrop() {
        // A new CropFragment is built on every open from media.path and a capture of the layer as
        // shown, without rotation or watermark, and closeCrop removes it again.
        ensureMediaLoaded();

        EditAnimation.getInstance().hide(new TransitionListener() {
            @Override
            public void onOpenStart() {
                isCropMode = true;
                mPager.setEnabled(false);
                pagerAdapter.setTapEnabled(false);
            }

            @Override
            public void onOpenEnd() {
                FragmentManager manager = activity.getSupportFragmentManager();
                cropFragment = new CropFragment();
                cropFragment.setup(media.path, captureEditLayer(false), cropResultSubject, cropSubject);
                manager.beginTransaction().add(R.id.fragment_container, cropFragment).show(cropFragment).commit();
            }
        });
    }

    /**
     * Loads the current entry synchronously on the calling thread. It needs a non-empty list and
     * an in-range currentPage, and media stays null if the loader returns null.
     */
    private void ensureMediaLoaded() {
        if (media == null) {
            //load content
            MediaEntry entry = mediaList.get(currentPage);
            media = GalleryManager.getInstance().loadMediaInfo(activity, entry.path,
                entry.type);
        }
    }

    public void closeCrop() {
        try {
            // The fragment is removed instead of hidden, and the field is nulled so that the next
            // openCrop starts clean; a failed commit is logged and the state below is still reset.
            activity.getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        } catch (Throwable t) {
            LogHelper.e("EditScreen", Log.getStackTraceString(t));
        }
        this.cropFragment = null;
        isCropMode = false;
        // Save mode keeps paging and taps locked, so they are released only in browse mode; this
        // rule is repeated in every close path.
        if (!isSaveMode) {
            mPager.setEnabled(true);
            pagerAdapter.setTapEnabled(true);
        }
        EditAnimation.getInstance().show();
    }

    /**
     * Drops every overlay and every edit flag, including rotation, resets the art filter
     * selection, returns to browse mode and gives the content layout its full size back.
     */
    public void resetState() {
        clearEdits();
        hasEmoji = false;
        hasMusic = false;
        hasText = false;
        hasGraffiti = false;
        hasRotation = false;
        hasArtFilter = false;
        if (artFilterFragment != null) {
            artFilterFragment.reset();
        }
        exitSaveMode();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(params);
    }

    /**
     * Treats a crop as a fresh base: overlays and other flags are cleared, hasRotation is set, and
     * the layer is re-fitted to the bitmap's aspect ratio. The size change is written to a clone
     * of media, so the MediaInfo object held before keeps its own width and height.
     */
    public void applyCropResult(Bitmap bitmap) {
        clearEdits();
        hasEmoji = false;
        hasMusic = false;
        hasText = false;
        hasGraffiti = false;
        hasArtFilter = false;
        hasRotation = true;
        if (artFilterFragment != null) {
            artFilterFragment.reset();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(params);
        updateAspectRatio(bitmap.getWidth(), bitmap.getHeight());
        applyLayerLayout();
        enterSaveMode();
        media = media.clone();
        media.width = bitmap.getWidth();
        media.height = bitmap.getHeight();
    }

    /**
     * Clears the overlays but leaves every has* flag unchanged, and makes sure save mode is on.
     */
    public void resetToSaveMode() {
        clearEdits();
        enterSaveMode();
    }

    /**
     * Resets overlay content only: stickers, text, drawing, music and the flattened images. The
     * has* flags are left for the callers to set.
     */
    private void clearEdits() {
        mEmojiLayout.removeAllViews();

        if (textFragment != null) {
            textFragment.resetText();
        }

        if (stickerFragment != null) {
            stickerFragment.scrollToTop();
        }

        if (painterFragment != null) {
            painterFragment.resetPainter();
        }

        if (musicFragment != null) {
            musicFragment.stopMusic();
        }
        stickers.clear();
        mTextImage.setImageDrawable(null);
        mPainterImage.setImageDrawable(null);
        mEmojiImage.setImageDrawable(null);

        mTextImage.setVisibility(View.INVISIBLE);
        mPainterImage.setVisibility(View.INVISIBLE);
        mEmojiImage.setVisibility(View.INVISIBLE);
        musicPosition = 1;
        selectedMusic = null;
        volume = 1;
    }

    public void openText() {
        if (isStickerMode || isMusicMode || isPainterMode || isCropMode || isArtFilterMode) {
            return;
        }

        Bitmap bitmap = captureEmojiLayer();
        mEmojiImage.setImageBitmap(bitmap);
        int margin = DimenUtils.dp2px(activity, 120);
        // Panel open sequence: onOpenStart shrinks the content through enterInlineEdit, so that
        // contentWidth and contentHeight are ready when onOpenEnd passes them to the fragment;
        // onOpenComplete applies the size for videos and hides the flattened text image while the
        // fragment shows the live text.
        EditAnimation.getInstance().hideWithMargin(margin, new TransitionListener() {

            @Override
            public void onOpenStart() {
                mEmojiImage.setVisibility(View.VISIBLE);
                mEmojiLayout.setVisibility(View.INVISIBLE);
                enterInlineEdit();
                isTextMode = true;
                mPager.setEnabled(false);

                pagerAdapter.setTapEnabled(false);
            }

            @Override
            public void onOpenEnd() {
                if (textFragment == null) {
                    FragmentManager manager = activity.getSupportFragmentManager();
                    textFragment = new TextFragment();
                    textFragment.setup(contentWidth, contentHeight, textResultSubject, textSubject);
                    manager.beginTransaction().add(R.id.fragment_container, textFragment).show(textFragment).commit();
                } else {
                    activity.getSupportFragmentManager().beginTransaction().show(textFragment).commit();
                    // A reused fragment gets the current canvas size, since a page change or a
                    // crop can change the fitted content size between opens.
                    textFragment.setCanvasSize(contentWidth, contentHeight);
                }
                mEditLayout.setBackgroundColor(cropBackgroundColor);
            }

            @Override
            public void onOpenComplete() {
                if (media != null && media.type == 2) {
                    applyContentSize();
                }
                mTextImage.setVisibility(View.INVISIBLE);
                resumeVideo();
            }
        });
    }

    public void openSticker() {
        if (isTextMode || isMusicMode || isPainterMode || isCropMode || isArtFilterMode) {
            return;
        }
        String sceneType;
        if (media != null) {
            sceneType = media.scene;
        } else {
            sceneType = null;
        }
        // A missing or empty scene falls back to "NONE" before it is handed to the picker.
        if (TextUtils.isEmpty(sceneType)) {
            sceneType = "NONE";
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            stickerSize = activity.getResources().getDimensionPixelSize(R.dimen.media_stickers_default_image_size);
            manager.beginTransaction().add(R.id.fragment_container, stickerFragment).show(stickerFragment).commit();
            stickerFragment.setSceneType(sceneType);
            // Runs when the picker closes itself, and also through handleBack, which calls
            // notifyEditCallback; it hides the picker and restores browsing unless save mode holds
            // the lock.
            stickerFragment.setCallback(() -> {
                manager.beginTransaction().hide(stickerFragment).commit();
                mTopLayout.setVisibility(View.VISIBLE);
                if (!isSaveMode) {
                    enableImageZoom();
                    mPager.setEnabled(true);

                    pagerAdapter.setTapEnabled(true);
                }
                isStickerMode = false;
            });
            stickerFragment.setStickerListener((sticker, position) -> {
                try {
                    // Each pick loads the icon with Glide at stickerSize square; only a non-null
                    // bitmap adds a sticker, records its (item, position) pair and enters save
                    // mode, and a load that throws is logged and skipped.
                    ImageLoader.with(activity)
                        .asBitmap()
                        .load(sticker.icon)
                        .override(stickerSize, stickerSize)
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(final Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                if (bitmap != null) {
                                    hasEmoji = true;
                                    StickerImage image = new StickerImage();
                                    image.bitmap = bitmap;
                                    Pair<com.ss.android.eyeu.edit.sticker.StickerItem, Integer> pair = new Pair<>(sticker,
                                        position);
                                    stickers.add(pair);
                                    mEmojiLayout.addSticker(AbsSticker.StickersType.IMAGE, image).setDeleteListener(() -> {
                                        stickers.remove(pair);
                                        // hasEmoji is recomputed from the layer's children, not
                                        // from the stickers list.
                                        hasEmoji = mEmojiLayout.getChildCount() > 0;
                                        skipToggle = true;
                                        // Removing the last edit of any kind makes updateSaveState
                                        // leave save mode.
                                        updateSaveState();
                                    });
                                    if (!isSaveMode) {
                                        enterSaveMode();
                                    }
                                }
                            }
                        });
                } catch (Throwable t) {
                    LogHelper.e("EditScreen", Log.getStackTraceString(t));
                }
            });
        } else {
            stickerFragment.setSceneType(sceneType);
            manager.beginTransaction().show(stickerFragment).commit();
        }
        mTopLayout.setVisibility(View.INVISIBLE);
        mPager.setEnabled(false);

        pagerAdapter.setTapEnabled(false);
        resumeVideo();
        disableImageZoom();
        isStickerMode = true;
    }

    public void openMusic() {
        if (isTextMode || isPainterMode || isStickerMode || isCropMode || isArtFilterMode) {
            return;
        }

        FragmentManager manager = activity.getSupportFragmentManager();
        if (musicFragment == null) {
            musicFragment = new com.ss.android.eyeu.edit.music.MusicFragment();
            manager.beginTransaction().add(R.id.fragment_container, musicFragment).show(musicFragment).commit();
            // The back path hides the panel but leaves any chosen music in place; handleBack
            // reaches it through notifyBackClicked.
            musicFragment.setBackClickListener(() -> {
                manager.beginTransaction().hide(musicFragment).commit();
                isMusicMode = false;
                if (!isSaveMode) {
                    mPager.setEnabled(true);
                    pagerAdapter.setTapEnabled(true);
                }
            });

            musicFragment.setVolumeListener(f -> setVideoVolume(f));

            musicFragment.setSelectedListener((item, position) -> {
                // Choosing position 1 clears hasMusic but still stores the item and position, and
                // updateSaveState may then leave save mode.
                hasMusic = position != 1;
                selectedMusic = item;
                musicPosition = position;
                updateSaveState();
            });
        } else {
            manager.beginTransaction().show(musicFragment).commit();
        }
        resumeVideo();
        isMusicMode = true;
        mPager.setEnabled(false);

        pagerAdapter.setTapEnabled(false);
    }

    /**
     * Idempotent. Save replaces share and delete, stickers become touchable, and paging and taps
     * are locked so that edits stay tied to one page.
     */
    public void enterSaveMode() {
        if (isSaveMode) {
            return;
        }
        isSaveMode = true;
        mSaveView.setVisibility(View.VISIBLE);
        mShareView.setVisibility(View.INVISIBLE);
        mDeleteView.setVisibility(View.INVISIBLE);
        mEmojiLayout.setTouchable(true);

        pagerAdapter.setTapEnabled(false);
        mPager.setEnabled(false);
    }

    /**
     * Idempotent reverse of enterSaveMode; it also clears isEditing, pauses a playing video and
     * lets the photo zoom again.
     */
    public void exitSaveMode() {
        if (!isSaveMode) {
            return;
        }
        isSaveMode = false;
        mSaveView.setVisibility(View.INVISIBLE);
        mShareView.setVisibility(View.VISIBLE);
        mDeleteView.setVisibility(View.VISIBLE);
        mEmojiLayout.setTouchable(false);
        isEditing = false;
        pauseVideo();

        pagerAdapter.setTapEnabled(true);
        mPager.setEnabled(true);

        enableImageZoom();
    }

    /**
     * A null bitmap clears the drawing and hasGraffiti; either way updateSaveState runs, so
     * clearing the last edit leaves save mode.
     */
    public void setPainterImage(Bitmap bitmap) {
        if (bitmap != null) {
            mPainterImage.setImageBitmap(bitmap);
            hasGraffiti = true;
        } else {
            mPainterImage.setImageDrawable(null);
            hasGraffiti = false;
        }
        updateSaveState();
    }

    public void setTextImage(Bitmap bitmap) {
        if (bitmap != null) {
            mTextImage.setImageBitmap(bitmap);
            hasText = true;
        } else {
            mTextImage.setImageDrawable(null);
            hasText = false;
        }
        updateSaveState();
    }

    /**
     * Unlike the painter and text setters, this does not call updateSaveState, so the caller must
     * run it to make save mode follow.
     */
    public void setHasArtFilter(boolean hasFilter) {
        this.hasArtFilter = hasFilter;
    }

    public void updateSaveState() {
        // For example, a single sticker sets hasEmoji and enters save mode, and deleting it with
        // no other edits returns to browse mode.
        if (hasRotation || hasGraffiti || hasText || hasMusic || hasEmoji || hasArtFilter) {
            enterSaveMode();
        } else {
            exitSaveMode();
        }
    }

    public void setVideoVolume(float volume) {
        try {
            EditPagerAdapter.VideoViewHolder holder = pagerAdapter.getVideoHolder(currentPage);
            if (holder != null) {
                // Reaches the player through the video view's private field mMediaPlayer using
                // reflection, and sets both channels to the same level. Any failure is logged and
                // ignored, and the stored volume changes only when the call succeeds, so
                // playVideoPage replays the last level that was applied.
                Field field = holder.videoView.getClass().getDeclaredField("mMediaPlayer");
                if (!field.isAccessible())
                    field.setAccessible(true);
                MediaPlayer mediaPlayer = (MediaPlayer) field.get(holder.videoView);
                mediaPlayer.setVolume(volume, volume);
                EditScreen.this.volume = volume;
            }
        } catch (Throwable t) {
            com.bytedance.article.common.utility.Logger.e("EditScreen", Log.getStackTraceString(t));
        }
    }

    public void closeText() {
        // textFragment must already exist. During the close the flattened text and sticker images
        // are shown, and for videos the full-screen content size is restored and applied once the
        // fragment is hidden.
        textFragment.animateOut(new TransitionListener() {
            @Override
            public void onCloseStart() {
                mTextImage.setVisibility(View.VISIBLE);
                mEmojiImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCloseEnd() {
                try {
                    activity.getSupportFragmentManager().beginTransaction().hide(textFragment).commit();
                } catch (Throwable t) {
                    LogHelper.e("EditScreen", Log.getStackTraceString(t));
                }
                if (media != null && media.type == 2) {
                    restoreLayout();
                    applyContentSize();
                }
                isTextMode = false;
                mEditLayout.setBackgroundColor(0);
            }

            @Override
            public void onCloseComplete() {
                mEmojiImage.setVisibility(View.INVISIBLE);
                mEmojiLayout.setVisibility(View.VISIBLE);
                if (!isSaveMode) {
                    enableImageZoom();
                    mPager.setEnabled(true);

                    pagerAdapter.setTapEnabled(true);
                    // Outside save mode the video started by resumeVideo in onOpenComplete is
                    // paused again along with re-enabling browsing.
                    pauseVideo();
                }
            }
        });
    }

    public void openPainter() {
        if (isMusicMode || isStickerMode || isTextMode || isCropMode || isArtFilterMode) {
            return;
        }

        Bitmap bitmap = captureEmojiLayer();
        mEmojiImage.setImageBitmap(bitmap);
        int margin = DimenUtils.dp2px(activity, 120);

        // Follows the same open sequence as openText: the content shrinks first, the fragment is
        // sized from it, and the video resumes once the panel is in place.
        EditAnimation.getInstance().hideWithMargin(margin, new TransitionListener() {

            @Override
            public void onOpenStart() {
                mEmojiImage.setVisibility(View.VISIBLE);
                mEmojiLayout.setVisibility(View.INVISIBLE);
                enterInlineEdit();
                isPainterMode = true;
                mPager.setEnabled(false);

                pagerAdapter.setTapEnabled(false);
            }

            @Override
            public void onOpenEnd() {
                if (painterFragment == null) {
                    FragmentManager manager = activity.getSupportFragmentManager();
                    painterFragment = new PainterFragment();
                    painterFragment.setup(contentWidth, contentHeight, painterResultSubject, painterSubject);
                    manager.beginTransaction().add(R.id.fragment_container, painterFragment).show(painterFragment).commit();
                } else {
                    activity.getSupportFragmentManager().beginTransaction().show(painterFragment).commit();
                    // A reused painter gets the current content size, which may have changed since
                    // the last open.
                    painterFragment.setPainterSize(contentWidth, contentHeight);
                }
                mEditLayout.setBackgroundColor(cropBackgroundColor);
            }

            @Override
            public void onOpenComplete() {
                if (media != null && media.type == 2) {
                    applyContentSize();
                }
                mPainterImage.setVisibility(View.INVISIBLE);
                resumeVideo();
            }
        });
    }

    private void applyContentSize() {
        // Writes the stored content size to the content layout and centres it; -1 values act as
        // MATCH_PARENT.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mContentLayout.getLayoutParams();
        params.width = contentWidth;
        params.height = contentHeight;
        params.gravity = Gravity.CENTER;
        mContentLayout.setLayoutParams(params);
    }

    public void closePainter() {
        // painterFragment must already exist; the close mirrors closeText, using the flattened
        // drawing image and the painter fragment.
        painterFragment.animateOut(new TransitionListener() {
            @Override
            public void onCloseStart() {
                mPainterImage.setVisibility(View.VISIBLE);
                mEmojiImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCloseEnd() {
                try {
                    activity.getSupportFragmentManager().beginTransaction().hide(painterFragment).commit();
                } catch (Throwable t) {
                    LogHelper.e("EditScreen", Log.getStackTraceString(t));
                }
                if (media != null && media.type == 2) {
                    restoreLayout();
                    applyContentSize();
                }
                isPainterMode = false;
                mEditLayout.setBackgroundColor(0);
            }

            @Override
            public void onCloseComplete() {
                mEmojiImage.setVisibility(View.INVISIBLE);
                mEmojiLayout.setVisibility(View.VISIBLE);
                if (!isSaveMode) {
                    enableImageZoom();
                    mPager.setEnabled(true);

                    pagerAdapter.setTapEnabled(true);
                    pauseVideo();
                }
            }
        });
    }

    /*******保存******/
    public Bitmap captureEditLayer() {
        // The capture used for saving, so the rotation is undone and the watermark may be added.
        return captureEditLayer(true);
    }

    /**
     * Only a capture for saving undoes the media rotation and adds the watermark; a capture that
     * is the source of crop or art filter stays as shown, so nothing is baked in or turned twice.
     */
    private Bitmap captureEditLayer(boolean forSave) {
        boolean isImage = media.type == 1;
        // The result has the edit layer's size; a photo is drawn first, resized when its bitmap
        // differs from the layer, and then the layer's own views are drawn over it.
        Bitmap result = Bitmap.createBitmap(mEditLayer.getWidth(), mEditLayer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (isImage) {
            EditPagerAdapter.PhotoViewHolder holder = pagerAdapter.getPhotoHolder(currentPage);
            if (holder != null) {
                Drawable drawable = holder.photoView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    int bitmapWidth = bitmap.getWidth();
                    int bitmapHeight = bitmap.getHeight();
                    if (bitmapWidth != mEditLayer.getWidth() || bitmapHeight != mEditLayer.getHeight()) {
                        //here we need to adjust the size of bitmap to fit the target;
                        bitmap = BitmapIO.resize(bitmap, new Pair<>(mEditLayer.getWidth(),
                            mEditLayer.getHeight()));
                    }
                    canvas.drawBitmap(bitmap, 0, 0, null);
                }
            }
        }
        mEditLayer.draw(canvas);

        if (isImage && forSave) {
            // Turns the image by 360 minus the media rotation, e.g. 270 degrees for a rotation of
            // 90, and redraws on a new canvas for the watermark.
            result = BitmapIO.rotate(result, 360 - media.rotation);
            canvas = new Canvas(result);
        }

        //add water mark
        if (forSave && !media.hasWaterMark && (media.mediaSource == 2 || media.mediaSource == 3)) {
            Bitmap mark = BitmapFactory.decodeResource(activity.getResources(), R.drawable.water_mark);
            int margin = this.activity.getResources().getDimensionPixelOffset(R.dimen.watermark_margin_right);
            int marginBottom = this.activity.getResources().getDimensionPixelOffset(R.dimen.watermark_margin_bottom);
            int left = result.getWidth() - mark.getWidth() - margin;
            int top = result.getHeight() - mark.getHeight() - marginBottom;
            canvas.drawBitmap(mark, (left >= 0 ? left : 0),
                (top >= 0 ? top : 0),
                null);
            media.hasWaterMark = true;
        }
        // Non-image results are scaled to the media's own width and height, e.g. from an 878 x
        // 1560 layer to 720 x 1280.
        if (!isImage && (media.width != result.getWidth() || media.height != result.getHeight())) {
            return Bitmap.createScaledBitmap(result, media.width, media.height, true);
        } else {
            return result;
        }
    }

    /**
     * Checks the current page and its neighbours that exist, so at most three, and hides any
     * visible video view among them; with one page only page 0 is checked.
     */
    public void hideNeighborPages() {
        List<Integer> positions = new ArrayList<>();
        positions.add(currentPage);
        if (currentPage > 0) {
            positions.add(currentPage - 1);
        }
        if (currentPage + 1 < mediaList.size()) {
            positions.add(currentPage + 1);
        }

        for (int position : positions) {
            EditPagerAdapter.VideoViewHolder holder = pagerAdapter.getVideoHolder(position);
            if (holder != null && holder.videoView != null && holder.videoView.getVisibility() == View.VISIBLE) {
                holder.videoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**********共享************/
    public void sharePhoto(Activity activity, int mediaType, Uri mediaUri) {
        // The activity parameter is the one handed to the popup, while the no-network toast uses
        // the screen's own activity field; the popup is inflated once and reused.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (sharePopupView == null) {
                sharePopupView = (SharePopupView) mSharePopupStub.inflate();
            }
            sharePopupView.show();
            sharePopupView.setUp(activity, new int[]{mediaType}, new Uri[]{mediaUri});
        } else {
            ToastUtils.showToast(this.activity, R.string.please_check_network);
        }
    }

    public void handleBack() {
        // Back closes the innermost layer first: the share popup, then the open panel in the order
        // of these checks, and only then the discard flow.
        if (sharePopupView != null && sharePopupView.getVisibility() == View.VISIBLE) {
            sharePopupView.hide();
        } else if (isStickerMode) {
            stickerFragment.notifyEditCallback();
        } else if (isMusicMode) {
            musicFragment.notifyBackClicked();
        } else if (isTextMode) {
            closeText();
        } else if (isPainterMode) {
            closePainter();
        } else if (isCropMode) {
            closeCrop();
        } else if (isArtFilterMode) {
            closeArtFilter();
        } else {
            confirmDiscard();
        }
    }

    public void releaseFragments() {
        // Removes every existing fragment in one transaction and then nulls the fields so that the
        // next open recreates them; if anything throws, the error is logged and the fields keep
        // their values.
        try {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (this.artFilterFragment != null) {
                transaction.remove(this.artFilterFragment);
            }

            if (musicFragment != null) {
                transaction.remove(musicFragment);
            }

            if (cropFragment != null) {
                transaction.remove(cropFragment);
            }

            if (stickerFragment != null) {
                transaction.remove(stickerFragment);
            }

            if (textFragment != null) {
                transaction.remove(textFragment);
            }

            if (painterFragment != null) {
                transaction.remove(painterFragment);
            }
            transaction.commit();
            artFilterFragment = null;
            musicFragment = null;
            cropFragment = null;
            stickerFragment = null;
            textFragment = null;
            painterFragment = null;
        } catch (Throwable t) {
            LogHelper.e("EditScreen", Log.getStackTraceString(t));
        }
    }

    @Override
    public void destroy() {
        EditAnimation.getInstance().release();
        activity = null;
        playbackController = null;
        subscriptions.unsubscribeAll();
        subscriptions = null;
    }
}
