/*
 * Drives the picture through one Matrix that zoom keeps in step with mScale. Each touch goes to
 * both a ScaleGestureDetector and a GestureDetector: pinches and double taps go through zoom, and
 * one-finger scrolls pan only while the picture is zoomed in. Setting the scale type to MATRIX in
 * init is what makes setImageMatrix take effect on the drawn picture.
 */
package com.ralnevio.shopapp.widget.imagezoomview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture zooms with two fingers or a double tap and pans with one finger.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Total scale applied so far, kept equal to what mMatrix holds so zoom can turn a requested
	 * factor into one that stays within 1 to MAX_SCALE.
	 */
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// At 1x a double tap doubles the scale; when already zoomed, the factor
						// 1/mScale brings the total back to exactly 1, which zoom turns into a
						// reset.
						zoom(mScale > 1f ? 1f / mScale : 2f, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Panning only happens while zoomed; dx and dy are the distance scrolled
						// since the last event, so they are negated to move the picture with the
						// finger.
						if (mScale > 1f) {
							mMatrix.postTranslate(-dx, -dy);
							setImageMatrix(mMatrix);
						}
						return true;
					}
				});
	}

	private void zoom(float factor, float x, float y) {
		// Clamps the new total, then recomputes the factor actually applied: at 3x a pinch factor
		// of 2 asks for 6, clamps to 4, so the matrix is post-scaled by 4/3.
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		factor = scale / mScale;
		mScale = scale;
		// Back at 1x the matrix is reset instead of scaled, which also drops any pan offset.
		if (mScale == 1f)
			mMatrix.reset();
		else
			mMatrix.postScale(factor, factor, x, y);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		return true;
	}
}
