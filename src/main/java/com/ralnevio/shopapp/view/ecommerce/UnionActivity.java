/*
 * Shows a fixed screen from the ec_more_union layout, titled with the union string resource, with
 * a back button that simply finishes the activity; it keeps no state.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

public class UnionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_union);
		((TextView)findViewById(R.id.ec_title)).setText(R.string.union);
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
