package com.ralnevio.shopapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The topic carousel: a Gallery that moves one topic per fling.
 */
public class TopicThemeGallery extends Gallery {

	public TopicThemeGallery(Context context) {
		super(context);
	}

	public TopicThemeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e2 != null && e2.getX() < e1.getX())
			onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, null);
		else
			onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_LEFT, null);
		return true;
	}
}
