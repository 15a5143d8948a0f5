/*
 * Shows the company profile screen. onCreate inflates the layout and registers this activity as
 * the click listener on the back button and four company rows. If the application holds a home
 * result, bindData fills the logo and text fields from its about item. onClick reads the text
 * already displayed in those fields, so the dial, mail and web actions use whatever bindData
 * wrote. The name row is registered but falls to the default branch and does nothing.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.result.HomeResult;
import com.ralnevio.shopapp.utils.ImageLoader;
import com.ralnevio.shopapp.utils.Util;
import com.chanceapp.guangjiewang.R;

/**
 *  关于我们
 *
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ec_more_about);
		
		TextView title = (TextView) findViewById(R.id.ec_title);
		title.setText(R.string.aboutUS);
		
		View back = findViewById(R.id.ec_back);
		back.setOnClickListener(this);
		
		View name = findViewById(R.id.company_name);
		name.setOnClickListener(this);
		
		View phone = findViewById(R.id.company_phone);
		phone.setOnClickListener(this);
		
		View email = findViewById(R.id.company_email);
		email.setOnClickListener(this);
		
		View website = findViewById(R.id.company_website);
		website.setOnClickListener(this);
		
		// When getHomeResult returns null, bindData is skipped and the text fields keep whatever
		// the layout gives them, which onClick then reads.
		HomeResult result = WiseSiteApplication.getContext().getHomeResult();
		if(result != null) {
			
			HomeResult.AboutItem about = result.getAbout();
			bindData(about);
		}
	}
	
	private void bindData(HomeResult.AboutItem about) {
		// The logo URL and target ImageView are wrapped together and handed to the shared
		// ImageLoader instance.
		ImageLoader.getInstance().DisplayImage(new ImageLoader.Imager(about.getLogoImageUrl(),(ImageView)findViewById(R.id.logo)));
		((TextView)findViewById(R.id.company_name_text)).setText(about.getName());
		((TextView)findViewById(R.id.company_phone_text)).setText(about.getPhone());
		((TextView)findViewById(R.id.company_email_text)).setText(about.getEmail());
		((TextView)findViewById(R.id.company_website_text)).setText(about.getOfficialWebsite());
		((TextView)findViewById(R.id.company_introduction)).setText(about.getDescription());
	}

	@Override
	public void onClick(View v) {
		
		// One Intent is created per click and filled in only by the branch that needs it; the back
		// branch never uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		case R.id.company_phone:
			intent.setAction(Intent.ACTION_DIAL);
			// The number comes from the displayed text, e.g. "tel:" + "12345"; ACTION_DIAL opens
			// the dialer prefilled and does not place the call itself.
			intent.setData(Uri.parse("tel:"+((TextView)findViewById(R.id.company_phone_text)).getText().toString()));
			startActivity(intent);
			break;
		case R.id.company_email:
			intent.setAction(Intent.ACTION_SEND);
			// The message/rfc822 type and a one-address EXTRA_EMAIL array let mail apps offer
			// themselves in the chooser.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL,new String[]{((TextView)findViewById(R.id.company_email_text)).getText().toString()});
			startActivity(Intent.createChooser(intent, "请选择邮件发送程序"));
			break;
		case R.id.company_website:
			String url = ((TextView)findViewById(R.id.company_website_text)).getText().toString();
			// An empty website text opens nothing; otherwise the URL and the displayed company
			// name go to WebViewActivity as "url" and "title".
			if(!Util.isEmpty(url)) {
				intent.setClass(this, WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", ((TextView)findViewById(R.id.company_name_text)).getText().toString());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
