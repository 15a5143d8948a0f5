package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralnevio.shopapp.base.WiseSiteApplication;

/**
 * 附近（"main_lbs"）：只显示首页数据中 lbs 栏目的标题
 */
public class LbsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(WiseSiteApplication.getContext().getHomeResult().getLbs().getTitle());
		setContentView(title);
	}
}
