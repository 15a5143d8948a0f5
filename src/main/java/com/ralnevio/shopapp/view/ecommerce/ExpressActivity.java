/*
 * Fills a titled screen with two text fields read from the intent.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

/**
 * 物流信息: shows the express company and the waybill number that OrderDetailActivity passes as
 * "express_type" and "express_no".
 */
public class ExpressActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_express);
		((TextView) findViewById(R.id.ec_title)).setText(R.string.express_title);
		// The back control only finishes the activity, which returns to whatever screen started
		// it.
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.express_company)).setText(getIntent().getStringExtra("express_type"));
		((TextView) findViewById(R.id.express_number)).setText(getIntent().getStringExtra("express_no"));
	}
}
