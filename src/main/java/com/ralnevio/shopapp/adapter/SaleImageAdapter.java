/*
 * Shows image rows whose items hold a drawable resource id, loading the list once from the
 * "getImageItems" remote action. The paging methods are empty.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnevio.shopapp.protocol.action.ImageItemsAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.base.SoapItem;
import com.ralnevio.shopapp.protocol.result.ImageItem;
import com.ralnevio.shopapp.protocol.result.ImageItemsResult;
import com.chanceapp.guangjiewang.R;

public class SaleImageAdapter extends ArrayListAdapter<SoapItem> {
	private LayoutInflater mInflater;

	public SaleImageAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.sale_view_image, null);
		ImageView iv = (ImageView) view.findViewById(R.id.image);
		ImageItem item = (ImageItem) mList.get(position);
		// iconURL must hold a drawable resource id in decimal text. Anything non-numeric makes
		// parseInt throw NumberFormatException.
		iv.setImageResource(Integer.parseInt(item.iconURL));
		return view;
	}

	public void loadData() {
		// A new action is built on each call.
		ImageItemsAction action = new ImageItemsAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "getImageItems");
		SoapAction.ActionListener<ImageItemsResult> listener = new SoapAction.ActionListener<ImageItemsResult>() {

			@Override
			public void onSucceed(ImageItemsResult result) {

				// The result replaces the whole list.
				setList(result.getList());
			}

			@Override
			public void onError(int resultCode) {

			}
		};
		action.setActionListener(listener);
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	@Override
	public void moveToNextPage() {

	}

	@Override
	public void moveToFristPage() {

	}

}
