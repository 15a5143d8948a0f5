package com.ralnevio.shopapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Gallery;
import android.widget.TextView;

/**
 * One tab of the category bar; the headline tab has its own colour.
 */
public class IndexBarItemView extends TextView {

	private final boolean mHeadline;

	public IndexBarItemView(Context context, boolean isHeadline) {
		super(context);
		mHeadline = isHeadline;
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		setGravity(Gravity.CENTER);
		setTextSize(16);
		setTextColor(isHeadline ? Color.rgb(0xCC, 0x22, 0x22) : Color.rgb(0x33, 0x33, 0x33));
		setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
				Gallery.LayoutParams.WRAP_CONTENT));
	}

	public boolean isHeadline() {
		return mHeadline;
	}
}
