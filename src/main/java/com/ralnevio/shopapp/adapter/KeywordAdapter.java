/*
 * Lists keyword strings in history rows, each with a delete button, and routes clicks from the row
 * and from its delete button to one listener. Paging does nothing because the list is set
 * directly.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

public class KeywordAdapter extends ArrayListAdapter<String> {

	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	private View.OnClickListener mOnClickListener;

	public KeywordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The listener is attached only when a row is first inflated, so it must be set before
		// rows are created.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_history, null);
			if(mOnClickListener!=null){
				convertView.findViewById(R.id.tab_del).setOnClickListener(mOnClickListener);
				convertView.setOnClickListener(mOnClickListener);
			}
		}
		((TextView) convertView.findViewById(R.id.tab_tx)).setText(mList
				.get(position));
		// The delete button is tagged with its keyword so the shared listener knows which entry
		// was pressed.
		convertView.findViewById(R.id.tab_del).setTag(mList.get(position));
		return convertView;
	}

	@Override
	public void moveToNextPage() {

	}

	@Override
	public void moveToFristPage() {

	}

}
