/*
 * Adapter for a list of menu titles in which one row is drawn as selected. setSelectedPos records
 * the selected index, and getView inflates a new row each time and styles it by comparing its
 * position with that index. positionOf turns the first id in a level list into the index of the
 * matching menu.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 左分类导航适配器
 */
public class NavGalleryAdapter extends BaseAdapter {

	/**
	 * The constructor keeps the caller's list itself, so later changes to that list show up in
	 * getCount and getView.
	 */
	private List<HomeItem.MenuItem> items;
	private int selectedPos = 0;
	private Context context;

	public NavGalleryAdapter(ArrayList<HomeItem.MenuItem> data,
			Context context) {
		this.items = data;
		this.context = context;
	}

	public void setSelectedPos(int position) {
		selectedPos = position;
	}

	/** The position of the menu whose id is the first of levels; 0 when none is. */
	public int positionOf(List<Integer> levels) {
		// The loop does not stop at the first match, so with duplicate ids the last one wins. For
		// example, levels [7] against ids [3, 7, 7] gives 2. A null or empty levels list gives 0.
		int pos = 0;
		if (levels != null && levels.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getId() == levels.get(0).intValue()) {
					pos = i;
				}
			}
		}
		return pos;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		HomeItem.MenuItem item = items.get(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view v is ignored, so every call inflates a new row.
		View contentView = inflater.inflate(R.layout.ec_nav_list_item,
				null);
		TextView name = (TextView) contentView.findViewById(R.id.name);
		name.setText(item.getTitle());
		// The selected row gets the highlight text colour, a visible marker and a white
		// background. Other rows get the normal text colour, an INVISIBLE marker that still takes
		// up its space, and the divider background.
		if (selectedPos == position) {
			name.setTextColor(context.getResources().getColor(
					R.color.ec_tab_selected_text));
			contentView.findViewById(R.id.ec_gallery_selected_bg).setVisibility(
					View.VISIBLE);
			contentView.findViewById(R.id.nav_item).setBackgroundResource(R.color.White);
		} else {
			name.setTextColor(context
					.getResources().getColor(R.color.tab_normal_text));
			contentView.findViewById(R.id.ec_gallery_selected_bg).setVisibility(
					View.INVISIBLE);
			contentView.findViewById(R.id.nav_item).setBackgroundResource(R.color.divider_bg);
		}
		return contentView;
	}

}
