/*
 * Lists the goods of one menu, given by the "level3Id" extra and titled with "level3Name", and
 * opens ECSupplyDetailsActivity for a tapped row. When "detailId" is set, it also opens that goods
 * detail at once, on top of the list that has just begun loading.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.chanceapp.guangjiewang.R;

/**
 * 分类商品：菜单 "level3Id"（标题 "level3Name"）的商品；"detailId" 不为 0 时直接打开那件商品
 */
public class CatalogGoodsActivity extends Activity {
	private ECBusinessAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_catalog_goods);
		// A missing extra gives 0, which is then sent as the catalog id.
		int level3Id = getIntent().getIntExtra("level3Id", 0);
		int detailId = getIntent().getIntExtra("detailId", 0);
		((TextView) findViewById(R.id.ec_title)).setText(getIntent().getStringExtra("level3Name"));
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.content_list);
		mAdapter = new ECBusinessAdapter(ECBusinessAdapter.BUSINESS_TYPE.SALE_TYPE, this);
		mAdapter.setListView(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows that have no tagged item do nothing.
				BussnissItem item = (BussnissItem) view.getTag(R.id.tag_item);
				if (item != null) {
					Intent intent = new Intent(CatalogGoodsActivity.this, ECSupplyDetailsActivity.class);
					intent.putExtra("info.entry", item);
					startActivity(intent);
				}
			}
		});
		// The catalog param is set before the adapter moves to the first page and loads, so the
		// first request already carries it.
		mAdapter.addJsonParam("catalog", level3Id);
		mAdapter.moveToFristPage();
		mAdapter.loadData();
		if (detailId > 0) {
			Intent intent = new Intent(this, ECSupplyDetailsActivity.class);
			intent.putExtra("intent.id", detailId);
			startActivity(intent);
		}
	}
}
