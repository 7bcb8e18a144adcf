/*
 * Implements an image crop view on top of an inherited image transform. It keeps one crop area in
 * two rectangles: cropRect in content coordinates, which is compared against the inherited image
 * corners, and cropViewRect, the same area shifted by padding, which is used for drawing and touch
 * hit tests. After layout, onImageLaidOut fits the crop to the view, scales the image to cover it,
 * and saves that state; resetCrop and edge dragging later rely on that snapshot. Single-finger
 * drags near a crop side resize the crop, free or at a fixed ratio. Zooms are clamped between
 * minScale and maxScale. animateToFit posts an AnimationTask that moves and scales the image back
 * over the crop.
 */
package com.ss.android.eyeu.edit.crop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.bytedance.common.utility.Logger;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.edit.crop.Easing;
import com.ss.android.eyeu.edit.medialib.illustrator.util.DimenUtils;
import com.ss.android.eyeu.media.PolygonUtils;
import com.ss.android.eyeu.media.RectUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the inherited image transform view by overriding init, onImageLaidOut, zoom, onDraw and
 * onTouchEvent. It adds the crop rectangle, the overlay drawing and edge dragging.
 */
public abstract class CropImageView extends TransformImageView {


    /**
     * Called from onTouchUp, so it fires on each ACTION_UP and each ACTION_CANCEL of a
     * single-pointer gesture.
     */
    public interface OnActionUpListener {
        void onActionUp();
    }


    private static final String TAG = "EP_TransImageView";



    /**
     * Duration that animateToFit hands to each AnimationTask it posts.
     */
    private static final int DEFAULT_AUTO_SCROLL_DURATION_MS = 500;

    /**
     * Crop area without padding, in the same space as mCurrentImageCorners. Every coverage, offset
     * and scale calculation reads this rectangle.
     */
    private final RectF cropRect = new RectF();

    /**
     * The same crop area plus padding, used by the overlay, grid, corner handles and hit testing.
     * moveCropEdge and resetCrop update it together with cropRect so that the two stay one padding
     * offset apart.
     */
    private final RectF cropViewRect = new RectF();

    /**
     * Scratch rectangle for the copies made in getDeltaScale and getDeltaScaleForRotate.
     */
    private final RectF tempRect = new RectF();

    /**
     * One shared scratch matrix. Each method that uses it resets it first, so nothing it holds
     * carries over between calls.
     */
    private final Matrix rotateMatrix = new Matrix();

    private Paint cornerPaint;
    /**
     * Corner handle geometry in pixels, converted from dp in init: a 0.5 dp outward offset, 16 dp
     * arms and a 2 dp stroke allowance. cornerLength also sets the touch radius for grabbing an
     * edge.
     */
    private float cornerOffset, cornerLength, cornerStrokeWidth;

    /**
     * Snapshot taken by saveInitialState and restored by resetCrop. cachedCropRect is in view
     * coordinates and also bounds how far moveCropEdge lets each edge travel.
     */
    private Matrix initialImageMatrix = new Matrix();
    private RectF cachedCropRect = new RectF();
    private float initialAspectRatio = 0;

    /**
     * Overlay colours read from attributes. The default colour is applied to dimPaint through
     * setDimmedLayer.
     */
    private int defaultOverlayColor;
    private int pressedOverlayColor;
    private Paint dimPaint;
    private Paint gridPaint;
    private Paint borderPaint;
    private boolean showBorder, showGrid;
    /**
     * Row and column counts of the guide grid. A count of n produces n - 1 interior lines, and
     * rotate mode triples both counts.
     */
    private int gridOrientations, gridAxises;
    /**
     * maxScale is always minScale times this multiplier. The attribute default is 10.
     */
    private float maxScaleMultiplier;
    private float maxScale;
    private float minScale;
    /**
     * Width divided by height of the crop. A value of 0 means "use the drawable's intrinsic ratio"
     * and is resolved in onImageLaidOut, setTargetAspectRatio or updateCropBounds.
     */
    private float targetAspectRatio;
    /**
     * Line endpoints rebuilt in each draw. gridVisible is true only between a touch down and the
     * following up or cancel.
     */
    private float[] gridPoints = null;
    private boolean gridVisible = false;

    /**
     * When fixedRatio is on, moveCropEdge keeps width / height equal to fixedAspectRatio, which
     * setupInitialImage sets.
     */
    private boolean fixedRatio = false;
    private boolean rotateMode = false;
    private float fixedAspectRatio;
    private float touchDownX;
    private float touchDownY;
    /**
     * Set on each touch down: true when the touch fell within reach of at least one crop side.
     */
    private boolean edgeTouched = false;
    private Runnable pendingRunnable = null;
    /**
     * Smallest crop width and height, 90 dp in pixels, that an edge drag can leave.
     */
    private int minCropSizePx;
    public boolean dragEnabled = true;

    private CropImageView.OnActionUpListener actionUpListener;

    /**
     * A crop side grabbed by a touch. NONE fills slots that hold no side.
     */
    enum Edge {
        NONE,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }
    /**
     * Two slots so that a corner grab can hold one horizontal and one vertical side. Slot 0 is
     * filled before slot 1.
     */
    private Edge touchedEdges[];
    /**
     * Most recent animation posted by animateToFit, kept so that cancelPendingAnimations can
     * remove it.
     */
    private Runnable autoScrollRunnable;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Calls init after super, so attributes, paints and corner sizes are ready before the first
     * draw or touch.
     */
    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
    /**
     * Reads the styled attributes, then derives the corner handle sizes and the minimum crop size
     * from the display density. super.init runs first so that inherited state exists before the
     * crop state is built on it.
     */
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        Logger.d(TAG, "init");
        super.init(context, attrs, defStyleAttr);

        // The TypedArray is read completely by readAttributes before it is recycled, and is not
        // kept afterwards.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.cropImageView);
        readAttributes(ta);
        ta.recycle();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        cornerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            0.5f, displayMetrics);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
            displayMetrics);
        cornerStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
            displayMetrics);
        cornerPaint = createCornerPaint(context);
        minCropSizePx = DimenUtils.dp2px(context, 90);
    }

    /**
     * True when the bounding box of the current image, as tested by isImageCoveringCrop, contains
     * the crop's bounding box.
     */
    protected boolean isCropWithinImage() {
        return isImageCoveringCrop(mCurrentImageCorners);
    }

    // Corners of the crop rect that lie inside the current image polygon.
    protected List<PointF> getCropViewCornersInImage() {
        List<PointF> corners = new ArrayList<>();
        float[] cropPoints = RectUtils.toCornerPoints(cropRect);
        // Steps through the four x,y pairs that toCornerPoints returns for the rectangle.
        for (int i = 0; i < 8; i += 2) {
            float x = cropPoints[i];
            float y = cropPoints[i + 1];
            if (PolygonUtils.isInside(x, y, mCurrentImageCorners)) {
                corners.add(new PointF(x, y));
            }
        }
        return corners;
    }

    /**
     * Rotates both the given image corners and the crop corners by minus the current angle about
     * the origin, which lines the image up with the axes. It then checks that the image's bounding
     * box contains the crop's bounding box. At 30 degrees, for example, the crop becomes a tilted
     * quad, and its larger bounding box must fit inside the image. This makes the test stricter
     * than an exact polygon test. The input array is copied, so the caller's corners stay
     * unchanged.
     */
    protected boolean isImageCoveringCrop(float[] imagePoints) {
        rotateMatrix.reset();
        rotateMatrix.setRotate(-getCurrentAngle());

        float[] rotatedImagePoints = Arrays.copyOf(imagePoints, imagePoints.length);
        rotateMatrix.mapPoints(rotatedImagePoints);

        float[] rotatedCropPoints = RectUtils.toCornerPoints(cropRect);
        rotateMatrix.mapPoints(rotatedCropPoints);

        RectF imageRect = RectUtils.boundingRect(rotatedImagePoints);
        RectF cropRect = RectUtils.boundingRect(rotatedCropPoints);
        return imageRect.contains(cropRect);
    }

    /**
     * Does nothing when the crop is already covered. Otherwise it first simulates moving the image
     * centre onto the crop centre. If that alone covers the crop, only a translation by the edge
     * gaps is animated. If not, the image is animated toward the crop centre while being scaled
     * enough to cover the crop's rotated bounding box.
     */
    public void animateToFit() {
        if (!isCropWithinImage()) {
            float imageScrollX = mCurrentImageCenter[0];
            float imageScrollY = mCurrentImageCenter[1];
            float imageStartScale = getCurrentScale();
            float deltaX = cropRect.centerX() - imageScrollX;
            float deltaY = cropRect.centerY() - imageScrollY;
            float deltaScale = 0f;
            boolean translateOnly;

            // Builds a trial copy of the image corners shifted so that the image centre lands on
            // the crop centre. The real matrix is not touched.
            rotateMatrix.reset();
            rotateMatrix.setTranslate(deltaX, deltaY);
            float[] imagePoints = Arrays.copyOf(mCurrentImageCorners, mCurrentImageCorners.length);
            rotateMatrix.mapPoints(imagePoints);

            translateOnly = isImageCoveringCrop(imagePoints);

            if (translateOnly) {
                // Each pair of offsets is a gap vector rotated back into view space. Adding the
                // pairs and negating the sum gives the move. At 0 degrees, with the image left
                // edge at 10 and the crop left at 0, offsets[0] is 10 and deltaX becomes -10,
                // which shifts the image left over the uncovered strip.
                float offsets[] = calculateEdgeOffsets();
                deltaX = -(offsets[0] + offsets[2]);
                deltaY = -(offsets[1] + offsets[3]);
            } else {
                // mapRect on the rotated crop gives its axis-aligned bounding box. Dividing that
                // by the image's edge lengths gives the cover factor. A 600x600 box against
                // 500x400 edges gives max(1.2, 1.5) = 1.5. With a start scale of 2, deltaScale
                // becomes 3 - 2 = 1, which is an amount to add to the scale, not a factor.
                RectF cropRect = new RectF(this.cropRect);
                rotateMatrix.reset();
                rotateMatrix.setRotate(getCurrentAngle());
                rotateMatrix.mapRect(cropRect);

                float[] imageRect = RectUtils.edgeLengths(mCurrentImageCorners);
                deltaScale = Math.max(cropRect.width() / imageRect[0], cropRect.height() / imageRect[1]);
                deltaScale = deltaScale * imageStartScale - imageStartScale;
            }
            // In the scaling case deltaX and deltaY are still the centre-to-crop-centre distances,
            // so the task both recentres and enlarges the image.
            autoScrollRunnable = new AnimationTask(this, DEFAULT_AUTO_SCROLL_DURATION_MS,
                imageScrollX, imageScrollY, deltaX, deltaY,
                imageStartScale, deltaScale, translateOnly);
            post(autoScrollRunnable);
        }
    }

    /**
     * Works in the frame where the image is axis-aligned. It keeps the left and top gaps only
     * where the image edge starts inside the crop (a positive difference), and the right and
     * bottom gaps only where the image ends short of it (a negative difference). Covered sides
     * give 0. The four values are mapped as two points, (left, top) and (right, bottom), so each
     * gap pair is rotated back into view space.
     */
    private float[] calculateEdgeOffsets() {
        rotateMatrix.reset();
        rotateMatrix.setRotate(-getCurrentAngle());
        float[] rotatedImagePoints = Arrays.copyOf(mCurrentImageCorners, mCurrentImageCorners.length);
        float[] rotatedCropPoints = RectUtils.toCornerPoints(cropRect);
        rotateMatrix.mapPoints(rotatedImagePoints);
        rotateMatrix.mapPoints(rotatedCropPoints);

        RectF imageRect = RectUtils.boundingRect(rotatedImagePoints);
        RectF cropRect = RectUtils.boundingRect(rotatedCropPoints);

        float diffLeft = imageRect.left - cropRect.left;
        float diffTop = imageRect.top - cropRect.top;
        float diffRight = imageRect.right - cropRect.right;
        float diffBottom = imageRect.bottom - cropRect.bottom;

        float offsets[] = new float[4];
        offsets[0] = diffLeft > 0 ? diffLeft : 0;
        offsets[1] = diffTop > 0 ? diffTop : 0;
        offsets[2] = diffRight < 0 ? diffRight : 0;
        offsets[3] = diffBottom < 0 ? diffBottom : 0;

        rotateMatrix.reset();
        rotateMatrix.setRotate(getCurrentAngle());
        rotateMatrix.mapPoints(offsets);
        return offsets;
    }

    /**
     * Without a drawable the value is stored as given, so a 0 stays 0 until onImageLaidOut
     * resolves it. With a drawable, 0 becomes the intrinsic width / height right away. Clearing
     * gridPoints drops stale grid lines, but the crop bounds are not recalculated here.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            this.targetAspectRatio = targetAspectRatio;
            return;
        }
        if (targetAspectRatio == 0) {
            this.targetAspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        } else {
            this.targetAspectRatio = targetAspectRatio;
        }
        gridPoints = null;
    }

    /**
     * Calls getDrawable() directly, so a drawable must already be set.
     */
    public void setFixedAspectRatio(float fixedAspectRatio){
        setupInitialImage(fixedAspectRatio, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
    }

    /**
     * First lays out the crop at the image's own ratio and scales the image to cover it, centred.
     * For a 1000x800 view and a 2000x1000 image, the ratio is 2, the crop is 1000x500 at y 150,
     * the scale is 0.5, and the translation is (0, 150). It then switches to the fixed ratio and
     * lets updateCropBounds fit the crop inside the image's bounding box.
     */
    private void setupInitialImage(float fixedRatio, int imageWidth, int imageHeight) {
        targetAspectRatio = (float) imageWidth / imageHeight;

        setupCropBounds();

        final float width = cropRect.width();
        final float height = cropRect.height();

        float scaleX = width / imageWidth;
        float scaleY = height / imageHeight;

        // Taking the larger of the two ratios makes the image cover the crop in both directions.
        // The smaller ratio would leave bands along one axis.
        minScale = Math.max(scaleX, scaleY);
        maxScale = minScale * maxScaleMultiplier;

        Logger.d(TAG, String.format("setupInitialImagePosition sacle[%s,%s]", scaleX, scaleY));


        // Centres the scaled image on the crop. An overflowing side produces a negative
        // half-difference, which shifts the image so it overhangs equally on both sides.
        float tw = (width - imageWidth * minScale) / 2 + cropRect.left;
        float th = (height - imageHeight * minScale) / 2 + cropRect.top;

        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(minScale, minScale);
        mCurrentImageMatrix.postTranslate(tw, th);

        setImageMatrix(mCurrentImageMatrix);
        targetAspectRatio = fixedRatio;
        fixedAspectRatio = fixedRatio;
        updateCropBounds();
        invalidate();
    }

    public void setFixedRatio(boolean fixedRatio){
        this.fixedRatio = fixedRatio;
    }

    /**
     * Returns the live cropViewRect field itself, so any change a caller makes to it moves the
     * drawn crop.
     */
    public final RectF getRelativeCropRect() {
        return cropViewRect;
    }

    public final RectF getCachedCropRect() {
        return cachedCropRect;
    }

    /**
     * Copies every rectangle and the matrix into paramsOut, so later edits to this view do not
     * change the saved values. imageRect is the axis-aligned bounding box of the image corners,
     * not the rotated quad.
     */
    public void saveState(CropParams paramsOut) {
        paramsOut.cropRect = new RectF(cropRect);
        paramsOut.imageRect = RectUtils.boundingRect(mCurrentImageCorners);
        paramsOut.currentScale = getCurrentScale();
        paramsOut.currentAngle = getCurrentAngle();
        paramsOut.cropViewRect = new RectF(cropViewRect);
        paramsOut.targetAspectRatio = targetAspectRatio;
        paramsOut.imageMatrix = new Matrix(mCurrentImageMatrix);
    }

    /**
     * Does nothing unless a bitmap is present. Otherwise it restores the matrix, the ratio and
     * both crop rectangles from the saveInitialState snapshot, deriving cropRect by removing
     * padding from cachedCropRect. animateToFit then runs in case the restored image does not
     * cover the crop.
     */
    public void resetCrop(){
        if(this.getViewBitmap() != null) {

            logMatrix("reset before", mCurrentImageMatrix);
            mCurrentImageMatrix.set(initialImageMatrix);
            setImageMatrix(mCurrentImageMatrix);

            targetAspectRatio = initialAspectRatio;
            cropViewRect.set(cachedCropRect);

            cropRect.set(cachedCropRect.left - getPaddingLeft(), cachedCropRect.top - getPaddingTop(),
                    cachedCropRect.right - getPaddingLeft(), cachedCropRect.bottom - getPaddingTop());
            animateToFit();
            logMatrix("reset done", mCurrentImageMatrix);

            invalidate();
        }
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Requests above maxScale are ignored. Others become a relative factor for zoom, which also
     * stops at minScale. With a current scale of 2, scaleTo(3) calls zoom(1.5).
     */
    public void scaleTo(float scale, float centerX, float centerY){
        if (scale <= getMaxScale()) {
            float deltaScale = scale / getCurrentScale();
            zoom(deltaScale, centerX, centerY);
        }
    }

    /**
     * Rotates about the crop centre, then zooms by the factor that makes the image cover the
     * rotated crop's bounding box. A 400x400 crop at 45 degrees has a bounding box of about 566
     * square. Against 600x500 edges this gives max(0.94, 1.13) = 1.13. zoom clamps the result to
     * the [minScale, maxScale] range.
     */
    public void rotateImage(float angle) {
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        postRotate(angle, centerX, centerY);

        float deltaScale = getDeltaScaleForRotate();
        zoom(deltaScale, centerX, centerY);

        double angleAsRadians = Math.toRadians(getCurrentAngle());
        double sin = Math.sin(angleAsRadians);
        Logger.d(TAG, String.format("postRotate angle=%s angleAsRadians=%s sin=%s",
            getCurrentAngle(), angleAsRadians, sin));
    }

    /**
     * Removes the last animation posted by animateToFit and pendingRunnable from the view's
     * message queue.
     */
    public void cancelPendingAnimations() {
        removeCallbacks(autoScrollRunnable);
        removeCallbacks(pendingRunnable);
    }

    /**
     * Disabled views do not consume events. Any event with more than one pointer is consumed
     * without moving the crop.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) {
            return false;
        }
        if (e.getPointerCount() > 1) {
            return true;
        }
        switch (e.getAction()) {
            // On down, the grabbed sides and the grid are set up. The result is true only when no
            // crop side was grabbed.
            case MotionEvent.ACTION_DOWN:
                onTouchDown(e.getX(), e.getY());
                touchDownX = e.getX();
                touchDownY = e.getY();
                return !edgeTouched;
            // Each move resizes the crop, redraws, and asks the parent not to intercept the rest
            // of the gesture.
            case MotionEvent.ACTION_MOVE:
                moveCropEdge(e.getX(), e.getY());
                invalidate();

                getParent().requestDisallowInterceptTouchEvent(true);
                return !edgeTouched;
            // Up and cancel hide the grid, notify the listener, and release the parent's
            // interception lock.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                onTouchUp(e.getX(), e.getY());

                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return false;
        }
    }

    /**
     * postInvalidate lets this be called off the UI thread. drawGuides then shows the denser grid.
     */
    public void setIsRotateMode(boolean isRotateMode) {
        rotateMode = isRotateMode;
        postInvalidate();
    }

    /**
     * Runs after the inherited layout. It needs a drawable: it resolves a 0 ratio from the
     * intrinsic size, fits the crop to the view, then scales and centres the image to cover it and
     * stores the reset snapshot. Crop bounds must be set before saveInitialState, because that
     * method reads cropRect and cropViewRect.
     */
    @Override
    public void onImageLaidOut() {
        Logger.d(TAG, "onImageLaidOut");
        super.onImageLaidOut();
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();

        if (targetAspectRatio == 0) {
            targetAspectRatio = w / h;
        }

        setupCropBounds();
        saveInitialState(w, h);
        setImageMatrix(mCurrentImageMatrix);

        if (mImageListener != null) {
            mImageListener.onScale(getCurrentScale());
            mImageListener.onRotate(getCurrentAngle());
        }
    }


    /**
     * Clamps so that the resulting scale stays within [minScale, maxScale]. With a current scale
     * of 2, a maximum of 5 and a delta of 3, the target of 6 is too high, so the factor 5 / 2 =
     * 2.5 is used instead. A delta of exactly 1 applies no zoom.
     */
    @Override
    public void zoom(float deltaScale, float centerX, float centerY) {
        if (deltaScale > 1) {
            float scale = getCurrentScale() * deltaScale;
            float maxScale = getMaxScale();
            if (scale <= maxScale) {
               super.zoom(deltaScale, centerX, centerY);
            } else {
                float max = maxScale / getCurrentScale();
                super.zoom(max, centerX, centerY);
            }
        } else if (deltaScale < 1) {
            float scale = getCurrentScale() * deltaScale;
            float minScale = getMinScale();
            if(scale >= minScale) {
                super.zoom(deltaScale, centerX, centerY);
            } else {
                float max =  minScale / getCurrentScale();
                super.zoom(max, centerX, centerY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDimOverlay(canvas);
        drawGuides(canvas);
    }

    /**
     * Four bands dim everything outside cropViewRect: a left strip and a right strip at the crop's
     * height, and a top band and a bottom band across the full canvas width.
     */
    private void drawDimOverlay(@NonNull Canvas canvas) {
        canvas.drawRect(0, cropViewRect.top, cropViewRect.left, cropViewRect.bottom, dimPaint);
        canvas.drawRect(0, 0, canvas.getWidth(), cropViewRect.top, dimPaint);
        canvas.drawRect(cropViewRect.right, cropViewRect.top, canvas.getWidth(), cropViewRect.bottom, dimPaint);
        canvas.drawRect(0, cropViewRect.bottom, canvas.getWidth(), canvas.getHeight(), dimPaint);
    }

    private void setDimmedLayer(int color) {
        dimPaint.setColor(color);
        postInvalidate();
    }

    /**
     * Rebuilds the grid from cropViewRect on every frame. Lines appear only while a touch is down
     * or in rotate mode. The border and corner handles are drawn whenever their flags allow.
     */
    private void drawGuides(@NonNull Canvas canvas) {
        int gridOrientations = this.gridOrientations;
        int gridAxises = this.gridAxises;
        // Rotate mode shows a finer grid
        if (rotateMode) {
            gridOrientations = this.gridOrientations * 3;
            gridAxises = this.gridAxises * 3;
        }


        if(showGrid) {
            if (!cropViewRect.isEmpty()) {

                // Four floats per line. The default 3x3 grid needs 16 floats for 4 lines. Rotate
                // mode (9x9) needs 64 floats for 16 lines. If cropViewRect is empty, the previous
                // points are kept.
                gridPoints = new float[(gridOrientations -1)*4 + (gridAxises -1) * 4];

                int index = 0;
                for (int i = 0; i < gridOrientations -1; i++) {
                    gridPoints[index++] = cropViewRect.left;
                    // The i-th horizontal line sits at top + height * (i + 1) / n. For a height of
                    // 300 and n = 3, that is top + 100 and top + 200.
                    gridPoints[index++] = cropViewRect.height() * (((float) i + 1.0f) / gridOrientations) + cropViewRect.top;
                    gridPoints[index++] = cropViewRect.right;
                    gridPoints[index++] = cropViewRect.height() * (((float) i + 1.0f) / gridOrientations) + cropViewRect.top;
                }
                for (int i = 0; i < gridAxises -1; i++) {
                    gridPoints[index++] = cropViewRect.width() * (((float) i + 1.0f) / gridAxises) + cropViewRect.left;
                    gridPoints[index++] = cropViewRect.top;
                    gridPoints[index++] = cropViewRect.width() * (((float) i + 1.0f) / gridAxises) + cropViewRect.left;
                    gridPoints[index++] = cropViewRect.bottom;
                }
            }

            if ((gridPoints != null && gridPaint != null && gridVisible)||rotateMode) {
                if (gridPaint != null) {
                    canvas.drawLines(gridPoints, gridPaint);
                }
            }
        }

        if (showBorder) {
            canvas.drawRect(cropViewRect, borderPaint);
        }

        drawCornerHandles(canvas);
    }

    /**
     * Draws an L-shaped mark at each corner from two arms of cornerLength, pushed outward by
     * cornerOffset. The arm along each vertical side overshoots the corner by cornerStrokeWidth so
     * that the two arms meet without a gap.
     */
    private void drawCornerHandles(Canvas canvas) {
        float left = cropViewRect.left;
        float top = cropViewRect.top;
        float right = cropViewRect.right;
        float bottom = cropViewRect.bottom;

        canvas.drawLine(left - cornerOffset, top - cornerStrokeWidth,
                        left - cornerOffset, top + cornerLength, cornerPaint);
        canvas.drawLine(left, top - cornerOffset,
                        left + cornerLength, top - cornerOffset, cornerPaint);

        canvas.drawLine(right + cornerOffset, top - cornerStrokeWidth,
                        right + cornerOffset, top + cornerLength, cornerPaint);
        canvas.drawLine(right, top - cornerOffset,
                        right - cornerLength, top - cornerOffset, cornerPaint);


        canvas.drawLine(left - cornerOffset, bottom + cornerStrokeWidth,
                        left - cornerOffset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(left, bottom + cornerOffset,
                        left + cornerLength, bottom + cornerOffset, cornerPaint);


        canvas.drawLine(right + cornerOffset, bottom + cornerStrokeWidth,
                        right + cornerOffset, bottom - cornerLength, cornerPaint);
        canvas.drawLine(right, bottom + cornerOffset,
                        right - cornerLength, bottom + cornerOffset, cornerPaint);
    }

    /**
     * Attributes are read by their index in the cropImageView styleable. The X and Y ratio parts
     * are taken as absolute values. If either part is 0, the ratio becomes 0, meaning "derive it
     * from the drawable". For example, 4 and 3 give 1.333.
     */
    private void readAttributes(@NonNull TypedArray ta) {
        float targetAspectRatioX = Math.abs(ta.getFloat(0, 0));
        float targetAspectRatioY = Math.abs(ta.getFloat(1, 0));
        if ((targetAspectRatioX != 0) && (targetAspectRatioY != 0)) {
            targetAspectRatio = targetAspectRatioX / targetAspectRatioY;
        } else {
            targetAspectRatio = 0;
        }

        maxScaleMultiplier = ta.getFloat(2, 10.f);

        defaultOverlayColor = ta.getColor(3, getResources().getColor(R.color.default_overlay));
        pressedOverlayColor = ta.getColor(4, getResources().getColor(R.color.pressed_overlay));

        // dimPaint must exist before setDimmedLayer sets its colour.
        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        setDimmedLayer(defaultOverlayColor);

        initBorderPaint(ta);
        showBorder = ta.getBoolean(12, false);

        initGridPaint(ta);
        // The grid is on by default. The border is off unless attribute 12 is set.
        showGrid = ta.getBoolean(9, true);
    }

    private void initBorderPaint(@NonNull TypedArray ta) {
        borderPaint = createBorderPaint(getContext());
    }

    /**
     * The paint comes from the shared factory. Only the grid line counts are read from the array,
     * and both default to 3.
     */
    private void initGridPaint(@NonNull TypedArray ta) {
        gridPaint = createGridPaint(getContext());
        gridOrientations = ta.getInt(7, 3);
        gridAxises = ta.getInt(8, 3);
    }

    /**
     * Fits the largest rectangle with targetAspectRatio centred in the inherited content size. A
     * 1080x1440 view at ratio 1 gives a height of 1080, which fits, so the crop is (0, 180, 1080,
     * 1260). At ratio 0.5, the height of 2160 overflows, so the width becomes 720 and the crop is
     * centred with 180 on each side. Integer casts truncate the sizes.
     */
    private void setupCropBounds() {
        int cropHeight = (int) (mViewWidth / targetAspectRatio);
        if (cropHeight > mViewHeight) {
            int cropWidth = (int) (mViewHeight * targetAspectRatio);
            int halfDiffX = (mViewWidth - cropWidth) / 2;
            cropRect.set(halfDiffX, 0, cropWidth + halfDiffX, mViewHeight);
            cropViewRect.set(halfDiffX + getPaddingLeft(), getPaddingTop(),
                cropWidth + getPaddingLeft() + halfDiffX,
                mViewHeight + getPaddingTop());
        } else {
            int halfDiffY = (mViewHeight - cropHeight) / 2;
            cropRect.set(0, halfDiffY, mViewWidth, halfDiffY + cropHeight);
            cropViewRect.set(getPaddingLeft(),
                halfDiffY + getPaddingTop(),
                mViewWidth + getPaddingLeft(),
                halfDiffY + getPaddingTop() + cropHeight);
        }
        Logger.d(TAG, String.format("setupCropBounds targetHeight=%s, mCropRect=%s, mCropViewRect=%s", cropHeight, cropRect, cropViewRect));
    }

    /**
     * Fits the crop at targetAspectRatio inside the image's bounding box (limited to the view
     * size), then moves it to that box's top-left. For a box of (0, 150, 1000, 650) at ratio 1,
     * the 500 height limits the crop to 500 wide, centred at x 250, which gives (250, 150, 750,
     * 650). cropViewRect is then the same rectangle plus padding.
     */
    private void updateCropBounds() {
        if (targetAspectRatio == 0) {
            targetAspectRatio = (float) getDrawable().getIntrinsicWidth() / getDrawable().getIntrinsicHeight();
        }

        RectF imageRect = RectUtils.boundingRect(mCurrentImageCorners);
        Logger.d(TAG, String.format("image rect=%s", imageRect));
        final float viewHeight = Math.min(mViewHeight, imageRect.height());
        final float viewWidth = Math.min(mViewWidth, imageRect.width());
        int cropHeight = (int) (viewWidth / targetAspectRatio);
        if (cropHeight > viewHeight) {
            int cropWidth = (int) (targetAspectRatio * viewHeight);
            int halfDiffX = (int) ((viewWidth - cropWidth) / 2f);
            cropRect.set(halfDiffX, 0, cropWidth + halfDiffX, viewHeight);
            cropRect.offset(imageRect.left, imageRect.top);

        } else {
            int halfDiffY = (int) ((viewHeight - cropHeight) / 2f);
            cropRect.set(0, halfDiffY, viewWidth, halfDiffY + cropHeight);
            cropRect.offset(imageRect.left, imageRect.top);
        }
        cropViewRect.set(cropRect);
        cropViewRect.offset(getPaddingLeft(), getPaddingTop());
        Logger.d(TAG, String.format("updateCropBounds targetHeight=%s, mCropRect=%s, mCropViewRect=%s", cropHeight, cropRect, cropViewRect));
    }

    /**
     * Sets minScale to the scale at which the image just covers the crop, and centres the image on
     * it. A 1080x1080 crop over a 3000x2000 image gives max(0.36, 0.54) = 0.54: a 1620x1080 image
     * shifted left by 270. The matrix, crop rectangle and ratio are stored here for resetCrop and
     * for the drag limits.
     */
    private void saveInitialState(float w, float h) {
        float cropWidth = cropRect.width();
        float cropHeight = cropRect.height();
        float scaleX = cropWidth / w;
        float scaleY = cropHeight / h;

        minScale = Math.max(scaleX, scaleY);
        maxScale = minScale * maxScaleMultiplier;
        Logger.d(TAG, String.format("setupInitialImagePosition sacle[%s,%s]", scaleX, scaleY));

        float tw = (cropWidth - w * minScale) / 2 + cropRect.left;
        float th = (cropHeight - h * minScale) / 2 + cropRect.top;

        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(minScale, minScale);
        mCurrentImageMatrix.postTranslate(tw, th);
        initialImageMatrix.set(mCurrentImageMatrix);

        cachedCropRect.set(cropViewRect);
        initialAspectRatio = targetAspectRatio;
    }

    /**
     * The same view-fitting calculation as setupCropBounds, but returned as a new rectangle
     * without padding. No field is changed.
     */
    private RectF getCropBounds() {
        RectF rect = new RectF();
        int cropHeight = (int) (mViewWidth / targetAspectRatio);
        if (cropHeight > mViewHeight) {
            int cropWidth = (int) (mViewHeight * targetAspectRatio);
            int halfDiffX = (mViewWidth - cropWidth) / 2;
            rect.set(halfDiffX, 0, cropWidth + halfDiffX, mViewHeight);
        } else {
            int halfDiffY = (mViewHeight - cropHeight) / 2;
            rect.set(0, halfDiffY, mViewWidth, halfDiffY + cropHeight);
        }
        return rect;
    }

    /**
     * Returns an amount to add to the current scale, enlarged by a 1 percent margin. While an edge
     * is being dragged, the factor is the full-view crop width divided by the current crop width.
     * Otherwise it is the cover factor for the rotated crop. At scale 1, with a 1000 px full width
     * and a 500 px crop, this gives 2 * 1.01, so 1.02 is returned.
     */
    private float getDeltaScale() {
        float currentScale = getCurrentScale();
        final double tolerance = 1.01;

        RectUtils.copyRect(cropRect, tempRect);
        RectF cropRect = new RectF(tempRect);

        rotateMatrix.reset();
        rotateMatrix.setRotate(getCurrentAngle());
        rotateMatrix.mapRect(cropRect);

        float[] imageRect = RectUtils.edgeLengths(mCurrentImageCorners);
        float deltaScale;
        if (edgeTouched) {
            deltaScale = getCropBounds().width() / this.cropRect.width();
        } else {
            deltaScale = Math.max(cropRect.width() / imageRect[0], cropRect.height() / imageRect[1]);
        }
        deltaScale = (float) (deltaScale * tolerance);
        return currentScale * deltaScale - currentScale;
    }

    /**
     * Unlike getDeltaScale, this returns a multiplicative factor with no margin, which rotateImage
     * passes straight to zoom.
     */
    private float getDeltaScaleForRotate() {
        RectUtils.copyRect(cropRect, tempRect);
        RectF cropRect = new RectF(tempRect);

        rotateMatrix.reset();
        rotateMatrix.setRotate(getCurrentAngle());
        rotateMatrix.mapRect(cropRect);
        float[] imageRect = RectUtils.edgeLengths(mCurrentImageCorners);
        float deltaScale = Math.max(cropRect.width() / imageRect[0], cropRect.height() / imageRect[1]);
        return deltaScale;
    }

    // Sums how far the crop corners outside the image lie from the nearest image edge.
    private Pair<Float,Float> getDelta() {
        // The angle is truncated to whole degrees, so the % tests below match only exact
        // multiples.
        int angle = (int)getCurrentAngle();
        float offsetX = 0;
        float offsetY = 0;

        float cropPoints[] = RectUtils.toCornerPoints(cropRect);

        for(int i = 0; i < 8;){
            float x = cropPoints[i++];
            float y = cropPoints[i++];
            // A corner outside the image contributes its displacement from its projection onto the
            // nearest image edge. A projection with a NaN coordinate adds nothing.
            if (!PolygonUtils.isInside(x, y, mCurrentImageCorners)) {
                Pair<PointF, PointF> nearestEdge = PolygonUtils.nearestEdge(x, y, mCurrentImageCorners);
                PointF intersection = PolygonUtils.projectPoint(nearestEdge.first.x, nearestEdge.first.y, nearestEdge.second.x, nearestEdge.second.y, x, y);
                if (!Float.isNaN(intersection.x) && !Float.isNaN(intersection.y)) {
                    offsetX += x - intersection.x;
                    offsetY += y - intersection.y;

                    // At 90 or 270 degrees, a horizontal projection also adds the vertical
                    // distance to the nearer endpoint of that edge. offsetY is then doubled and
                    // the loop stops. The halving below undoes the doubling at these angles.
                    if(angle % 180 == 90 && y == intersection.y) {
                        if(PolygonUtils.distance(x, y, nearestEdge.first.x, nearestEdge.first.y) <
                            PolygonUtils.distance(x, y, nearestEdge.second.x, nearestEdge.second.y)){
                            offsetY += y - nearestEdge.first.y;
                        } else {
                            offsetY += y - nearestEdge.second.y;
                        }
                        offsetY *= 2;
                        break;
                    }
                }
            }
        }

        // At every multiple of 90 degrees, the accumulated offsetY is halved.
        if (angle % 90 == 0) {
            offsetY /= 2;
        }

        return new Pair<>(offsetX, offsetY);
    }

    /**
     * Hides the grid, schedules a redraw, and notifies the listener if one is set.
     */
    private void onTouchUp(float x, float y) {
        gridVisible = false;
        postInvalidate();

        if(actionUpListener != null) {
            actionUpListener.onActionUp();
        }
    }

    /**
     * Only slot 0 is checked, because detectTouchedEdges always fills slot 0 before slot 1.
     */
    private void onTouchDown(float x, float y) {
        touchedEdges = detectTouchedEdges(x, y);
        edgeTouched = touchedEdges[0] != Edge.NONE;
        gridVisible = true;
        invalidate();
    }

    /**
     * Each crop side has a band of plus or minus cornerLength around it. Matches are checked in
     * the order left, right, top, bottom: the first goes to slot 0 and any later one to slot 1, so
     * a third match overwrites the second. A touch beyond the enlarged rectangle on either axis
     * clears both slots. For example, (left + 10, top - 5) gives LEFT and TOP, but (left + 10,
     * bottom + 100) gives nothing.
     */
    private Edge[] detectTouchedEdges(float x, float y) {

        final float left = cropViewRect.left;
        final float top = cropViewRect.top;
        final float right = cropViewRect.right;
        final float bottom = cropViewRect.bottom;
        final float targetRadius = cornerLength;

        Edge touchEdges[] = new Edge[]{Edge.NONE, Edge.NONE};

        if (x <= left + targetRadius && x >= left - targetRadius) {
            if (touchEdges[0] == Edge.NONE) {
                touchEdges[0] = Edge.LEFT;
            } else {
                touchEdges[1] = Edge.LEFT;
            }
        }

        if (x <= right + targetRadius && x >= right - targetRadius) {
            if (touchEdges[0] == Edge.NONE) {
                touchEdges[0] = Edge.RIGHT;
            } else {
                touchEdges[1] = Edge.RIGHT;
            }
        }

        if (y <= top + targetRadius && y >= top - targetRadius) {
            if (touchEdges[0] == Edge.NONE) {
                touchEdges[0] = Edge.TOP;
            } else {
                touchEdges[1] = Edge.TOP;
            }
        }

        if (y <= bottom + targetRadius && y >= bottom - targetRadius) {
            if (touchEdges[0] == Edge.NONE) {
                touchEdges[0] = Edge.BOTTOM;
            } else {
                touchEdges[1] = Edge.BOTTOM;
            }
        }

        if (x < left - targetRadius || x > right + targetRadius) {
            touchEdges[0] = touchEdges[1] = Edge.NONE;
        }

        if (y < top - targetRadius || y > bottom + targetRadius) {
            touchEdges[0] = touchEdges[1] = Edge.NONE;
        }

        return touchEdges;
    }

    /**
     * Does nothing unless a side was grabbed on touch down. Each grabbed side is clamped to leave
     * at least minCropSizePx of crop and to stay within cachedCropRect. With the right side at 900
     * and a minimum of 270, the left side cannot pass x = 630.
     */
    private void moveCropEdge(float x, float y) {
        if (edgeTouched) {
            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();

            float offsetLeft = 0;
            float offsetTop = 0;
            float offsetRight = 0;
            float offsetBottom = 0;

            final float limitLeft = cropViewRect.left + minCropSizePx;
            final float minLeft = cachedCropRect.left;
            final float limitTop = cropViewRect.top + minCropSizePx;
            final float minTop = cachedCropRect.top;
            final float limitRight = cropViewRect.right - minCropSizePx;
            final float minRight = cachedCropRect.right;
            final float limitBottom = cropViewRect.bottom - minCropSizePx;
            final float minBottom = cachedCropRect.bottom;

            // The offsets computed here serve below only as flags. A value of exactly 0 leaves
            // that side where it is.
            for (int i = 0; i < 2; i++) {
                Edge edge = touchedEdges[i];
                if (Edge.NONE != edge) {
                    switch (edge) {
                        case LEFT:
                            if (x > limitRight) {
                                x = limitRight;
                            }
                            if (x < minLeft) {
                                x = minLeft;
                            }
                            offsetLeft = x - paddingLeft - cachedCropRect.left;
                            break;
                        case RIGHT:
                            if (x < limitLeft) {
                                x = limitLeft;
                            }
                            if(x > minRight) {
                                x = minRight;
                            }
                            offsetRight = x - paddingLeft - cachedCropRect.right;
                            break;
                        case TOP:
                            if (y > limitBottom) {
                                y = limitBottom;
                            }
                            if (y < minTop) {
                                y = minTop;
                            }
                            offsetTop = y - paddingTop - cachedCropRect.top;
                            break;
                        case BOTTOM:
                            if (y < limitTop) {
                                y = limitTop;
                            }
                            if(y > minBottom) {
                                y = minBottom;
                            }
                            offsetBottom = y - paddingTop - cachedCropRect.bottom;
                            break;
                    }
                }
            }

            // With a fixed ratio, a horizontal side drives the change and the height follows as
            // width / fixedAspectRatio. The height grows upward when the top is also grabbed and
            // downward otherwise. If that pushes past cachedCropRect, the height is clamped and
            // the width is recalculated from it. At ratio 1.5, a 600 px width gives a 400 px
            // height.
            if (fixedRatio) {
                if (offsetLeft != 0) {
                    cropViewRect.left = x;
                    cropRect.left = x - paddingLeft;
                    float w = cropRect.width();
                    float h = w / fixedAspectRatio;
                    if (offsetTop != 0) {
                        cropRect.top = cropRect.bottom - h;
                        cropViewRect.top = cropViewRect.bottom - h;
                        if (cropViewRect.top < minTop) {
                            cropRect.top = minTop - paddingTop;
                            cropViewRect.top = minTop;
                            float newWidth = cropRect.height() * fixedAspectRatio;
                            cropRect.left = cropRect.right - newWidth;
                            cropViewRect.left = cropViewRect.right - newWidth;
                        }
                    } else {
                        cropRect.bottom = cropRect.top + h;
                        cropViewRect.bottom = cropViewRect.top + h;
                        if (cropViewRect.bottom > minBottom) {
                            cropRect.bottom = minBottom - paddingTop;
                            cropViewRect.bottom = minBottom;
                            float newWidth = cropRect.height() * fixedAspectRatio;
                            cropRect.left = cropRect.right - newWidth;
                            cropViewRect.left = cropViewRect.right - newWidth;
                        }
                    }

                } else if (offsetRight != 0) {
                    cropViewRect.right = x;
                    cropRect.right = x - paddingLeft;
                    float w = cropRect.width();
                    float h = w / fixedAspectRatio;
                    if (offsetTop != 0) {
                        cropRect.top = cropRect.bottom - h;
                        cropViewRect.top = cropViewRect.bottom - h;
                        if (cropViewRect.top < minTop) {
                            cropRect.top = minTop - paddingTop;
                            cropViewRect.top = minTop;
                            float newWidth = cropRect.height() * fixedAspectRatio;
                            cropRect.right = cropRect.left + newWidth;
                            cropViewRect.right = cropViewRect.left + newWidth;
                        }
                    } else {
                        cropRect.bottom = cropRect.top + h;
                        cropViewRect.bottom = cropViewRect.top + h;
                        if (cropViewRect.bottom > minBottom) {
                            cropRect.bottom = minBottom - paddingTop;
                            cropViewRect.bottom = minBottom;
                            float newWidth = cropRect.height() * fixedAspectRatio;
                            cropRect.right = cropRect.left + newWidth;
                            cropViewRect.right = cropViewRect.left + newWidth;
                        }
                    }

                } else if (offsetTop != 0 && touchedEdges[1] == Edge.NONE) {
                    cropViewRect.top = y;
                    cropRect.top = y - paddingTop;
                    float h = cropRect.height();
                    float w = h * fixedAspectRatio;
                    cropRect.left = cropRect.right - w;
                    cropViewRect.left = cropViewRect.right - w;
                    if(cropViewRect.left < minLeft) {
                        cropRect.left = minLeft - paddingLeft;
                        cropViewRect.left = minLeft;
                        w = cropRect.width() / fixedAspectRatio;
                        cropRect.top = cropRect.bottom - w;
                        cropViewRect.top = cropViewRect.bottom - w;
                    }


                } else if (offsetBottom != 0 && touchedEdges[1] == Edge.NONE) {
                    cropViewRect.bottom = y;
                    cropRect.bottom = y - paddingTop;
                    float h = cropRect.height();
                    float w = h * fixedAspectRatio;
                    cropRect.right = cropRect.left + w;
                    cropViewRect.right = cropViewRect.left + w;

                    if(cropViewRect.right > minRight) {
                        cropRect.right = minRight - paddingLeft;
                        cropViewRect.right = minRight;
                        w = cropRect.width() / fixedAspectRatio;
                        cropRect.bottom = cropRect.top + w;
                        cropViewRect.bottom = cropViewRect.top + w;
                    }
                }
            } else {
                // Without a fixed ratio, each flagged side simply follows the clamped finger
                // position.
                if (offsetLeft != 0) {
                    cropViewRect.left = x;
                    cropRect.left = x - paddingLeft;
                }

                if (offsetRight != 0) {
                    cropViewRect.right = x;
                    cropRect.right = x - paddingLeft;
                }

                if (offsetTop != 0) {
                    cropViewRect.top = y;
                    cropRect.top = y - paddingTop;
                }

                if (offsetBottom != 0) {
                    cropViewRect.bottom = y;
                    cropRect.bottom = y - paddingTop;
                }
            }
        }
    }

    /**
     * Static factories shared by init and readAttributes. The corner paint strokes 3 dp, while the
     * handle geometry in init uses 2 dp.
     */
    public static Paint createCornerPaint(Context context) {
        float cornerStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
            context.getResources().getDisplayMetrics());

        Paint cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(cornerStrokeWidth);
        cornerPaint.setStyle(Paint.Style.STROKE);
        return cornerPaint;
    }

    public static Paint createBorderPaint(Context context) {
        float borderStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
            context.getResources().getDisplayMetrics());

        Paint borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#7FFFFFFF"));
        borderPaint.setStrokeWidth(borderStrokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        return borderPaint;
    }

    public static Paint createGridPaint(Context context) {
        float gridStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
            context.getResources().getDisplayMetrics());

        Paint gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor("#7FFFFFFF"));
        gridPaint.setStrokeWidth(gridStrokeWidth);
        return gridPaint;
    }

    /**
     * Replaces any previous listener. Passing null stops the notifications.
     */
    public void setActionUpListener(OnActionUpListener actionUpListener) {
        this.actionUpListener = actionUpListener;
    }



    // Animates the image back so that it covers the crop area, re-posting itself until done.
    private static class AnimationTask implements Runnable {
        /**
         * A weak reference, so a task waiting in the queue does not keep the view alive. If the
         * view has been collected, run does nothing.
         */
        private final WeakReference<CropImageView> viewRef;
        private final long durationMs;
        private final long startTime;
        private final float startX;
        private final float startY;
        /**
         * Total translation over the whole animation, not absolute positions.
         */
        private final float targetX;
        private final float targetY;
        private final float startScale;
        /**
         * Amount to add to startScale by the end of the animation, as computed in animateToFit.
         */
        private final float scaleDelta;
        private final boolean translateOnly;

        public AnimationTask(CropImageView view, long durationMs,
                float startX, float startY, float targetX, float targetY,
                float startScale, float scaleDelta,
                boolean translateOnly) {

            this.viewRef = new WeakReference<>(view);
            this.durationMs = durationMs;
            this.startTime = System.currentTimeMillis();
            this.startX = startX;
            this.startY = startY;
            this.targetX = targetX;
            this.targetY = targetY;
            this.startScale = startScale;
            this.scaleDelta = scaleDelta;
            this.translateOnly = translateOnly;
        }

        @Override
        public void run() {
            // Elapsed time is capped at the duration. The eased totals are computed from 0 to each
            // target. Each frame subtracts how far the image centre has already moved since the
            // start, so only the remaining step is applied. With an eased 40 and 25 already moved,
            // the frame translates by 15. The task stops once the time is up or once the crop is
            // covered.
            final CropImageView view = viewRef.get();
            if (view != null) {
                long now = System.currentTimeMillis();
                float currentMs = Math.min(durationMs, now - startTime);
                float newX = Easing.easeTranslate(currentMs, 0, targetX, durationMs);
                float newY = Easing.easeTranslate(currentMs, 0, targetY, durationMs);
                float newScale = Easing.easeScale(currentMs, 0, scaleDelta, durationMs);
                if (currentMs < durationMs) {
                    view.postTranslate(newX - (view.mCurrentImageCenter[0] - startX), newY - (view.mCurrentImageCenter[1] - startY));
                    if (!translateOnly) {
                        // Goes through scaleTo, so a target above maxScale is skipped and zoom
                        // keeps the scale within the min and max limits.
                        view.scaleTo(startScale + newScale, view.cropRect.centerX(), view.cropRect.centerY());
                    }
                    if (!view.isCropWithinImage()) {
                        view.post(this);
                    }
                }
            }
        }
    }
}
