/*
 * Declares a Gallery subclass that adds only the two usual View constructors, for creation in code
 * or from a layout.
 */
package com.ralnevio.shopapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The topic carousel.
 */
public class TopicThemeGallery extends Gallery {

	public TopicThemeGallery(Context context) {
		super(context);
	}

	public TopicThemeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
