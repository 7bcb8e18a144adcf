/*
 * A fragment for the text tool: the user types over a canvas sized to the picture and picks a
 * colour from a fixed palette. Apply stores the text and colour and publishes a bitmap of the
 * canvas, or null for empty text, to the result subject. Back restores the stored text and colour
 * and publishes to the cancel subject. The fragment also follows the shared edit animation to
 * slide its bottom bar. setup must run before the view is created, because the subjects and the
 * canvas size come from it.
 */
package com.ss.android.eyeu.edit.text;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.animation.AnimationCallback;
import com.ss.android.eyeu.edit.animation.AnimationListener;
import com.ss.android.eyeu.edit.animation.EditAnimation;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;
import com.ss.android.eyeu.edit.text.view.ColorSelectLayout;

import java.util.HashSet;
import java.util.Set;

import rx.subjects.PublishSubject;

/**
 * Text tool, the same shape as PainterFragment: type a text over the picture, pick its colour;
 * apply sends the text as a bitmap of the canvas size (null when empty), back restores the last
 * applied text.
 */
public class TextFragment extends Fragment {

    private View mBottomLayout;
    private FrameLayout mCanvasLayout;
    private EditText mEditText;
    private ColorSelectLayout mColorSelectLayout;

    /**
     * The palette, read from resources in onCreateView; its order gives the positions that
     * collectTextInfo reports.
     */
    private int[] colors;
    private int textColor;
    private int canvasWidth;
    private int canvasHeight;
    private PublishSubject<Bitmap> resultSubject;
    private PublishSubject<Void> cancelSubject;
    private AnimationListener transitionListener;
    /**
     * False while the panel is hidden, so the shared animation does not move it.
     */
    private boolean active = true;
    /**
     * Text and colour of the last apply; back restores them.
     */
    private String appliedText = "";
    private int appliedColor;

    /**
     * This must be called before onCreateView; without it, the fragment removes itself there.
     */
    public void setup(int canvasWidth, int canvasHeight, PublishSubject<Bitmap> resultSubject,
                      PublishSubject<Void> cancelSubject) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.resultSubject = resultSubject;
        this.cancelSubject = cancelSubject;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (cancelSubject == null) {
            // Recreated by the system without setup: the editor that opened it is gone, so the
            // fragment removes itself and shows nothing.
            getFragmentManager().beginTransaction().remove(this).commit();
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_text, container, false);
        mBottomLayout = root.findViewById(R.id.layout_bottom);
        mCanvasLayout = root.findViewById(R.id.text_canvas);
        mEditText = root.findViewById(R.id.et_text);
        mColorSelectLayout = root.findViewById(R.id.layout_color_select);

        Resources res = getResources();
        colors = new int[]{
                res.getColor(R.color.edit_color_1),
                res.getColor(R.color.edit_color_2),
                res.getColor(R.color.edit_color_3),
                res.getColor(R.color.edit_color_4),
                res.getColor(R.color.edit_color_5),
                res.getColor(R.color.edit_color_6),
                res.getColor(R.color.edit_color_7),
        };
        // The first palette colour is both the starting colour and the colour that back restores
        // before any apply.
        appliedColor = colors[0];
        setTextColor(colors[0]);
        mColorSelectLayout.showColors(colors, textColor);
        mColorSelectLayout.setColorSelectListener((color, position) -> setTextColor(color));
        setCanvasSize(canvasWidth, canvasHeight);

        root.findViewById(R.id.iv_back).setOnClickListener(v -> {
            // Back discards unapplied edits: the text, the colour and the palette's selection
            // return to the last apply.
            mEditText.setText(appliedText);
            setTextColor(appliedColor);
            mColorSelectLayout.selectColor(appliedColor);
            cancelSubject.onNext(null);
        });
        root.findViewById(R.id.iv_apply).setOnClickListener(v -> {
            appliedText = mEditText.getText().toString();
            appliedColor = textColor;
            // Empty text sends null rather than a blank bitmap.
            resultSubject.onNext(TextUtils.isEmpty(appliedText) ? null : drawText());
        });

        // The bar's slide distance: 120 dp, converted to pixels.
        final int offset = DimenUtils.dp2px(getContext(), 120.0F);
        transitionListener = new AnimationListener() {
            @Override
            public void onAnimationProgress(float progress) {
                if (active) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
                    // Progress 1 puts the bar at margin 0, and progress 0 pushes it 120 dp below
                    // that. Progress 0.5 gives minus half the offset.
                    lp.bottomMargin = (int) (offset * (progress - 1.0f));
                    mBottomLayout.setLayoutParams(lp);
                }
            }

            @Override
            public void onAnimationEnd() {
                if (active) {
                    mCanvasLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        // Registered with the shared animation singleton and removed again in onDestroy.
        EditAnimation.getInstance().addListener(transitionListener);
        return root;
    }

    private void setTextColor(int color) {
        textColor = color;
        mEditText.setTextColor(color);
    }

    /**
     * The canvas with the text alone: no cursor and no hint.
     */
    private Bitmap drawText() {
        // The cursor is hidden only while the canvas draws into the bitmap, so it stays out of the
        // result.
        mEditText.setCursorVisible(false);
        // The bitmap uses the canvas layout's current size, so the canvas must already be laid
        // out, since a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(mCanvasLayout.getWidth(), mCanvasLayout.getHeight(),
                Bitmap.Config.ARGB_8888);
        mCanvasLayout.draw(new Canvas(bitmap));
        mEditText.setCursorVisible(true);
        return bitmap;
    }

    public void setCanvasSize(int width, int height) {
        // Centred in its parent at the given pixel size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER;
        mCanvasLayout.setLayoutParams(lp);
    }

    /**
     * The number of applied texts and the 1-based palette positions of their colours.
     */
    public Pair<Integer, Set<Integer>> collectTextInfo() {
        Set<Integer> colorSet = new HashSet<>();
        if (TextUtils.isEmpty(appliedText)) {
            return new Pair<>(0, colorSet);
        }
        // Stays -1 if the applied colour is not in the palette. The third palette colour reports
        // position 3.
        int position = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == appliedColor) {
                position = i + 1;
                break;
            }
        }
        colorSet.add(position);
        // The count is at most one, since only the last applied text is kept.
        return new Pair<>(1, colorSet);
    }

    /**
     * Clears both the applied text and the shown text and returns to the first colour, so a later
     * back restores an empty text.
     */
    public void resetText() {
        appliedText = "";
        appliedColor = colors[0];
        mEditText.setText("");
        setTextColor(colors[0]);
        mColorSelectLayout.selectColor(colors[0]);
    }

    public void animateOut(AnimationCallback callback) {
        EditAnimation.getInstance().animateOut(mBottomLayout, callback);
        // The canvas is hidden at once while the bar animates out. The animation's end callback
        // shows it again only while the fragment is not hidden.
        mCanvasLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Read by the animation listener, so a hidden fragment's bar is left alone.
        active = !hidden;
    }

    @Override
    public void onDestroy() {
        EditAnimation.getInstance().removeListener(transitionListener);
        resultSubject = null;
        cancelSubject = null;
        super.onDestroy();
    }
}
