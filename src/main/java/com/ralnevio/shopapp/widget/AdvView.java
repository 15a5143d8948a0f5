package com.ralnevio.shopapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralnevio.shopapp.protocol.result.Adv;
import com.ralnevio.shopapp.utils.ImageLoader;

/**
 * Shows one advert's picture and keeps the advert for clicks.
 */
public class AdvView extends ImageView {

	private Adv mData;

	public AdvView(Context context) {
		super(context);
	}

	public AdvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The picture already loaded with the advert is shown; else it is loaded from imageUrl. */
	public void bindData(Adv adv) {
		mData = adv;
		if (adv == null)
			return;
		if (adv.bitmap != null)
			setImageDrawable(adv.bitmap);
		else if (adv.imageUrl != null && adv.imageUrl.length() != 0)
			ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(adv.imageUrl, this));
	}

	public Adv getData() {
		return mData;
	}
}
