/*
 * Supplies one inflated view per menu item, showing its title. The item at the selected position
 * is colored white and the others get the normal tab text color. The caller changes the selection
 * through setSelectedPos and must refresh the list itself, because no change is notified here.
 */
package com.ralnevio.shopapp.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnevio.shopapp.view.ecommerce.HomeItem;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;
import java.util.List;

public class NavGalleryAdapter extends BaseAdapter {
	
	private List<HomeItem.MenuItem> items;
	private Context context;
	/**
	 * Starts at 0, so the first item looks selected until it is set; the value is not checked
	 * against the list size.
	 */
	private int selectedPos = 0;
	
	/**
	 * The list is kept by reference, so changes made to it later appear on the next refresh.
	 */
	public NavGalleryAdapter(ArrayList<HomeItem.MenuItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public void setSelectedPos(int pos) {
		this.selectedPos = pos;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeItem.MenuItem mi = items.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call, and convertView is not reused.
		View v = inflater.inflate(R.layout.ec_nav_list_item, null);
		
		TextView tv =(TextView)v.findViewById(R.id.name);
		tv.setText(mi.getTitle());
		// 隐藏选中背景
		v.findViewById(R.id.ec_gallery_selected_bg).setVisibility(View.INVISIBLE);
		if(selectedPos == position) {
			tv.setTextColor(context.getResources().getColor(android.R.color.white));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.tab_normal_text));
		}
		return v;
	}

}
