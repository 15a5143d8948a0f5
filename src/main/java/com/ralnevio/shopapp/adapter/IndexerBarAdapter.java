/*
 * Feeds an index bar: each entry becomes an IndexBarItemView, shown as a headline when its type is
 * -2 and as a plain item otherwise. The list is replaced whole through setList, which also
 * refreshes the views.
 */
package com.ralnevio.shopapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnevio.shopapp.protocol.result.IndexerBarEntry;
import com.ralnevio.shopapp.widget.IndexBarItemView;

import java.util.List;

public class IndexerBarAdapter extends BaseAdapter {

	private Context mContext;

	private List<IndexerBarEntry> mList;

	public IndexerBarAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<IndexerBarEntry> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public int getRealSize() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// A position past the end gives null instead of throwing.
		if (position < mList.size()) {
			item = mList.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		if (position < mList.size()) {
			id = mList.get(position).id;
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The modulo wraps the position into the list; with 5 entries position 7 would pick entry
		// 2, though getCount keeps positions below the size.
		IndexerBarEntry item = mList.get((position % mList.size()));
		if (convertView == null || ((IndexBarItemView) convertView).isHeadline() != (item.type == -2)) {
			// A recycled view built for the other kind of entry (type -2 or not) is not reused.
			convertView = new IndexBarItemView(mContext, item.type == -2);
		}

		((IndexBarItemView) convertView).setText(item.text);
		convertView.setTag(item);
		return convertView;
	}
}
