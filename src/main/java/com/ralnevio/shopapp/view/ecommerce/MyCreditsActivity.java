/*
 * Shows the user's points page. onCreate reads the numeric theme and the "userid" extra, and
 * builds a page address from Constants.INDUSTRY_ID and that id. It then finds the views and loads
 * the page into a WebView with JavaScript turned on. getcredits is a separate path: it asks the
 * server for point totals through a SoapAction and writes them into two TextViews. While that
 * request runs, a progress dialog is shown that closes itself after six seconds.
 */
package com.ralnevio.shopapp.view.ecommerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.shopapp.base.WiseSiteApplication;
import com.ralnevio.shopapp.protocol.action.GetCreditsAction;
import com.ralnevio.shopapp.protocol.base.ProtocolManager;
import com.ralnevio.shopapp.protocol.base.SoapAction;
import com.ralnevio.shopapp.protocol.result.CreditsResult;
import com.ralnevio.shopapp.protocol.result.LoginResult;
import com.ralnevio.shopapp.utils.Constants;
import com.ralnevio.shopapp.utils.DataCache;
import com.chanceapp.guangjiewang.R;

public class MyCreditsActivity extends Activity implements View.OnClickListener {
	private TextView ec_title;
	private ImageButton ec_back;
	private TextView tv_credits, tv_usedpoints;
	private ProgressDialog mProgressDialog;
	private WebView webview;
	private String url;
	private int version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_credits_layout);
		// Integer.valueOf throws NumberFormatException if the theme string is not a whole number,
		// so the theme must be numeric.
		version = Integer.valueOf(WiseSiteApplication.getContext().getWiseTheme());
		// When the starting Intent has no "userid" extra, the id defaults to 0 and goes into the
		// page query unchanged.
		int userid = getIntent().getIntExtra("userid", 0);
		url = "https://www.shop-site.example/wweb35/score.php?accid="+Constants.INDUSTRY_ID+"&fromApp=1&userid="+userid;
		// initviews must run before loadWebView, because it is what assigns the webview field.
		initviews();
		loadWebView();
	}

	private void loadWebView() {
		// Any exception from enabling JavaScript or starting the load is only printed, and the
		// client is still attached afterwards.
		try{
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
		}catch(Exception e) {
			e.printStackTrace();
		}
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
	}

	// 获取积分
	private void getcredits() {
		// The request needs a cached LoginResult under "isLogined"; if there is none, result.id
		// throws before anything is submitted.
		showProgress(R.string.getcredits);
		LoginResult result = (LoginResult) DataCache.getInstance().get(
				"isLogined");
		GetCreditsAction action = new GetCreditsAction(
				SoapAction.ACTION_TYPE.ACTION_COMMON, "getjifen");
		action.setUserId(String.valueOf(result.id));
		action.setActionListener(new SoapAction.ActionListener<CreditsResult>() {

			@Override
			public void onSucceed(CreditsResult result) {
				// A flag of 1 means success. Each total arrives as a decimal string and is cut
				// down to a whole number, so "12.7" is shown as "12个".
				if (result.flag == 1) {
					if (result.credicts != null && result.usedPoints != null) {
						tv_credits.setText(String.valueOf(Double.valueOf(
								result.credicts).intValue())+"个");
						tv_usedpoints.setText(String.valueOf(Double.valueOf(
								result.usedPoints).intValue())+"个");
					}
				} else {
					Toast.makeText(MyCreditsActivity.this, result.msg, Toast.LENGTH_SHORT)
							.show();
				}
				// The dialog is closed on both the success and the failure branch.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onError(int resultCode) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(MyCreditsActivity.this, "获取白金币失败！", Toast.LENGTH_SHORT).show();
			}
		});
		ProtocolManager.getProtocolManager().submitAction(action);
	}

	// 显示进度框 Dialog
	protected void showProgress(int resId) {
		// The dialog is created once and then reused. The message only changes when a hidden
		// dialog is shown again; a dialog already on screen keeps its old text.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, null, getString(resId));
			mProgressDialog.setCancelable(true);
		} else if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(resId));
			mProgressDialog.show();
		}
		// 6秒自动关闭
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
				}

			}
		}, 6000);
	}

	private void initviews() {
		ec_title = (TextView) this.findViewById(R.id.ec_title);
		ec_back = (ImageButton) this.findViewById(R.id.ec_back);
		String theme = WiseSiteApplication.getContext().getWiseTheme();
		int themeId = Integer.valueOf(theme);

		// Theme 5 shows "我的白金币" only when INDUSTRY_ID is 35 and "我的积分" otherwise. Theme 6 always
		// shows "我的积分", and any other theme keeps the title from the layout.
		switch (themeId) {
		case 5:
			if(Constants.INDUSTRY_ID!=35) {
				ec_title.setText("我的积分");
			} else {
				ec_title.setText("我的白金币");
			}
			break;
		case 6:
			ec_title.setText("我的积分");
			break;
		default:
			break;
		}

		ec_back.setOnClickListener(this);
		webview = (WebView) this.findViewById(R.id.wv_credits);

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

}
