/*
 * Shows whether a Tencent Weibo and a Sina Weibo account are bound through ShareSDK and lets the
 * user bind or unbind each one with a check box. Every display update goes through mHandler: the
 * two refresh methods and each authorization outcome post a message, and the handler calls
 * showBinding for the matching platform. showBinding sets the check box to match the platform's
 * binding. onCheckedChanged ignores any change that already matches the binding, so this
 * programmatic change does not start a new bind or unbind.
 */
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.chanceapp.guangjiewang.R;

import java.util.HashMap;

public class MicroBlogActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	public static final int REFRESHQQWEIBO = 10000;
	public static final int REFRESHSINAWEIBO = 10001;
	private boolean passIsTime = true;

	/**
	 * Created with the activity, so messages posted from ShareSDK callbacks run showBinding on the
	 * UI thread.
	 */
	Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHQQWEIBO:
				showBinding(TencentWeibo.NAME, mQQWeiboCheckBox, mQQWeiboUserName);
				break;
			case REFRESHSINAWEIBO:
				showBinding(SinaWeibo.NAME, mSinaWeiboCheckBox, mSinaWeiboUserName);
				break;
			default:
				break;
			}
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
		// Only Sina is refreshed here; onResume, which follows onCreate, then refreshes both
		// platforms.
		refreshSinaWeiboData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ec_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		boolean qq = button == mQQWeiboCheckBox;
		final int refresh = qq ? REFRESHQQWEIBO : REFRESHSINAWEIBO;
		Platform platform = ShareSDK.getPlatform(this, qq ? TencentWeibo.NAME : SinaWeibo.NAME);
		// 勾选状态与绑定状态一致（刷新时设置）时不再处理
		if (checked == platform.isValid()) {
			return;
		}
		if (checked) {
			// Completion, error and cancel all post the same refresh, so the check box is put back
			// to match the real binding if authorization fails or is cancelled.
			platform.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					mHandler.sendEmptyMessage(refresh);
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					mHandler.sendEmptyMessage(refresh);
				}

				@Override
				public void onCancel(Platform platform, int action) {
					mHandler.sendEmptyMessage(refresh);
				}
			});
			platform.authorize();
		} else {
			platform.removeAccount();
			mHandler.sendEmptyMessage(refresh);
		}
	}

	// 显示平台绑定的用户名（或未绑定），勾选框与之一致
	private void showBinding(String name, CheckBox checkBox, TextView userName) {
		Platform platform = ShareSDK.getPlatform(this, name);
		// A bound platform shows the user name stored in its ShareSDK data; an unbound one shows
		// the fixed "未绑定" label.
		userName.setText(platform.isValid() ? platform.getDb().getUserName() : "未绑定");
		checkBox.setChecked(platform.isValid());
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
