/*
 * Shows two prerecorded versions of a GIF at different speeds, lets the user overlay one line of
 * text, and then saves or shares a final GIF. A horizontal chooser centers one speed label; the
 * centered index becomes speedIndex and picks which of the two preview files is shown. On save or
 * share, the UI thread captures the text and a scaled watermark as bitmaps. GenerateMediaTask then
 * draws both onto every frame image in the cache directory, encodes the frames with GifRecorder,
 * adds the file to the gallery and shows a toast or the share popup. savedFlags and savedPaths are
 * shared by the UI and the task, so a GIF already built for a speed is reused until the text
 * changes.
 */
package com.ss.android.eyeu.edit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.article.common.utility.Logger;
import com.bytedance.article.common.utility.UIUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.AppActivity;
import com.ss.android.eyeu.camera.AutoHorizontalCenterRecycleView;
import com.ss.android.eyeu.camera.GifRecorder;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.util.DialogFactory;
import com.ss.android.eyeu.edit.medialib.illustrator.config.IllustratorLifecycle;
import com.ss.android.eyeu.edit.medialib.illustrator.util.ScreenUtils;
import com.ss.android.eyeu.gallery.GalleryManager;
import com.ss.android.eyeu.image.ImageLoader;
import com.ss.android.eyeu.media.DialogUtils;
import com.ss.android.eyeu.model.MediaInfo;
import com.ss.android.eyeu.share.SharePopupView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import rx.functions.Action1;

public class EditGifActivity extends AppActivity {
    @BindView(R.id.gif_simpleDraweeView)
    ImageView mGifImageView;
    @BindView(R.id.iv_water_mark)
    ImageView mWaterMark;
    @BindView(R.id.fl_painter_writer_capture_layer)
    FrameLayout mPainterWriterCaptureLayer;
    @BindView(R.id.iv_back)
    ImageView mBack;
    @BindView(R.id.iv_save)
    ImageView mSave;
    @BindView(R.id.iv_share)
    ImageView mShare;
    @BindView(R.id.bottomActionBar)
    RelativeLayout mBottomActionBar;
    @BindView(R.id.rv_speed_chooser)
    AutoHorizontalCenterRecycleView mSpeedChooser;
    @BindView(R.id.rl_speed_chooser)
    RelativeLayout mSpeedChooserLayout;
    @BindView(R.id.shelter)
    View mShelter;
    @BindView(R.id.tv_text_add)
    EditText mTextAdd;
    @BindView(R.id.share_popup_stub)
    ViewStub mSharePopupStub;

    private MediaInfo mediaInfo;
    /**
     * Half the screen width. It pads the space before the first and after the last speed label so
     * either can scroll to the screen center, and it is the center point that tap offsets are
     * measured against.
     */
    private int centerOffset;
    int itemSpacing;
    int edgeSpacing;
    private LinearLayoutManager layoutManager;
    private TextOptionAdapter speedAdapter;
    private Bitmap textBitmap;
    private Bitmap waterMarkBitmap;

    /**
     * Directory holding the frame images, named by frame number, from which the final GIF is
     * encoded.
     */
    private String cacheDir;
    /**
     * Index of the centered speed label, 0 fast and 1 normal; it indexes savedFlags and savedPaths
     * and is handed to GifRecorder.
     */
    private int speedIndex;
    private String[] speedLabels;
    /**
     * These files are shown only as the preview for each speed; the saved GIF is encoded anew from
     * the frames in cacheDir.
     */
    private String normalGifPath;
    private String fastGifPath;

    /**
     * One flag per speed (index 0 fast, 1 normal), true once the GIF for that speed has been
     * written and added to the gallery; editing the text clears the flags of both speeds, whose
     * GIFs carry the old text.
     */
    private boolean[] savedFlags = new boolean[]{false, false};
    /** The GIF last built for each speed, in the order of savedFlags. */
    private String[] savedPaths = new String[2];
    private SharePopupView sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("editGif");
        setContentView(R.layout.fragment_gif_edit);
        ButterKnife.bind(this);
        // Values come first because the speed chooser's decoration and listeners use the spacings
        // and GIF paths.
        initValues();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IllustratorLifecycle.onActivityResumed(this);
        // Re-snaps the speed list so the centered item, and with it speedIndex and the loaded GIF,
        // match again after resume; posted, so the first time the list has laid out its items.
        mSpeedChooser.post(mSpeedChooser::snapToCenter);
    }

    private void initValues() {
        edgeSpacing = (int) UIUtils.dip2Px(this, 32);
        itemSpacing = (int) UIUtils.dip2Px(this, 3);
        cacheDir = CameraFileUtils.getGifImagesDir(this);
        Intent intent = getIntent();
        fastGifPath = intent.getStringExtra("FAST_GIF_PATH");
        normalGifPath = intent.getStringExtra("NORMAL_GIF_PATH");
        mediaInfo = (MediaInfo) intent.getSerializableExtra("media_param");
    }

    private void setupViews() {
        setupSpeedChooser();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The shelter is shown only while the text field has focus; tapping it drops the focus and
        // hides the keyboard, and the focus listener then hides the shelter.
        mShelter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextAdd.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(mTextAdd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        mTextAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                IllustratorLifecycle.onActivityResumed(EditGifActivity.this);
                EditText et = (EditText) v;
                // While focused, the hint is blanked and the shelter covers the screen; losing
                // focus restores the hint and removes the shelter.
                if (hasFocus) {
                    et.setHint("");
                    showShelter();
                } else {
                    et.setHint(getResources().getString(R.string.tap_to_add_text));
                    hideShelter();
                }
            }
        });
        // captureTextBitmap reads this view's drawing cache, which is only kept when enabled.
        mTextAdd.setDrawingCacheEnabled(true);
        mTextAdd.setSingleLine();
        mTextAdd.addTextChangedListener(new TextWatcher() {
            float maxTextWidth = UIUtils.dip2Px(getApplicationContext(), 240); // maximum width of the added text


            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.d("EditGifActivity", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d("EditGifActivity", "onTextChanged");

                Editable text = mTextAdd.getText();
                // Deletes one character before the cursor at a time until the measured width fits
                // maxTextWidth; for example, text pasted at the end that overflows by two
                // characters loses its last two characters.
                while (mTextAdd.getPaint().measureText(text.toString()) > maxTextWidth) {
                    int index = Selection.getSelectionEnd(text);
                    text.delete(index - 1, index);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d("EditGifActivity", "afterTextChanged");

                // Compares against the last seen text so that only real changes mark both speeds
                // as unsaved.
                if (!s.toString().equals(previousText)) {
                    Logger.d("EditGifActivity", "text has changed");
                    Arrays.fill(savedFlags, false);
                    previousText = s.toString();
                }
            }
        });
        // Done replaces the Enter key, and no fullscreen extract editor is shown.
        mTextAdd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        mTextAdd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mTextAdd.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(mTextAdd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Returns false so the default handling of the action still runs after the
                // keyboard is hidden.
                return false;
            }
        });

    }

    private void setupSpeedChooser() {
        // For example, a 1080 px wide screen gives 540, the x coordinate that items are centered
        // on.
        centerOffset = ScreenUtils.screenWidth / 2;
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mSpeedChooser.setup(centerOffset, layoutManager, new AutoHorizontalCenterRecycleView.CenterListener() {
            @Override
            public void onItemCentered(int col) {
                // The centered label alone decides the speed: speedIndex and the highlighted label
                // follow it.
                speedIndex = col;
                speedAdapter.setSelectedPosition(col);
                // Column 1 shows the normal GIF and any other column the fast one; memory and disk
                // caches are skipped, so the file is read afresh on every switch, with a 300 ms
                // cross-fade.
                ImageLoader.with(EditGifActivity.this).load(col == 1 ? normalGifPath : fastGifPath)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transition(new DrawableTransitionOptions().crossFade(300))
                        .into(mGifImageView);
            }

            @Override
            public void onListScrolled(int dx, int dy) {
            }
        });
        mSpeedChooser.setLayoutManager(layoutManager);

        speedLabels = new String[]{getString(R.string.quick_speed), getString(R.string.normal_speed)};
        speedAdapter = new TextOptionAdapter(this, Arrays.asList(speedLabels),
                (position, offset) -> {
                    // Scrolls by the distance from the offset the adapter reports to the center: a
                    // label at x 800 with centerOffset 540 scrolls 260 px to the right.
                    speedIndex = position;
                    mSpeedChooser.smoothScrollBy(offset - centerOffset, 0);
                });
        speedAdapter.setTextSize(16);
        speedAdapter.setFixedHeight((int) UIUtils.dip2Px(this, 32));
        mSpeedChooser.setAdapter(speedAdapter);
        mSpeedChooser.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first label gets centerOffset on the left and the last gets it on the right,
                // so both ends can reach the center; other labels are separated by edgeSpacing.
                // With the two labels here, label 0 has left centerOffset and right 0, and label 1
                // has left edgeSpacing and right centerOffset.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = centerOffset;
                } else {
                    outRect.left = edgeSpacing;
                }
                if (position == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = centerOffset;
                } else {
                    outRect.right = 0;
                }
                outRect.bottom = itemSpacing;
                outRect.top = itemSpacing;
            }
        });
    }

    // ------------------------------------------------------------------
    // Click listeners
    // ------------------------------------------------------------------

    @OnClick({R.id.iv_save, R.id.iv_share})
    void onSaveOrShareClick(View v) {
        // 1: save to gallery, 0: share
        int msgType = v.getId() == R.id.iv_save ? 1 : 0;

        // Both bitmaps are made here on the UI thread, since they read views and resources, and
        // are stored in fields that composeFrames reads on the background thread.
        textBitmap = captureTextBitmap();
        waterMarkBitmap = loadWaterMarkBitmap();
        // The thread pool executor keeps the task from waiting behind other AsyncTasks on the
        // default serial executor.
        new GenerateMediaTask(this, msgType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @OnClick(R.id.iv_back)
    void onBackClicked() {
        // Routes the toolbar back button through the same steps as the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // One step per press, in order: drop text focus, then hide a visible share popup, then ask
        // about leaving.
        if (mTextAdd.hasFocus()) {
            mTextAdd.clearFocus();
        } else if (sharePopup != null && sharePopup.getVisibility() == View.VISIBLE) {
            sharePopup.hide();
        } else {
            confirmDiscard();
        }
    }

    private void confirmDiscard() {
        // Leaves at once when the GIF for the selected speed has been saved since the last text
        // change; otherwise it asks, and keeping the shot only dismisses the dialog.
        if (savedFlags[speedIndex]) {
            finish();
        } else {
            DialogFactory.createCustomDialog(this)
                    .setTitle(R.string.discard_this_shot)
                    .setMessage("")
                    .setNegativeButton(R.string.keep_shot, (dialog, which) -> {
                    })
                    .setPositiveButton(R.string.discard_shot, (dialog, which) -> finish())
                    .show();
        }
    }

    private void showShelter() {
        if (mShelter != null) {
            mShelter.setVisibility(View.VISIBLE);
        }
    }

    private void hideShelter() {
        if (mShelter != null) {
            mShelter.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for an empty field, and composeFrames then draws no text.
     */
    private Bitmap captureTextBitmap() {
        Bitmap resultBitmap = null;
        boolean isTextEmpty = mTextAdd.getText().toString().isEmpty();
        if (!isTextEmpty) {
            // Dropping the old cache and clearing focus first means the capture shows the current
            // text in its unfocused state.
            mTextAdd.destroyDrawingCache();
            mTextAdd.clearFocus();
            Bitmap srcBitmap = mTextAdd.getDrawingCache();
            // Scales the capture so its width equals SCALED_FRAME_SIZE, with the height scaled by
            // the same factor: a capture twice as wide as SCALED_FRAME_SIZE gets 0.5, halving both
            // sides.
            float scale = (float) GifRecorder.SCALED_FRAME_SIZE / srcBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resultBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
                    srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);
        }
        return resultBitmap;
    }

    private Bitmap loadWaterMarkBitmap() {
        Bitmap waterMarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_mark);
        int origWidth = waterMarkBitmap.getWidth();
        int origHeight = waterMarkBitmap.getHeight();
        // The watermark width is a fixed fraction of SCALED_FRAME_SIZE, and its height follows
        // from the same scale so the aspect ratio is kept.
        int dstWidth = (int) (0.37037036F * GifRecorder.SCALED_FRAME_SIZE);
        float scale = (float) dstWidth / origWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(waterMarkBitmap, 0, 0, origWidth, origHeight, matrix, true);
    }

    // ------------------------------------------------------------------
    // Generate Gif and final composited Gif file
    // ------------------------------------------------------------------

    static class GenerateMediaTask extends AsyncTask<Void, Void, Void> {
        final int msgType;
        /**
         * Held weakly so a running task does not keep a closed activity in memory; every stage
         * checks that the activity still exists and is not finishing.
         */
        private final WeakReference<EditGifActivity> activityRef;
        /**
         * Stays null when the activity was already gone before the task started.
         */
        private Dialog progressDialog;

        public GenerateMediaTask(EditGifActivity activity, int msgType) {
            this.msgType = msgType;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            EditGifActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                progressDialog = DialogUtils.createProgressDialog(activity);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            EditGifActivity activity = activityRef.get();
            // When the activity is gone nothing is composed, and showResult later skips the result
            // too.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                // save or share, need only generate once
                composeFrames(activity);
            }
            return null;
        }


        private void composeFrames(EditGifActivity activity) {
            Logger.d("EditGifActivity", "generateFinalMediaFile>>");

            // The flag for this speed is set only after an earlier build was handed on, so that
            // file still matches the text and is reused without encoding.
            if (activity.savedFlags[activity.speedIndex]) {
                // generate final gif already
                activity.mediaInfo.path = activity.savedPaths[activity.speedIndex];
                return;
            }

            File cacheDir = new File(activity.cacheDir);
            // Each build gets a fresh file; its path is recorded for this speed before encoding so
            // a later save or share can reuse it.
            activity.mediaInfo.path = CameraFileUtils.createGifFile("eyeu_single_").getAbsolutePath();
            activity.savedPaths[activity.speedIndex] = activity.mediaInfo.path;
            GifRecorder gifRecorder = new GifRecorder(activity, activity.speedIndex, activity.mediaInfo.path);

            // read tmp files under dir
            File[] frameFiles = cacheDir.listFiles();
            Bitmap frameBitmap;
            // Frames are encoded in the order of their numbered names ("2.png" before "10.png").
            Arrays.sort(frameFiles, (a, b) -> Integer.compare(frameNumber(a), frameNumber(b)));
            for (File f : frameFiles) {
                // decodeFile returns an immutable bitmap and a Canvas needs a mutable one, so each
                // frame is copied as mutable ARGB_8888 before drawing.
                frameBitmap = BitmapFactory.decodeFile(f.getAbsolutePath()).copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(frameBitmap);

                // The watermark sits at fixed fractions of SCALED_FRAME_SIZE from the top-left
                // corner of each frame.
                int offsetX = (int) (0.6F * GifRecorder.SCALED_FRAME_SIZE);
                int offsetY = (int) (0.02962963F * GifRecorder.SCALED_FRAME_SIZE);
                canvas.drawBitmap(activity.waterMarkBitmap, offsetX, offsetY, null);
                // The text field's offset inside the capture layer, in dp, is the same for every
                // frame.
                float xPos = UIUtils.px2dip(activity.getApplicationContext(),
                        activity.mTextAdd.getX() - activity.mPainterWriterCaptureLayer.getX());
                float yPos = UIUtils.px2dip(activity.getApplicationContext(),
                        activity.mTextAdd.getY() - activity.mPainterWriterCaptureLayer.getY());

                // Maps the dp offset proportionally from a span of 270 onto SCALED_FRAME_SIZE; for
                // example, 135 dp becomes half of SCALED_FRAME_SIZE.
                int scaledX = (int) (xPos / 270.0 * GifRecorder.SCALED_FRAME_SIZE);
                int scaledY = (int) (yPos / 270.0 * GifRecorder.SCALED_FRAME_SIZE);

                if (activity.textBitmap != null) {
                    canvas.drawBitmap(activity.textBitmap, scaledX, scaledY, null);
                }
                // The encoder is sized GIF_FRAME_SIZE and reads each frame at exactly that size.
                gifRecorder.addFrame(Bitmap.createScaledBitmap(frameBitmap,
                        GifRecorder.GIF_FRAME_SIZE, GifRecorder.GIF_FRAME_SIZE, true));
            }
            // Called once, after the last frame, so the encoder completes the file.
            gifRecorder.finishEncoding();
            Logger.d("EditGifActivity", "generateFinalMediaFile<<");
        }

        private static int frameNumber(File frame) {
            // Parses the name up to its first dot, so "12.png" gives 12. A name without a dot or
            // with a non-numeric prefix throws.
            return Integer.parseInt(frame.getName().substring(0, frame.getName().indexOf('.')));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        /**
         * Runs on the UI thread after composing. When the activity still exists, it either adds
         * the GIF to the gallery or, if it was already added, goes straight to the completion
         * callback.
         */
        protected void showResult(Void aVoid) {
            EditGifActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Action1<MediaInfo> onAdded = mediaInfo -> {
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        activity.runOnUiThread(() -> {
                            // Marks the selected speed as saved after both a save and a share;
                            // this lets back leave without asking and lets the next save or share
                            // reuse the file.
                            activity.savedFlags[activity.speedIndex] = true;
                            DialogUtils.dismissDialog(progressDialog);
                            // 0 means share, otherwise the file was saved to the gallery
                            if (msgType == 0) {
                                if (activity.sharePopup == null) {
                                    // The stub is inflated on the first share only; later shares
                                    // reuse the inflated popup.
                                    activity.sharePopup = (SharePopupView) activity.mSharePopupStub.inflate();
                                }
                                activity.sharePopup.show();
                                activity.sharePopup.setUp(activity,
                                        new int[]{activity.mediaInfo.type},
                                        new Uri[]{Uri.fromFile(new File(activity.mediaInfo.path))});

                            } else {
                                UIUtils.displayToast(activity, R.string.success_saved_to_gallery);
                            }
                            Logger.d("EditGifActivity", mediaInfo.path + " saved!");
                        });
                    }
                };
                if (activity.savedFlags[activity.speedIndex]) {
                    // This GIF was built and added before: it is not added to the album again.
                    onAdded.call(activity.mediaInfo);
                } else {
                    // onAdded is handed to the gallery as the callback for the added media, and it
                    // switches to the UI thread itself.
                    GalleryManager.getInstance().addMedia(activity.mediaInfo, onAdded);
                }
            }
        }
    }
}
