/*
 * Shows one buy request's title, time, description, contactor and phone from the BussnissItem
 * passed in the serializable extra "info.entry"; the back button closes the screen.
 */
package com.ralnevio.shopapp.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.shopapp.protocol.result.BussnissItem;
import com.chanceapp.guangjiewang.R;

/**
 * 求购详情: one buy request of a shop, passed whole as "info.entry" by the shop's buy list.
 */
public class BuyDetailsActivity extends Activity {

	private BussnissItem mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_details_activity);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.buy_details_title);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// If the extra is missing, the result is null and the fields keep their layout defaults.
		mItem = (BussnissItem) getIntent().getSerializableExtra("info.entry");
		if (mItem != null) {
			((TextView) findViewById(R.id.buy_title)).setText(mItem.title);
			((TextView) findViewById(R.id.buy_time)).setText(mItem.time);
			((TextView) findViewById(R.id.buy_content)).setText(mItem.description);
			((TextView) findViewById(R.id.buy_contactor)).setText(mItem.contactor);
			((TextView) findViewById(R.id.buy_phone)).setText(mItem.phone);
		}
	}
}
