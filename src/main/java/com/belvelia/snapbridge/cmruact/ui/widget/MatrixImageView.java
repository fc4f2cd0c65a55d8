/*
 * Shows one picture fitted to the view until the first pinch. At that point the view switches to a
 * matrix scale type, seeded with the fitted matrix, so each later pinch scales around the fingers.
 * The total zoom is kept in scale and clamped between 1 and 4. Every touch is fed to both a scale
 * detector and a tap detector, and a confirmed single tap is passed on to the listener.
 */
package com.belvelia.snapbridge.cmruact.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image page of AlbumViewPager: the picture fits the view, a pinch zooms it (1x to 4x around the
 * fingers) and a single tap goes to the OnSingleTapListener.
 */
public class MatrixImageView extends ImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    private final Matrix zoom = new Matrix();
    /**
     * Total zoom relative to the fitted picture, kept between 1.0 and 4.0.
     */
    private float scale = 1.0f;
    private OnSingleTapListener singleTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public MatrixImageView(final Context context) {
        this(context, null);
    }

    public MatrixImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(final ScaleGestureDetector detector) {
                // Clamps the new total and applies only its ratio to the old total. For example,
                // at scale 3.5 a factor of 1.5 gives next 4.0, so the matrix is scaled by 4.0/3.5.
                final float next = Math.max(1.0f, Math.min(4.0f, scale * detector.getScaleFactor()));
                zoomBy(next / scale, detector.getFocusX(), detector.getFocusY());
                scale = next;
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }
        });
    }

    public void setOnSingleTapListener(final OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    private void zoomBy(final float factor, final float x, final float y) {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // On the first zoom the fitted matrix is copied before switching to MATRIX, so the picture
        // starts from where FIT_CENTER placed it instead of jumping.
        if (getScaleType() != ScaleType.MATRIX) {
            zoom.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        zoom.postScale(factor, factor, x, y);
        setImageMatrix(zoom);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Returning true keeps the rest of each gesture coming to this view.
        return true;
    }
}
