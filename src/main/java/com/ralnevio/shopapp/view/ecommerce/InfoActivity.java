/*
 * Shows a two-pane list screen: on the left, the menus of one section of the home data; on the
 * right, the paged rows of the chosen menu. onCreate wires both lists, then shows the menu that
 * navAdapter.positionOf finds for the "levels" extra. When "detailId" is positive, it also opens
 * that entry's detail screen on top. Subclasses can reuse the screen by overriding getSection,
 * getItemType and getDetailClass.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.adapter.InfoListAdatper;
import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.chanceapp.guangjiewang.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯：左边是首页数据的资讯菜单，右边是所选菜单的资讯；"main_info" 带来的 levels / detailId 选中菜单或打开那条资讯
 */
public class InfoActivity extends Activity {
	private ArrayList<HomeItem.MenuItem> menus;
	private NavGalleryAdapter navAdapter;
	private InfoListAdatper mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_nav_main);
		HomeItem section = getSection();
		((TextView) findViewById(R.id.ec_title)).setText(section.getTitle());
		menus = section.getMenus();

		mAdapter = new InfoListAdatper(getItemType(), this);
		mAdapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoActivity.this, getDetailClass());
				// The tapped row's view tag is sent as the entry, so each row's tag must be a
				// Serializable item.
				intent.putExtra("info.entry", (Serializable) v.getTag());
				startActivity(intent);
			}
		});
		mAdapter.setListView((ListView) findViewById(R.id.content_list));

		ListView navList = (ListView) findViewById(R.id.nav_list);
		navAdapter = new NavGalleryAdapter(menus, this);
		navList.setAdapter(navAdapter);
		navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showMenu(position);
			}
		});

		ArrayList<Integer> levels = getIntent().getIntegerArrayListExtra("levels");
		int detailId = getIntent().getIntExtra("detailId", 0);
		int pos = navAdapter.positionOf(levels);
		// With no menus the list loads once without a type id, because showMenu would call
		// menus.get(pos) on an empty list.
		if (menus.size() > 0) {
			showMenu(pos);
		} else {
			mAdapter.loadData();
		}
		// The extra defaults to 0 when absent, so then no detail screen opens.
		if (detailId > 0) {
			Intent intent = new Intent(this, getDetailClass());
			intent.putExtra("intent.id", detailId);
			startActivity(intent);
		}
	}

	/** The home data's section this tab lists. */
	protected HomeItem getSection() {
		return WiseSiteApplication.getContext().getHomeResult().getNews();
	}

	protected InfoListAdatper.ITEM_TYPE getItemType() {
		return InfoListAdatper.ITEM_TYPE.INFO_TYPE;
	}

	/** The screen a row (or detailId) opens. */
	protected Class<?> getDetailClass() {
		return ECInfoDetailsActivity.class;
	}

	private void showMenu(int pos) {
		navAdapter.setSelectedPos(pos);
		navAdapter.notifyDataSetChanged();
		// The old rows are cleared and the adapter is moved to its first page before the new type
		// id is set. This way loadData fetches the chosen menu from its start.
		mAdapter.removeAll();
		mAdapter.moveToFristPage();
		mAdapter.setTypeId(menus.get(pos).getId());
		mAdapter.loadData();
	}
}
