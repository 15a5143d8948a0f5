package com.ralnevio.shopapp.view.ecommerce;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.chanceapp.guangjiewang.R;

public class MicroBlogActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public static final int REFRESHQQWEIBO = 10000;
	public static final int REFRESHSINAWEIBO = 10001;
	private boolean passIsTime = true;

	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			
		}
	};
	private CheckBox mQQWeiboCheckBox;
	private CheckBox mSinaWeiboCheckBox;
	private TextView mQQWeiboUserName;
	private TextView mSinaWeiboUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ec_more_microblog);
		((TextView) findViewById(R.id.ec_title)).setText(getString(R.string.weibo_setting));
		findViewById(R.id.ec_back).setOnClickListener(this);
		mQQWeiboCheckBox = (CheckBox) findViewById(R.id.qq_weibo_check);
		mSinaWeiboCheckBox = (CheckBox) findViewById(R.id.sina_weibo_check);
		mQQWeiboUserName = (TextView) findViewById(R.id.qq_weibo_user_name);
		mSinaWeiboUserName = (TextView) findViewById(R.id.sina_weibo_user_name);
		mQQWeiboCheckBox.setOnCheckedChangeListener(this);
		mSinaWeiboCheckBox.setOnCheckedChangeListener(this);
		refreshSinaWeiboData();

	}

	@Override
	public void onClick(View v) {
		int vID = v.getId();
		switch (vID) {
		case R.id.ec_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshQQWeiboData();
		refreshSinaWeiboData();
	}

	public void refreshQQWeiboData() {

		mHandler.sendEmptyMessage(REFRESHQQWEIBO);

	}

	public void refreshSinaWeiboData() {

		mHandler.sendEmptyMessage(REFRESHSINAWEIBO);

	}
}
