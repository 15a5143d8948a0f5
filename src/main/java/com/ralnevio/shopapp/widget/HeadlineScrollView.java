package com.ralnevio.shopapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that stops scrolling while an inner view (a sideways flow of pictures) owns the
 * gesture.
 */
public class HeadlineScrollView extends ScrollView {

	private boolean mDisable;

	public HeadlineScrollView(Context context) {
		super(context);
	}

	public HeadlineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With disable true the touches go to focusView and this view does not scroll; (null, false)
	 * gives scrolling back.
	 */
	public void setScrollDisable(View focusView, boolean disable) {
		mDisable = disable;
		if (focusView != null && focusView.getParent() != null)
			focusView.getParent().requestDisallowInterceptTouchEvent(disable);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDisable)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDisable)
			return false;
		return super.onTouchEvent(ev);
	}
}
