package com.ralnevio.shopapp.view.ecommerce;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.shopapp.adapter.InfoListAdatper;
import com.chanceapp.guangjiewang.R;

/**
 * The info and shop list of adapter.InfoListAdatper under the name the e-commerce screens use.
 * Rows carry their item under the plain tag and under R.id.tag_item, which the favourites screen
 * reads.
 */
public class ECInfoListAdatper extends InfoListAdatper {

	public ECInfoListAdatper(ITEM_TYPE type, Context context) {
		super(type, context);
	}

	public ECInfoListAdatper(ITEM_TYPE type, Context context, String methodSoapAction) {
		super(type, context, methodSoapAction);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setTag(R.id.tag_item, view.getTag());
		return view;
	}
}
