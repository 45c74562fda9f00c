/*
 * Shows an image that can be pinched to zoom and dragged. A ScaleGestureDetector and a one-finger
 * drag handler both change one shared Matrix and apply it to the view. setZoom rebuilds that
 * matrix from nothing: it fits the drawable to the view, then scales it about the centre. It runs
 * again whenever the drawable or the view size changes. zoom holds the scale relative to the
 * fitted size. transformCoordTouchToBitmap maps view points back through the inverse of the
 * matrix.
 */
package com.velvetor.rtxevent.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView with pinch and drag zoom. The image is fitted to the view at zoom 1; the zoom stays
 * between the min and max levels. The touch listener a screen sets still gets every touch after
 * the zoom has seen it.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private float zoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private OnTouchListener userTouchListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new zoom is clamped, and only the ratio is applied, so zoom and the matrix
                // stay in step. Example: zoom 2.5 with a pinch factor of 1.5 gives 3.75, which is
                // clamped to 3, so the matrix is scaled by 3/2.5 = 1.2.
                float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        // The internal listener is installed through super, because the overridden setter below
        // only stores a listener from outside and cannot replace this one.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees each event first, so isInProgress is up to date when a move is
                // checked.
                scaleDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Records the anchor point for a drag.
                    last.set(event.getX(), event.getY());
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                        && !scaleDetector.isInProgress()) {
                    // Pans by the distance moved since the last event, but only with one finger
                    // and no pinch in progress, so a pinch does not also drag the image.
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                    last.set(event.getX(), event.getY());
                }
                if (userTouchListener != null)
                    userTouchListener.onTouch(v, event);
                // Always returns true, whatever the stored listener returns, so the view takes
                // every touch.
                return true;
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Fits the new image at the current zoom. If the view has no size yet, setZoom exits early
        // and onSizeChanged applies the zoom later.
        setZoom(zoom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setZoom(zoom);
    }

    /**
     * The limit is used only while pinching; setZoom and resetZoom do not clamp.
     */
    public void setMinZoomLevel(float min) {
        minZoom = min;
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    public void resetZoom() {
        setZoom(1f);
    }

    /**
     * Fits the image in the view, then zooms it about the view's centre.
     */
    public void setZoom(float scale) {
        // zoom is stored before the early return, so a later call from onSizeChanged uses it.
        zoom = scale;
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0)
            return;
        // CENTER keeps the aspect ratio. A 200x100 image in a 400x400 view is scaled by 2 and
        // moved down 100 px.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Any earlier drag or pinch offset is discarded, because the matrix was just reset.
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Maps a point touched on the view to the bitmap's own pixels; with clip the point is kept
     * inside the bitmap.
     */
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clip) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        Drawable d = getDrawable();
        if (clip && d != null) {
            // Clamps each coordinate to 0 through the drawable's intrinsic width or height.
            point[0] = Math.max(0, Math.min(point[0], d.getIntrinsicWidth()));
            point[1] = Math.max(0, Math.min(point[1], d.getIntrinsicHeight()));
        }
        return new PointF(point[0], point[1]);
    }
}
