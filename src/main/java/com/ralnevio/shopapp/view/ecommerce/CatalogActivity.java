/*
 * Shows the supply-and-demand menus of the home result. Picking a left menu either lists its
 * sub-menus or, for a leaf menu, loads that menu's goods in place. Tapping a sub-menu opens
 * CatalogGoodsActivity with the path [top id, sub id], and tapping a goods row opens
 * ECSupplyDetailsActivity. selectedPos ties the two lists together: showMenu sets it and the
 * sub-menu listener reads it. The "levels" and "detailId" extras let another screen jump to a
 * nested menu or a goods detail on start.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.chanceapp.guangjiewang.R;

import java.util.ArrayList;

/**
 * 供求：左边是首页数据的供求菜单；右边是所选菜单的子菜单，没有子菜单时是它的商品。
 * "main_catalog" 带来的 levels / detailId 打开它们指向的菜单、商品列表或商品。
 */
public class CatalogActivity extends Activity {
	private ArrayList<HomeItem.MenuItem> menus;
	private NavGalleryAdapter navAdapter;
	private ECBusinessAdapter goodsAdapter;
	private ListView subList;
	private ListView goodsList;
	private int selectedPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_main_catalog);
		HomeItem supplyDemand = WiseSiteApplication.getContext().getHomeResult().getSupplyDemand();
		((TextView) findViewById(R.id.ec_title)).setText(supplyDemand.getTitle());
		menus = supplyDemand.getMenus();

		subList = (ListView) findViewById(R.id.sub_list);
		subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HomeItem.MenuItem sub = (HomeItem.MenuItem) parent.getItemAtPosition(position);
				ArrayList<Integer> levels = new ArrayList<Integer>();
				// The top id comes from selectedPos, so this relies on showMenu having run for the
				// menu whose subs are shown.
				levels.add(menus.get(selectedPos).getId());
				levels.add(sub.getId());
				openGoods(sub, levels, 0);
			}
		});
		goodsList = (ListView) findViewById(R.id.content_list);
		goodsAdapter = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this);
		goodsAdapter.setListView(goodsList);
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without an item under R.id.tag_item are ignored instead of opening an empty
				// detail.
				BussnissItem item = (BussnissItem) view.getTag(R.id.tag_item);
				if (item != null) {
					Intent intent = new Intent(CatalogActivity.this, ECSupplyDetailsActivity.class);
					intent.putExtra("info.entry", item);
					startActivity(intent);
				}
			}
		});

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
		// showMenu indexes menus directly, so it is skipped when the home result has no menus.
		if (menus.size() > 0) {
			showMenu(pos);
		}
		// A path of two or more ids opens the goods of its last id, found anywhere in the tree.
		// For example, levels [5, 12] opens CatalogGoodsActivity for menu 12 and passes detailId
		// on to it. If that id isn't in the tree, nothing opens and detailId goes unused.
		if (levels != null && levels.size() > 1) {
			HomeItem.MenuItem last = findMenu(menus, levels.get(levels.size() - 1).intValue());
			if (last != null) {
				openGoods(last, levels, detailId);
			}
		} else if (detailId > 0) {
			Intent intent = new Intent(this, ECSupplyDetailsActivity.class);
			intent.putExtra("intent.id", detailId);
			startActivity(intent);
		}
	}

	private void showMenu(int pos) {
		selectedPos = pos;
		navAdapter.setSelectedPos(pos);
		navAdapter.notifyDataSetChanged();
		HomeItem.MenuItem mi = menus.get(pos);
		if (mi.getSub() != null && mi.getSub().size() > 0) {
			subList.setAdapter(new NavGalleryAdapter1(mi.getSub(), this));
			subList.setVisibility(View.VISIBLE);
			goodsList.setVisibility(View.GONE);
		} else {
			subList.setVisibility(View.GONE);
			goodsList.setVisibility(View.VISIBLE);
			// The previous menu's rows are removed before the new catalog's first page is
			// requested.
			goodsAdapter.removeAll();
			goodsAdapter.addJsonParam("catalog", mi.getId());
			goodsAdapter.moveToFristPage();
			goodsAdapter.loadData();
		}
	}

	private void openGoods(HomeItem.MenuItem mi, ArrayList<Integer> levels, int detailId) {
		Intent intent = new Intent(this, CatalogGoodsActivity.class);
		intent.putExtra("level3Id", mi.getId());
		intent.putExtra("level3Name", mi.getTitle());
		intent.putExtra("levels", levels);
		intent.putExtra("detailId", detailId);
		startActivity(intent);
	}

	/**
	 * Searches the menu tree depth-first, each parent before its subs. With duplicate ids the
	 * first in that order wins, and a null list or no match gives null.
	 */
	private HomeItem.MenuItem findMenu(ArrayList<HomeItem.MenuItem> list, int id) {
		if (list == null) {
			return null;
		}
		for (HomeItem.MenuItem mi : list) {
			if (mi.getId() == id) {
				return mi;
			}
			HomeItem.MenuItem found = findMenu(mi.getSub(), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
