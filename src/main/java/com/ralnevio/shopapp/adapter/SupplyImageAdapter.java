package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnevio.shopapp.utils.ImageLoader;
import com.chanceapp.guangjiewang.R;

/**
 * The pictures of a shop or product, one page each, loaded from their URLs.
 */
public class SupplyImageAdapter extends ArrayListAdapter<String> {

	public SupplyImageAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.sale_view_image, parent, false);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		image.setImageResource(R.drawable.ec_image_default);
		ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(mList.get(position), image));
		return convertView;
	}

	/** All pictures come at once, so paging does nothing. */
	@Override
	public void moveToNextPage() {
	}

	@Override
	public void moveToFristPage() {
	}
}
