/*
 * Opens a member card web page in a WebView, passing the user id from the launching Intent as a
 * query parameter. JavaScript is enabled, and links followed on the page are loaded back into the
 * same WebView, so browsing stays inside this screen. The back button finishes the activity.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

public class bangzhuka extends Activity {
	private WebView wv_bangzhuka;
	private String url;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bangzhuka);
		// A missing userid extra becomes 0, and that 0 is still appended to the address.
		int userid=getIntent().getIntExtra("userid", 0);
		url = "https://www.shop-portal.example/wweb35/vipcard.php?accid=35&fromApp=1&userid="
				+ userid;
		System.out.println(url);
		((TextView)findViewById(R.id.ec_title)).setText("我的帮主卡");
		wv_bangzhuka=(WebView)findViewById(R.id.wv_bangzhuka);
		wv_bangzhuka.getSettings().setJavaScriptEnabled(true);
		try {
			wv_bangzhuka.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		wv_bangzhuka.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		findViewById(R.id.ec_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
