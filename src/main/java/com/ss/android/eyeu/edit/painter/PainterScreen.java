/*
 * Builds the painter's controls around a PainterView: it binds the views, sets up the color
 * palette, the size picker, undo and redo, and the back and apply buttons. Apply copies the
 * current sketch and pushes a bitmap (or null) through exportSubject; back restores that copy and
 * signals resetSubject. A listener on the shared EditAnimation slides the bottom bar and reveals
 * the canvas while transitionActive is set. setAnimating and resetPainter clear that flag, and
 * release detaches the listener and the subjects.
 */
package com.ss.android.eyeu.edit.painter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.mvp.BaseFragmentScreen;
import com.ss.android.eyeu.edit.animation.AnimationCallback;
import com.ss.android.eyeu.edit.animation.AnimationListener;
import com.ss.android.eyeu.edit.animation.EditAnimation;
import com.ss.android.eyeu.edit.medialib.illustrator.model.SketchData;
import com.ss.android.eyeu.edit.medialib.illustrator.model.StrokeRecord;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;
import com.ss.android.eyeu.edit.medialib.illustrator.view.PainterView;
import com.ss.android.eyeu.edit.text.view.ColorSelectLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.subjects.PublishSubject;

public class PainterScreen extends BaseFragmentScreen {

    @BindView(R.id.iv_undo)
    View mUndoView;
    @BindView(R.id.iv_redo)
    View mRedoView;
    @BindView(R.id.iv_back)
    View mBackView;
    @BindView(R.id.iv_apply)
    View mApplyView;
    @BindView(R.id.tv_painter)
    View mPainterText;
    @BindView(R.id.layout_change)
    View mChangeLayout;
    @BindView(R.id.layout_bottom)
    View mBottomLayout;
    @BindView(R.id.painter_view)
    PainterView mPainterView;
    @BindView(R.id.indicator)
    CircleImageView mIndicator;
    @BindView(R.id.size_picker)
    SizePickerView mSizePickerView;
    @BindView(R.id.layout_color_select)
    ColorSelectLayout mColorSelectLayout;

    private FragmentActivity activity;

    /**
     * Palette read from resources in setupViews; getUsedColors reports positions in this array, so
     * reordering it changes the reported indices.
     */
    int[] colors;

    private int strokeColor;
    private boolean canUndo;
    private boolean canRedo;
    /**
     * When true, the shared animation moves the bottom bar and shows the canvas once the animation
     * ends; setAnimating and resetPainter turn it off.
     */
    private boolean transitionActive;

    private int canvasWidth;
    private int canvasHeight;
    private PublishSubject<Bitmap> exportSubject;
    private PublishSubject<Void> resetSubject;
    private AnimationListener transitionListener;
    private SketchData sketchData;

    /**
     * ButterKnife.bind has to run before setupViews, because every step there uses the bound view
     * fields.
     */
    public PainterScreen(FragmentActivity activity, View rootView, int canvasWidth, int canvasHeight,
                         PublishSubject<Bitmap> exportSubject, PublishSubject<Void> resetSubject) {
        this.activity = activity;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.exportSubject = exportSubject;
        this.resetSubject = resetSubject;

        ButterKnife.bind(this, rootView);
        setupViews();
    }

    private void setupViews() {
        // Distance the bottom bar travels during the shared animation, in pixels for the device
        // density.
        final int offset = DimenUtils.dp2px(activity, 120.0F);
        transitionActive = true;

        Resources res = activity.getResources();
        colors = new int[]{
                res.getColor(R.color.edit_color_1),
                res.getColor(R.color.edit_color_2),
                res.getColor(R.color.edit_color_3),
                res.getColor(R.color.edit_color_4),
                res.getColor(R.color.edit_color_5),
                res.getColor(R.color.edit_color_6),
                res.getColor(R.color.edit_color_7),
        };

        // Index 1 is the default stroke color; resetPainter goes back to the same entry.
        strokeColor = colors[1];
        mColorSelectLayout.showColors(colors, strokeColor);
        mColorSelectLayout.setColorSelectListener((color, position) -> {
            strokeColor = color;
            mPainterView.setStrokeColor(strokeColor);
            mIndicator.setImageDrawable(new ColorDrawable(strokeColor));
            // Palette position 0 gets a different indicator border; every other position gets a
            // white one.
            if (position == 0) {
                mIndicator.setBorderColor(activity.getResources().getColor(R.color.editor_crop_size_unselected));
            } else {
                mIndicator.setBorderColor(Color.WHITE);
            }
        });

        mIndicator.setImageDrawable(new ColorDrawable(strokeColor));

        // Fixes the canvas to the size given by the fragment before any sketch is attached.
        setPainterSize(canvasWidth, canvasHeight);

        mPainterView.setSketchData(new SketchData());
        mPainterView.setTouchable(true);
        mPainterView.setStrokeColor(strokeColor);

        // With no strokes and nothing to redo, the hint text shows and the undo/redo group is
        // hidden. Otherwise each button is dimmed to 0.3 alpha and its flag cleared when its count
        // is zero, so the click handlers below do nothing.
        mPainterView.setOnDrawChangedListener(() -> {
            int size = mPainterView.getStrokeRecordCount();
            int redoSize = mPainterView.getRedoCount();
            if (size > 0 || redoSize > 0) {
                mPainterText.setVisibility(View.INVISIBLE);
                mChangeLayout.setVisibility(View.VISIBLE);
                if (mPainterView.getStrokeRecordCount() <= 0) {
                    canUndo = false;
                    mUndoView.setAlpha(0.3f);
                } else {
                    canUndo = true;
                    mUndoView.setAlpha(1.0f);
                }
                if (mPainterView.getRedoCount() <= 0) {
                    canRedo = false;
                    mRedoView.setAlpha(0.3f);
                } else {
                    canRedo = true;
                    mRedoView.setAlpha(1.0f);
                }
            } else {
                mPainterText.setVisibility(View.VISIBLE);
                mChangeLayout.setVisibility(View.INVISIBLE);
            }
        });

        // Hides the size picker while a finger is drawing and shows it again when the stroke ends
        // or is cancelled.
        mPainterView.setOnEventChangedListener(e -> {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSizePickerView.setVisibility(View.GONE);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mSizePickerView.setVisibility(View.VISIBLE);
                    break;
            }
        });

        mSizePickerView.setOnStrokeSizeChangeListener(new SizePickerView.StrokeSizeListener() {
            @Override
            public void onSizeChanged(int strokeSize) {
                // Resizes the indicator circle to the stroke size, so the preview matches the
                // width of the line.
                mPainterView.setStrokeSize(strokeSize, 2);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
                lp.width = strokeSize;
                lp.height = strokeSize;
                mIndicator.setLayoutParams(lp);
            }

            @Override
            public void onPressStart() {
                mIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPressEnd() {
                mIndicator.setVisibility(View.INVISIBLE);
            }
        });

        // Posted so the picker has been laid out and getHeight is real. Placing the knob at 75% of
        // its height also fires onSizeChanged, which gives the PainterView its first stroke size.
        mSizePickerView.post(() -> {
            int height = mSizePickerView.getHeight();
            mSizePickerView.setSelectedPos(height * 0.75f);
            mIndicator.setVisibility(View.INVISIBLE);
        });

        mUndoView.setOnClickListener(v -> {
            if (canUndo) {
                mPainterView.undo();
            }
        });

        mRedoView.setOnClickListener(v -> {
            if (canRedo) {
                mPainterView.redo();
            }
        });

        // Restores the last applied sketch (or an empty one) and discards the current edits
        mBackView.setOnClickListener(v -> {
            SketchData restored = null;
            if (sketchData != null) {
                restored = sketchData.copy();
            } else {
                restored = new SketchData();
            }
            mPainterView.setSketchData(restored);
            mPainterView.invalidate();
            // The sketch is already restored in the view before the host is told about the reset.
            resetSubject.onNext(null);
        });

        mApplyView.setOnClickListener(v -> {
            // The copy is what back restores later, so edits made after apply can be thrown away
            // without touching the applied state.
            sketchData = mPainterView.getSketchData().copy();
            if (mPainterView.getStrokeRecordCount() > 0) {
                // The bitmap has the view's current pixel size, and it is drawn with the view's
                // own draw, so it holds whatever the view renders.
                Bitmap bmp = Bitmap.createBitmap(mPainterView.getWidth(), mPainterView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmp);
                mPainterView.draw(c);
                exportSubject.onNext(bmp);
            } else {
                // A null tells the host the canvas is empty, so nothing is exported.
                exportSubject.onNext(null);
            }
        });

        transitionListener = new AnimationListener() {
            @Override
            public void onAnimationProgress(float progress) {
                if (transitionActive) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
                    // The margin goes from -offset at progress 0 (bar pushed down out of view) to
                    // 0 at progress 1. For example, with an offset of 240 px, progress 0.5 gives a
                    // margin of -120.
                    lp.bottomMargin = (int) (offset * (progress - 1.0f));
                    mBottomLayout.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationEnd() {
                // The canvas and picker only come back if no animation or reset has cleared the
                // flag since; animateOut hides them again.
                if (transitionActive) {
                    mPainterView.setVisibility(View.VISIBLE);
                    mSizePickerView.setVisibility(View.VISIBLE);
                }
            }
        };
        // The listener is added to a shared singleton, so release has to remove it or this
        // screen stays referenced.
        EditAnimation.getInstance().addListener(transitionListener);
    }

    /**
     * A new centered FrameLayout.LayoutParams replaces any earlier one, so the PainterView's
     * parent is expected to be a FrameLayout.
     */
    public void setPainterSize(int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        mPainterView.setLayoutParams(layoutParams);
    }

    /**
     * Starts the shared exit animation on the bottom bar and hides the canvas and picker right
     * away instead of waiting for it to end.
     */
    public void animateOut(final AnimationCallback callback) {
        EditAnimation.getInstance().animateOut(mBottomLayout, callback);
        mPainterView.setVisibility(View.INVISIBLE);
        mSizePickerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null, not an empty set, when there are no strokes. Duplicate colors collapse to one
     * entry. For example, three strokes in palette colors 2, 2 and 5 give {3, 6}, and a stroke in
     * a color outside the palette adds -1.
     */
    public Set<Integer> getUsedColors() {
        List<StrokeRecord> records = mPainterView.getStrokeRecordList();
        Set<Integer> colorSet = null;
        if (records != null && !records.isEmpty()) {
            int count = records.size();
            colorSet = new HashSet<>();
            for (int i = 0; i < count; i++) {
                colorSet.add(indexOfColor(records.get(i).paint.getColor()));
            }
        }
        return colorSet;
    }

    // 1-based position of the color in the palette, or -1 if it is not there
    private int indexOfColor(int color) {
        int count = colors.length;
        for (int i = 0; i < count; i++) {
            if (color == colors[i]) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * The palette goes back to entry 1 and the stored applied sketch is cleared, so a later back
     * starts from an empty sketch. The knob is placed at 75% of the picker's height, the same as
     * at start-up.
     */
    public void resetPainter() {
        mColorSelectLayout.selectColor(colors[1]);
        strokeColor = colors[1];

        sketchData = null;
        mPainterView.setSketchData(new SketchData());
        mPainterView.invalidate();
        mSizePickerView.setSelectedPos(mSizePickerView.getHeight() * 0.75f);
        mIndicator.setVisibility(View.INVISIBLE);
        // After a reset, later animation callbacks no longer move the bar or reveal the canvas,
        // until setAnimating(false) turns them back on.
        transitionActive = false;
    }

    @Override
    public void setAnimating(boolean animating) {
        // While an animation runs, touch drawing is blocked and the transition listener is
        // switched off. Once it stops, both are turned back on.
        transitionActive = !animating;
        mPainterView.setTouchable(!animating);
    }

    @Override
    public void release() {
        activity = null;
        exportSubject = null;
        resetSubject = null;
        EditAnimation.getInstance().removeListener(transitionListener);
        transitionListener = null;
    }
}
