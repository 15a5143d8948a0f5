/*
 * Shows each Adv as an inflated image view, binding the item to it and tagging the view with the
 * item so one shared click listener can tell which ad was tapped; the paging hooks do nothing.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.shopapp.protocol.result.Adv;
import com.ralnevio.shopapp.widget.AdvView;
import com.chanceapp.guangjiewang.R;

public class AdvListAdapter extends ArrayListAdapter<Adv> {

	private View.OnClickListener adClick;

	private LayoutInflater mInflater;

	public AdvListAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void moveToNextPage() {
	}

	@Override
	public void moveToFristPage() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		View vi = mInflater.inflate(R.layout.view_image, null);
		AdvView imageView = (AdvView) (vi.findViewById(R.id.image));
		imageView.setTag(getItem(position));
		imageView.bindData((Adv) getItem(position));
		// 给图片设置Tag为Adv类
		if (adClick != null) {

			imageView.setOnClickListener(adClick);
		}
		return vi;
	}

	public void setAdClick(View.OnClickListener adClick) {
		this.adClick = adClick;
	}

}
